/*
 * Receives a conference request's reply as one raw string.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPConferenceCallBack {
    void onResult(String result);
}
