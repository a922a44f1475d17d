/*
 * Receives one conference's data, or a failure code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.ConferenceData;

public interface VoIPConferenceDataCallBack {
    void onSuccess(ConferenceData data);

    void onFailed(int code, String message);
}
