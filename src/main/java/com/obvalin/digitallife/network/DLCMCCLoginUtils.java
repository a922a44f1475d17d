/*
 * Wraps the AuthnHelper singleton so that each token, SMS-code and password-reset request reports
 * back through a DlCallback. It also chains a fresh token into the video-call login and the
 * group-SMS module. Every method is static and returns at once, and results arrive only through
 * callbacks. CMCCChatLogin and startCMCCSMS both fetch a token by user name first and then hand it
 * on, so both rely on the user having logged in to that helper already.
 */
package com.obvalin.digitallife.network;

import android.content.Context;
import android.content.Intent;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.DlCallback;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.ChatListActivity;

/**
 * 移动统一认证：短信验证码、密码、一键登录取得令牌，重置密码；并用登录用户的令牌登录视频通话和群发短信模块。
 * Every callback may come on a worker thread.
 */
public class DLCMCCLoginUtils {

    /**
     * Looked up on every call with the application instance rather than with any caller's context.
     */
    private static AuthnHelper helper() {
        return AuthnHelper.getInstance(DLApplication.getInstance());
    }

    /**
     * 登录视频通话模块：以登录用户的号码（令牌为密码）启动 VoIP 登录
     */
    public static void CMCCChatLogin() {
        LoginInfo info = LoginInfo.getInstance();
        // Without a logged-in user there is no number to log in with, so the method returns and no
        // callback runs.
        if (info == null || info.userInfo == null) {
            return;
        }
        // Prefixing an empty string turns mobile into a String whatever its declared type; for
        // example, a long 12345 becomes "12345".
        final String mobile = "" + info.userInfo.mobile;
        getAccessTokenByUserName(mobile, new DlCallback<String>() {
            @Override
            public void process(String token) {
                // A missing token is passed on as an empty string, so the VoIP login is still
                // attempted rather than skipped.
                ICmccManager.getInstance().loginVoip(DLApplication.getInstance(), mobile, token == null ? "" : token);
            }
        });
    }

    /**
     * 一键登录（本机号码）的令牌，取不到为 null
     */
    public static void getAccessTokenAuto(final DlCallback<String> callback) {
        helper().tokenAuto(new AuthnHelper.Callback<String>() {
            @Override
            public void onResult(String token) {
                callback.process(token);
            }
        });
    }

    /**
     * 密码登录的令牌，密码错误为 null
     */
    public static void getAccessTokenByPassword(String mobile, String password, final DlCallback<String> callback) {
        helper().tokenByPassword(mobile, password, new AuthnHelper.Callback<String>() {
            @Override
            public void onResult(String token) {
                callback.process(token);
            }
        });
    }

    /**
     * 短信验证码登录的令牌，验证码错误为 null
     */
    public static void getAccessTokenBySMSCode(String mobile, String smsCode, final DlCallback<String> callback) {
        helper().tokenBySmsCode(mobile, smsCode, new AuthnHelper.Callback<String>() {
            @Override
            public void onResult(String token) {
                callback.process(token);
            }
        });
    }

    /**
     * 已登录用户的新令牌，取不到为 null
     */
    public static void getAccessTokenByUserName(String mobile, final DlCallback<String> callback) {
        helper().tokenByUserName(mobile, new AuthnHelper.Callback<String>() {
            @Override
            public void onResult(String token) {
                callback.process(token);
            }
        });
    }

    /**
     * 获取短信验证码；type "3" 登录，"2" 重置密码。结果不为 null
     */
    public static void getSMSCode(String mobile, String type, final DlCallback<Boolean> callback) {
        helper().getSmsCode(mobile, type, new AuthnHelper.Callback<Boolean>() {
            @Override
            public void onResult(Boolean result) {
                // A null result from the helper counts as failure, so callers can unbox the
                // Boolean without checking for null.
                callback.process(result != null && result);
            }
        });
    }

    /**
     * 重置密码；成功为 null，否则为要显示的原因
     */
    public static void resetPassword(String mobile, String password, String smsCode, final DlCallback<String> callback) {
        helper().resetPassword(mobile, password, smsCode, new AuthnHelper.Callback<String>() {
            @Override
            public void onResult(String result) {
                callback.process(result);
            }
        });
    }

    /**
     * 打开群发短信模块：把用户的令牌交给它，再打开会话列表。取不到令牌为 false
     */
    public static void startCMCCSMS(final Context activity, String mobile, final DlCallback<Boolean> callback) {
        getAccessTokenByUserName(mobile, new DlCallback<String>() {
            @Override
            public void process(String token) {
                // Both a missing token and a missing SdkInitApi instance end the flow with false
                // before any screen opens.
                if (token == null || SdkInitApi.getSdkInitApi() == null) {
                    callback.process(false);
                    return;
                }
                // The token is set before the activity starts so the chat list has it as soon as
                // it opens; true is reported once the start has been requested, not once the
                // screen appears.
                SdkInitApi.getSdkInitApi().setMainToken(token);
                activity.startActivity(new Intent(activity, ChatListActivity.class));
                callback.process(true);
            }
        });
    }
}
