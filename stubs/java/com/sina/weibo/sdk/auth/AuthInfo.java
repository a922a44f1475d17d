package com.sina.weibo.sdk.auth;

import android.content.Context;

/**
 * Stand-in of the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves: the app's
 * key, redirect URL and scope, as given to WbSdk.install. Only the key is used (a share carries it).
 */
public class AuthInfo {

    private final String appKey;

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
        this.appKey = appKey;
    }

    public String getAppKey() {
        return appKey;
    }
}
