package com.mobile.voip.sdk.voipengine;

/** Signalling "message": conference events in content. */
public class VoIPMsgMessage {
    public String type;
    public int session;
    public String from;
    public String display;
    public String to;
    public String content;
}
