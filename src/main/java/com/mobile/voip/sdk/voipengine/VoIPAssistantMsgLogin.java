/*
 * Holds the register reply: a result code and reason, plus the stb_account, stb_bind_telnumber and
 * home_id strings.
 */
package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "register". */
public class VoIPAssistantMsgLogin {
    public int result;
    public String reason;
    public String stb_account;
    public String stb_bind_telnumber;
    public String home_id;
}
