package com.mobile.voip.sdk.voipengine;

/** Assistant signalling "set_bind_stb": bind info from the server. */
public class VoIPAssistantMsgRecvToken {
    public String home_id;
    public String userinfo_user;
}
