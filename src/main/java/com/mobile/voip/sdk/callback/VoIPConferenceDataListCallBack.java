/*
 * Receives a list of conferences on success, or a failure code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.ConferenceData;
import java.util.List;

public interface VoIPConferenceDataListCallBack {
    void onSuccess(List<ConferenceData> list);

    void onFailed(int code, String message);
}
