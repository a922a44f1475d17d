/*
 * Receives trace lines from the engine, each with its level.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPTraceCallBack {
    void onPrint(int level, String trace);
}
