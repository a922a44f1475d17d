package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "un_bind_stb_token" sent to the set-top box. */
public class VoIPAssistantMsgRecvUnBindToken2Stb {
    public String userinfo_user;
}
