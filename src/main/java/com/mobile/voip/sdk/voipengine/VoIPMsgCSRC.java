package com.mobile.voip.sdk.voipengine;

/** Signalling "csrc" (only logged). */
public class VoIPMsgCSRC {
    public int type;
    public int channel;
    public int csrc;
    public int added;
}
