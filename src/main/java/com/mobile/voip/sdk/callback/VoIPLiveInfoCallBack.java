/*
 * Reports a live stream's praise and online counts, or a failure.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLiveInfoCallBack {
    void onSuccess(int praise, int onlines);

    void onFailed(int code, String message);
}
