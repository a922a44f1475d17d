/*
 * Reports the outcome of a dial: the new call id, or an error code.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPDialCallBack {
    void onHandleDialSuccess(int callId);

    void onHandleDialError(int code);
}
