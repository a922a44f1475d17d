package com.obvalin.digitallife.utils;

import android.content.Context;
import android.content.pm.PackageManager;

import com.obvalin.digitallife.application.DLApplication;

import java.io.File;

/**
 * The app server's addresses and the app's local folders.
 */
public class Consts {

    /**
     * The app server's base address: the setting digitallife.app.server, read here only, when the
     * addresses below are first used.
     */
    private static String server() {
        return System.getProperty("digitallife.app.server", "https://app.digitallife.example");
    }

    private static String API = server() + "/dl/api/";

    /** + version of the cached home data. */
    public static String HOMEPAGE_URL = API + "homepage/";
    /** + version of the cached life data. */
    public static String LIFE_URL = API + "life/";
    public static String SERVICE_URL = API + "service/";
    /** + "province,city,district". */
    public static String WEATHER_URL = API + "weather/";
    /** + "version=" + the app's version name. */
    public static String CHECK_VERSION = API + "version?";
    /** + version of the cached operation picture. */
    public static String OPERATION_URL = API + "operation/";
    public static String POST_LOGS = API + "logs";

    public static String LOGIN_URL = API + "user/login";
    public static String LOGIN_OFF_URL = API + "user/logoff";
    public static String MODIFY_GENDER_URL = API + "user/gender";
    public static String MODIFY_NICKNAME_URL = API + "user/nickname";
    public static String MODIFY_BIRTHDAY_URL = API + "user/birthday";
    public static String UPLOAD_AVATAR_URL = API + "user/avatar";
    /** + the avatar name that the upload returned. */
    public static String AVATAR_URL_PREX = server() + "/dl/avatar/";
    public static String FEED_BACK_URL = API + "feedback";

    /** + the sign-in token. */
    public static String CHECK_FLOW_URL = API + "flow/";
    /** + the sign-in token. */
    public static String CHECK_CHARGE_RUL = API + "charge/";

    public static String GET_MESSAGE_URL = API + "messages";
    public static String REMAINDED_WEATHER_SETTING_URL = API + "settings/weather";
    public static String MAIN_SETTINGS_URL = API + "settings/main";
    public static String GET_MAIN_SETTINGS_URL = API + "settings/main";
    /** + id. */
    public static String DELETE_MAIN_SETTINGS_URL = API + "settings/main/";

    /** Prefix of the icons given as relative names. */
    public static String SERVICE_ICON_URL = server() + "/dl/files/";

    public static String SHARED_URL = server() + "/dl/h5/share.html";
    public static String SHARE_QR_URL = server() + "/dl/h5/qr.html";
    public static String MY_HELP_URL = server() + "/dl/h5/help.html";
    /** + "province,city,district". */
    public static String WEATHER_CONTENT_URL = server() + "/dl/h5/weather.html?location=";

    /**
     * The app's version name, e.g. "1.1.0".
     */
    public static String getVersionString(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    private static String dir(File parent, String name) {
        File dir = new File(parent, name);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /**
     * Absolute folder of the databases, ending in "/".
     */
    public static String getDefaultDbPath() {
        return dir(DLApplication.getInstance().getFilesDir(), "db") + "/";
    }

    public static String getBitmapCachePath() {
        return dir(DLApplication.getInstance().getCacheDir(), "bitmap");
    }

    public static String getDownloadPath() {
        return dir(DLApplication.getInstance().getFilesDir(), "download");
    }

    /**
     * Folder of the downloaded operation picture.
     */
    public static String getOperationPath() {
        return dir(DLApplication.getInstance().getFilesDir(), "operation");
    }

    public static String getUserDataPath() {
        return dir(DLApplication.getInstance().getFilesDir(), "userdata");
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }
}
