package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "send_key" request: "Call" or a key. */
public class VoIPAssistantMsgRecvSendKeyRequest {
    public String key_value;
    public String callee;
    public String callType;
}
