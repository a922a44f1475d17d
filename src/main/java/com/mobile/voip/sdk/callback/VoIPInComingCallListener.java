/*
 * Told of an incoming call, with the caller, the call type and the session.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPInComingCallListener {
    void onInComingCall(String caller, int callType, int session);
}
