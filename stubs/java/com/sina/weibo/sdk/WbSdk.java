package com.sina.weibo.sdk;

import android.content.Context;

import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in of the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves (the served
 * 11.x has another API): install keeps the app's AuthInfo for WbShareHandler.
 */
public class WbSdk {

    private static volatile AuthInfo authInfo;

    public static void install(Context context, AuthInfo info) {
        authInfo = info;
    }

    /** The AuthInfo given to install, or null before it. */
    public static AuthInfo getAuthInfo() {
        return authInfo;
    }
}
