package com.tencent.tauth;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * Stand-in of the QQ Open SDK (com.tencent.tauth), which no registry serves. A share does what the
 * SDK does on a device: it starts the QQ client (package com.tencent.mobileqq, action ACTION_SHARE,
 * the caller's Bundle as the extras plus EXTRA_APP_ID) for a result, with request code
 * REQUEST_QQ_SHARE (10103) or REQUEST_QZONE_SHARE (10104). When no QQ client is installed the
 * listener gets onError at once. The client's answer comes back to the Activity's
 * onActivityResult, which hands it to onActivityResultData (or handleResultData): RESULT_OK with
 * EXTRA_ERROR_CODE 0 or absent gives onComplete(a JSONObject {"ret":0}), RESULT_OK with another
 * code gives onError, RESULT_CANCELED or no data gives onCancel.
 */
public class Tencent {

    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String ACTION_SHARE = "com.tencent.tauth.action.SHARE";
    public static final String EXTRA_APP_ID = "app_id";
    public static final String EXTRA_SHARE_TARGET = "share_target";
    public static final String EXTRA_ERROR_CODE = "error_code";
    public static final String EXTRA_ERROR_MESSAGE = "error_message";
    public static final int REQUEST_QQ_SHARE = 10103;
    public static final int REQUEST_QZONE_SHARE = 10104;
    public static final int ERROR_NO_CLIENT = -6;

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qq", REQUEST_QQ_SHARE);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share(activity, params, listener, "qzone", REQUEST_QZONE_SHARE);
    }

    private void share(Activity activity, Bundle params, IUiListener listener, String target, int requestCode) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.setPackage(QQ_PACKAGE);
        intent.putExtras(params);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_SHARE_TARGET, target);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(new UiError(ERROR_NO_CLIENT, "QQ client not installed", null));
            }
        }
    }

    /**
     * Hands a share result to the listener. Returns false when the request code is not one of the
     * SDK's, so that the caller handles it itself.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        deliver(resultCode == Activity.RESULT_OK ? data : null, listener);
        return true;
    }

    /** Hands the result that the QQ client put in data to the listener (null data = cancelled). */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        deliver(data, listener);
        return true;
    }

    private static void deliver(Intent data, IUiListener listener) {
        if (listener == null) {
            return;
        }
        if (data == null) {
            listener.onCancel();
            return;
        }
        int code = data.getIntExtra(EXTRA_ERROR_CODE, 0);
        if (code != 0) {
            listener.onError(new UiError(code, data.getStringExtra(EXTRA_ERROR_MESSAGE), null));
            return;
        }
        JSONObject response = new JSONObject();
        try {
            response.put("ret", 0);
        } catch (Exception ignored) {
            // put with a plain key and an int does not fail.
        }
        listener.onComplete(response);
    }
}
