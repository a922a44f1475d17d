/*
 * Callback that receives each signalling message as one JSON string.
 */
package com.mobile.voip.sdk.voipengine;

public interface SignalingObserver {
    void onSignalingMsg(String json);
}
