/*
 * Reports a booked conference's access code and id, or an error.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPReservationConferenceCallBack {
    void onSuccess(int accessCode, String confId);

    void onError(String error);
}
