/*
 * Reports a created live stream's call id and data, or a failure.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.LiveData;

public interface VoIPLiveCreateCallBack {
    void onSuccess(int callId, LiveData liveData);

    void onFailed(int code, String message);
}
