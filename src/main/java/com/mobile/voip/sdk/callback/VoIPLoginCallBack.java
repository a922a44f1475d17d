/*
 * Reports the login result: success, or a failure code.
 */
package com.mobile.voip.sdk.callback;

public interface VoIPLoginCallBack {
    void onLoginSuccess();

    void onLoginFailed(int code);
}
