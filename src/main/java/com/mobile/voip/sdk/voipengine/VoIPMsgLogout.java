/*
 * Holds a logout message's type string and the user it names.
 */
package com.mobile.voip.sdk.voipengine;

/** Signalling "logout". */
public class VoIPMsgLogout {
    public String type;
    public String user;
}
