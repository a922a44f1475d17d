package com.mobile.voip.sdk.voipengine;

/** Signalling "login": sipFlag 0 OTT, 1 IMS; result 0 ok, 100 IMS logging in. */
public class VoIPMsgLogin {
    public String type;
    public int sipFlag;
    public int result;
    public String reason;
}
