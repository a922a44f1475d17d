package com.mobile.voip.sdk.voipengine;

/** Signalling "live": action "disconnect" or a signal level. */
public class VoIPMsgLive {
    public String type;
    public String action;
    public String result;
    public String reason;
}
