/*
 * Receives server connection events: login progress and result with a sipFlag, then connect and
 * disconnect.
 */
package com.mobile.voip.sdk.api.utils;

public interface VoIPServerConnectListener {
    void onImsLogging(int result, int sipFlag);

    void onLoginSucceed(int sipFlag);

    void onLoginFailed(int reason, int sipFlag);

    void onDisConnected(int failedType);

    void onConnectSucceed();
}
