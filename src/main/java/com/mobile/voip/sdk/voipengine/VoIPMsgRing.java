package com.mobile.voip.sdk.voipengine;

/** Signalling "ring": media 0 alerting, else early media. */
public class VoIPMsgRing {
    public String type;
    public int session;
    public String from;
    public String display;
    public String to;
    public int media;
}
