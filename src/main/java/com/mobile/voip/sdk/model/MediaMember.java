/*
 * Holds one conference member: six identity and status values are fixed by the constructor, while
 * a video view, a channel number and video statistics are filled in afterwards through setters.
 * Until those setters run, the view is null and every statistic is zero.
 */
package com.mobile.voip.sdk.model;

import android.view.SurfaceView;

/** A conference member as the conference server lists it, with its video channel and statistics. */
public class MediaMember {
    private String userName;
    private String callStatus;
    private int mute;
    private int csStatus;
    /**
     * Kept as the string it arrives as, not parsed into a number.
     */
    private String ssrc;
    private String phoneWithAppkey;
    /**
     * Null until setVideoView is called; getVideoView returns whatever was last set, including
     * null.
     */
    private SurfaceView videoView;
    private int changeState;
    private int channel;
    /**
     * Starts at zero; this field and the four statistics fields below change only through their
     * setters.
     */
    private int videoRttMs;
    private int videoBytesReceived;
    private int videoLostRate;
    private int videoFramerate;
    private int videoBitrate;

    public MediaMember(String userName, String callStatus, int mute, int csStatus, String ssrc, String phoneWithAppkey) {
        this.userName = userName;
        this.callStatus = callStatus;
        this.mute = mute;
        this.csStatus = csStatus;
        this.ssrc = ssrc;
        this.phoneWithAppkey = phoneWithAppkey;
    }

    public String getUserName() {
        return userName;
    }

    public String getCallStatus() {
        return callStatus;
    }

    public int getMute() {
        return mute;
    }

    public int getCsStatus() {
        return csStatus;
    }

    public String getSsrc() {
        return ssrc;
    }

    public SurfaceView getVideoView() {
        return videoView;
    }

    public void setVideoView(SurfaceView videoView) {
        this.videoView = videoView;
    }

    public void setChangeState(int changeState) {
        this.changeState = changeState;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public void setVideoRttMs(int videoRttMs) {
        this.videoRttMs = videoRttMs;
    }

    public void setVideoBytesReceived(int videoBytesReceived) {
        this.videoBytesReceived = videoBytesReceived;
    }

    public void setVideoLostRate(int videoLostRate) {
        this.videoLostRate = videoLostRate;
    }

    public void setVideoFramerate(int videoFramerate) {
        this.videoFramerate = videoFramerate;
    }

    public void setVideoBitrate(int videoBitrate) {
        this.videoBitrate = videoBitrate;
    }
}
