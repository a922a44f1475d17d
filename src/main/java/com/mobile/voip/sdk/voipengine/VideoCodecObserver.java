/*
 * Callback interface for video codec events: rate and resolution changes in each direction,
 * key-frame requests and suspension changes, mostly identified by session and channel.
 */
package com.mobile.voip.sdk.voipengine;

public interface VideoCodecObserver {
    void incomingRate(int session, int channel, int framerate, int bitrate);

    void incomingCodecChanged(int session, int channel, int width, int height);

    void sendKeyFrameTV(int session);

    void requestNewKeyFrame(int session, int channel);

    void outgoingRate(int session, int channel, int framerate, int bitrate);

    void suspendChange(int session, int channel, int isSuspended);

    void outgoingCodecChanged(int session, int channel, int width, int height);
}
