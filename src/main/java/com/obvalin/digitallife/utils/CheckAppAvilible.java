/*
 * Checks whether given apps are installed by asking PackageManager for their package info. It also
 * opens the NFC card app with the user's mobile number as an extra.
 */
package com.obvalin.digitallife.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * 检查手机上是否安装了某个应用
 */
public class CheckAppAvilible {

    /** NFC一卡通 */
    public static final String NFC_PACKAGE = "com.obvalin.nfccard";
    /**
     * Package names checked by isQQAvilible, isSinaAvilible and isWeChatAvilible.
     */
    public static final String QQ_PACKAGE = "com.tencent.mobileqq";
    public static final String SINA_PACKAGE = "com.sina.weibo";
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    /**
     * NFC一卡通是否已安装
     */
    public static boolean isAvilible(Context context) {
        return isInstalled(context, NFC_PACKAGE);
    }

    /**
     * 打开NFC一卡通，并把手机号带过去
     */
    public static void intentNFC(String mobile, Context context) {
        // getLaunchIntentForPackage returns null when the package has no launcher activity or is
        // not installed; the fallback builds a MAIN/LAUNCHER intent limited to that package.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(NFC_PACKAGE);
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(NFC_PACKAGE);
        }
        // The NFC app receives the number under the extra key "mobile".
        intent.putExtra("mobile", mobile);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity, such as
        // the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static boolean isQQAvilible(Context context) {
        return isInstalled(context, QQ_PACKAGE);
    }

    public static boolean isSinaAvilible(Context context) {
        return isInstalled(context, SINA_PACKAGE);
    }

    public static boolean isWeChatAvilible(Context context) {
        return isInstalled(context, WECHAT_PACKAGE);
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
     * becomes false; flags 0 asks for no extra details.
     */
    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
