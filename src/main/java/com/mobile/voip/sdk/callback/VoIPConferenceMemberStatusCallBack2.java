/*
 * Receives a raw reply string, which ConferenceEventTask passes as null when its request fails.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPConferenceMemberStatusCallBack2 {
    void onResult(String result);
}
