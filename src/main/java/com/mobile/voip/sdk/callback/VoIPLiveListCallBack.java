/*
 * Receives a list of live streams, or a failure code and message.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.LiveData;
import java.util.List;

public interface VoIPLiveListCallBack {
    void onSuccess(List<LiveData> list);

    void onFailed(int code, String message);
}
