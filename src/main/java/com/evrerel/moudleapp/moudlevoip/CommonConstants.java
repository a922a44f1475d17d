/*
 * Holds server path fragments and fixed names as final constants, alongside a few mutable static
 * values.
 */
package com.evrerel.moudleapp.moudlevoip;

public class CommonConstants {
    /**
     * Non-final like DEBUG, XIAOXI_VOIP_KEY and HTTP_APP_SERVER, so any code can reassign it and
     * all readers share the change.
     */
    public static String ANDROID_CLIENT_ID = "";
    public static final String ADAPTER_INFO = "/fy/adapter/properties/info";
    public static final String APP_SPECIAL_NAME = "r8rw4d1kjwqgqqto9dwsq3ew0ip2np1b";

    public static boolean DEBUG = true;

    public static final String OAUTH_TOKEN = "/fy/login/oauth/token";
    public static final String TV_CONTACTS = "/fy/tv/tvContacts";
    public static final String TV_OWNERS = "/fy/tv/owners";
    public static final String IMPASSWORD = "eHomePasswd";
    public static String XIAOXI_VOIP_KEY = "";
    public static String XIAOXI_VOIP_KEYPWD = "";
    public static final String TV_LOG_UPLOAD = "/fy/logs/logForTv";

    public static String HTTP_APP_SERVER = null;
}
