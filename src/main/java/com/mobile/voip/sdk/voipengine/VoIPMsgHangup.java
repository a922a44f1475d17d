package com.mobile.voip.sdk.voipengine;

/** Signalling "hangup": result below 0 means the call failed; reason is the SIP code. */
public class VoIPMsgHangup {
    public String type;
    public int session;
    public int result;
    public String reason;
}
