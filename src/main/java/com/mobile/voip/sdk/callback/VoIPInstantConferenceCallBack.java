/*
 * Reports an instant conference's call id, access code, conference id and csTime, or an error.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPInstantConferenceCallBack {
    void onSuccess(int callId, String accessCode, String confId, int csTime);

    void onError(String error);
}
