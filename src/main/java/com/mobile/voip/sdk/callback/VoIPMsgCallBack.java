/*
 * Receives engine events, each wrapped in one VoIPMsgMessage.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.voipengine.VoIPMsgMessage;

public interface VoIPMsgCallBack {
    void onEventCallBack(VoIPMsgMessage message);
}
