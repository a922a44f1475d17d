/*
 * Receives events from the set-top box server: connection and login state, binding to and
 * unbinding from other users, bind tokens, and control or call messages. Each failure carries a
 * reason code and a message. Successes carry what the server returned, such as the account, token,
 * stbId and homeId.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPAssistantObserver {
    void onServerConnected();

    void onServerDisconnected(int reason, String message);

    void onLoginServerSucceed(String stbAccount, String bindTel, String homeId);

    void onLoginServerFailed(int reason, String message);

    void onUnBindMsgFromStbServer(String phoneAccount);

    void onUnBindOtherUserSucceed();

    void onUnBindOtherUserFailed(int reason, String message);

    void onReturnBindTokenSucceed(String token, String stbId, String homeId);

    void onReturnBindTokenFailed(int reason, String message);

    void onBindOtherUserSucceed();

    void onBindOtherUserFailed(int reason, String message);

    void onRecvBindInfoFromServer(String homeId, String user);

    void onSendConrtrolOrCallMsgResponseFromStbServerSuccessd();

    void onSendConrtrolOrCallMsgResponseFromStbServerFailed(int reason, String message);

    void onRecvControlMsgFromStbServer(String keyValue);

    void onRecvCallMsgFromStbServer(String callNum, String callType);
}
