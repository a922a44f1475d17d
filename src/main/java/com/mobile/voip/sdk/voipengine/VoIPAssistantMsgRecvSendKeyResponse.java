package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "send_key" response. */
public class VoIPAssistantMsgRecvSendKeyResponse {
    public int result;
    public String reason;
}
