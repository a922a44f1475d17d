/*
 * Callback interface for media statistics: audio reports are keyed by session alone, video reports
 * by session and channel, and every figure arrives as an int.
 */
package com.mobile.voip.sdk.voipengine;

public interface MediaStatisticsObserver {
    void onAudioStatistics(int session, int fractionLost, int cumulativeLost, int extendedMax, int jitterSamples, int rttMs, int bytesSent, int packetsSent, int bytesReceived, int packetsReceived, int captureStartNtpMs);

    void onVideoStatistics(int session, int channel, int fractionLost, int cumulativeLost, int extendedMax, int jitter, int rttMs, int bytesSent, int packetsSent, int bytesReceived, int packetsReceived);
}
