/*
 * Gives a ready implementation of VoIPAssistantObserver that a caller can pass as is or subclass,
 * overriding only the callbacks it needs. Server connect and disconnect, binding another user
 * (success or failure) and unbinding failure are written to the log at error level. Every other
 * callback has an empty body and does nothing.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.api.utils.MyLogger;

public class SimpleAssistantObserver implements VoIPAssistantObserver {
    /**
     * Tag for every log line here; it is bound to this class literal, so subclasses still log
     * under this simple name.
     */
    private static final String TAG = SimpleAssistantObserver.class.getSimpleName();

    @Override
    public void onServerConnected() {
        MyLogger.getLogger(TAG).e("AssistantObserver onServerConnected");
    }

    @Override
    public void onServerDisconnected(int reason, String message) {
        // Only the numeric reason goes into the log; the message text is left out.
        MyLogger.getLogger(TAG).e("AssistantObserver onServerDisconnected:"+reason);
    }

    @Override
    public void onLoginServerSucceed(String sStbAccount, String sBindTelNumber, String sHomeID) {

    }

    @Override
    public void onLoginServerFailed(int iFailReason, String reason) {

    }

    @Override
    public void onUnBindMsgFromStbServer(String phoneAccount) {

    }

    @Override
    public void onUnBindOtherUserSucceed() {

    }

    @Override
    public void onUnBindOtherUserFailed(int iFailReason, String reason) {
        MyLogger.getLogger(TAG).e("AssistantObserver onUnBindOtherUserFailed:"+iFailReason);
    }

    @Override
    public void onReturnBindTokenSucceed(String sToken, String sStbId, String sHomeId) {

    }

    @Override
    public void onReturnBindTokenFailed(int iFailReason, String reason) {

    }

    @Override
    public void onBindOtherUserSucceed() {
        MyLogger.getLogger(TAG).e("AssistantObserver onBindOtherUserSucceed");
    }

    @Override
    public void onBindOtherUserFailed(int iFailReason, String reason) {
        MyLogger.getLogger(TAG).e("AssistantObserver onBindOtherUserFailed:"+iFailReason);
    }

    @Override
    public void onRecvBindInfoFromServer(String home_id, String userinfo_user) {

    }

    @Override
    public void onSendConrtrolOrCallMsgResponseFromStbServerSuccessd() {

    }

    @Override
    public void onSendConrtrolOrCallMsgResponseFromStbServerFailed(int iFailReason, String reason) {

    }

    @Override
    public void onRecvControlMsgFromStbServer(String sKeyValue) {

    }

    @Override
    public void onRecvCallMsgFromStbServer(String sCallNum, String sCallType) {

    }
}
