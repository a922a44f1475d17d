/*
 * Declares the call lifecycle events a call listener receives, from alerting through answer,
 * release, forwarding and rebuild, most of them carrying an int callType.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPCallStateCallBack {
    void onLogout();

    void onMakeCallFailed(int num, String reason);

    void onStopCallAlerting(int callType);

    void onReceiveCallSwitch(int callType);

    void onCallAlerting(int callType);

    void onCallProceeding(int callType);

    void onCallReleased(int callType);

    void onCallForward(int callType);

    void onCallReBuildResult(int callType, int isSuc);

    void onCallAnswered(int callType, int connectionFailReason);
}
