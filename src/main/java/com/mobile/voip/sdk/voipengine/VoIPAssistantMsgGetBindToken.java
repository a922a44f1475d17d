/*
 * Holds the result code, the reason text and the returned bind_token as public fields.
 */
package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "get_bind_token". */
public class VoIPAssistantMsgGetBindToken {
    public int result;
    public String reason;
    public String bind_token;
}
