package com.mobile.voip.sdk.voipengine;

/** Signalling "connect": result 0 connected, else failedType. */
public class VoipMsgServerConnect {
    public String type;
    public int result;
    public int failedType;
}
