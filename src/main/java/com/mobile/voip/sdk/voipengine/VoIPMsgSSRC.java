package com.mobile.voip.sdk.voipengine;

/** Signalling "ssrc": the SSRC received on a channel. */
public class VoIPMsgSSRC {
    public String type;
    public int session;
    public int channel;
    public String ssrc;
}
