/*
 * Receives video engine reports per session and channel: frame and bit rates in each direction,
 * codec size changes, key frame requests and suspend changes. It also gets the encode mode and
 * decoder timing figures in milliseconds.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCodecObserver {
    void incomingRate(int session, int channel, int framerate, int bitrate);

    void outgoingRate(int session, int channel, int framerate, int bitrate);

    void incomingCodecChanged(int session, int channel, int width, int height);

    void outgoingCodecChanged(int session, int channel, int width, int height);

    void requestNewKeyFrame(int session, int channel);

    void suspendChange(int session, int channel, boolean isSuspended);

    void videoEncodeModeChanged(int session, boolean isOpengl);

    void DecoderTiming(int decodeMs, int maxDecodeMs, int currentDelayMs, int targetDelayMs, int jitterBufferMs, int minPlayoutDelayMs, int renderDelayMs);
}
