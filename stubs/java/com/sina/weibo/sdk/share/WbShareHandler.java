package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.sina.weibo.sdk.WbSdk;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;

/**
 * Stand-in of the Weibo 4.x share SDK (com.sina.weibo.sdk), which no registry serves. registerApp
 * is true once WbSdk.install has run. shareMessage does what the SDK does on a device: it starts
 * the Weibo client (package com.sina.weibo, action ACTION_SHARE) with the app key, the caller's
 * package and the message (EXTRA_TEXT, EXTRA_TITLE, EXTRA_ACTION_URL, EXTRA_IMAGE); without a Weibo
 * client nothing is shared. The client answers by starting the caller's Activity again with
 * EXTRA_RESULT (RESULT_SUCCESS 0, RESULT_CANCEL 1, RESULT_FAIL 2); doResultIntent hands that result
 * to the callback and ignores an Intent without it.
 */
public class WbShareHandler {

    public static final String WEIBO_PACKAGE = "com.sina.weibo";
    public static final String ACTION_SHARE = "com.sina.weibo.sdk.action.SHARE";
    public static final String EXTRA_APP_KEY = "weibo_app_key";
    public static final String EXTRA_CALLER_PACKAGE = "weibo_caller_package";
    public static final String EXTRA_TEXT = "weibo_text";
    public static final String EXTRA_TITLE = "weibo_title";
    public static final String EXTRA_ACTION_URL = "weibo_action_url";
    public static final String EXTRA_IMAGE = "weibo_image";
    public static final String EXTRA_RESULT = "weibo_share_result";
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_CANCEL = 1;
    public static final int RESULT_FAIL = 2;

    private final Activity activity;
    private AuthInfo authInfo;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        authInfo = WbSdk.getAuthInfo();
        return authInfo != null;
    }

    /** clientOnly is kept for the callers; this stand-in always shares through the client. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        if (authInfo == null) {
            return;
        }
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(WEIBO_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, authInfo.getAppKey());
        intent.putExtra(EXTRA_CALLER_PACKAGE, activity.getPackageName());
        if (message.textObject != null) {
            intent.putExtra(EXTRA_TEXT, message.textObject.text);
            intent.putExtra(EXTRA_TITLE, message.textObject.title);
            intent.putExtra(EXTRA_ACTION_URL, message.textObject.actionUrl);
        }
        if (message.imageObject != null && message.imageObject.imageData != null) {
            intent.putExtra(EXTRA_IMAGE, message.imageObject.imageData);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // No Weibo client: nothing is shared and no result comes back.
        }
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(EXTRA_RESULT)) {
            return;
        }
        switch (intent.getIntExtra(EXTRA_RESULT, RESULT_FAIL)) {
            case RESULT_SUCCESS:
                callback.onWbShareSuccess();
                break;
            case RESULT_CANCEL:
                callback.onWbShareCancel();
                break;
            default:
                callback.onWbShareFail();
                break;
        }
    }
}
