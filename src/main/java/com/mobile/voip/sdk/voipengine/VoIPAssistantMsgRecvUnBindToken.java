package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "un_bind_stb_token": the unbind result. */
public class VoIPAssistantMsgRecvUnBindToken {
    public int result;
    public String reason;
}
