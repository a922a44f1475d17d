/*
 * Public fields of an answer message: the session id, call type, and from, to and display strings.
 */
package com.mobile.voip.sdk.voipengine;

/** Signalling "answer". */
public class VoIPMsgAnswer {
    public String type;
    public int session;
    public String from;
    public String display;
    public String to;
    public int callType;
}
