package com.mobile.voip.sdk.voipengine;

/** Signalling "invite": an incoming call. */
public class VoIPMsgInvite {
    public String type;
    public int session;
    public String from;
    public String display;
    public String to;
    public int callType;
}
