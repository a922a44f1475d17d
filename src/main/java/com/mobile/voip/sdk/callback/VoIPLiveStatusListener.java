/*
 * Reports live-stream events, each naming the stream by its app and stream identifiers.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLiveStatusListener {
    void onLiveSignalLevel(String app, String stream);

    void onLiveDisconnect(String app, String stream);
}
