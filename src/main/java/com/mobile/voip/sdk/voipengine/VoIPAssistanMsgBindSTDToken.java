/*
 * Holds a result code and its reason text as plain public fields.
 */
package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "bind_stb_token". */
public class VoIPAssistanMsgBindSTDToken {
    public int result;
    public String reason;
}
