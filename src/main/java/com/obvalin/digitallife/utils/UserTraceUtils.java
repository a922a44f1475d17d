/*
 * Reports user actions to the log service. Each public method stands for one action and passes its
 * type code, and a url where the action has one, to trace. trace fills a UserTraceModel with the
 * logged-in mobile number, device id, vendor, channel and app version, and hands it to
 * DlHttpProcessor.userTrace. The type codes are sent as they are, so changing a value changes what
 * the log records.
 */
package com.obvalin.digitallife.utils;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.UserTraceModel;

/**
 * 用户行为收集：每个行为一个类型码，连同用户、设备、渠道和版本发给日志接口
 */
public class UserTraceUtils {

    /**
     * Codes 1 to 4 are home-page actions, 5 to 7 life, 8 to 10 service, 11 and 12 the my page, and
     * 13 and 14 login and logout.
     */
    public static final int TYPE_HOME_TABBAR = 1;
    public static final int TYPE_HOME_SMALL_APP = 2;
    public static final int TYPE_HOME_SUBJECT = 3;
    public static final int TYPE_HOME_WINDOW = 4;
    public static final int TYPE_LIFE_TABBAR = 5;
    public static final int TYPE_LIFE_SUBJECT = 6;
    public static final int TYPE_LIFE_WEATHER = 7;
    public static final int TYPE_SERVICE_TABBAR = 8;
    public static final int TYPE_SERVICE_SMALL_APP = 9;
    public static final int TYPE_SERVICE_BALANCE = 10;
    public static final int TYPE_MY_TABBAR = 11;
    public static final int TYPE_MY_INVITATION = 12;
    public static final int TYPE_LOGIN = 13;
    public static final int TYPE_LOGIN_OUT = 14;

    /**
     * Actions without a page target send a null url, as do the other tabbar, balance and login
     * methods.
     */
    public static void traceHomeTabbar() {
        trace(TYPE_HOME_TABBAR, null);
    }

    public static void traceHomeSmallApp(String url) {
        trace(TYPE_HOME_SMALL_APP, url);
    }

    public static void traceHomeSubject(String url) {
        trace(TYPE_HOME_SUBJECT, url);
    }

    public static void traceHomeWindow(String url) {
        trace(TYPE_HOME_WINDOW, url);
    }

    public static void traceLifeTabbar() {
        trace(TYPE_LIFE_TABBAR, null);
    }

    public static void traceLifeSubject(String url) {
        trace(TYPE_LIFE_SUBJECT, url);
    }

    public static void traceLifeWeath(String url) {
        trace(TYPE_LIFE_WEATHER, url);
    }

    public static void traceServiceTabbar() {
        trace(TYPE_SERVICE_TABBAR, null);
    }

    public static void traceServiceSmallapp(String url) {
        trace(TYPE_SERVICE_SMALL_APP, url);
    }

    public static void traceServiceBalance() {
        trace(TYPE_SERVICE_BALANCE, null);
    }

    public static void traceMyTabbar() {
        trace(TYPE_MY_TABBAR, null);
    }

    public static void traceMyInvitation(String url) {
        trace(TYPE_MY_INVITATION, url);
    }

    public static void traceLogin() {
        trace(TYPE_LOGIN, null);
    }

    public static void traceLoginOut() {
        trace(TYPE_LOGIN_OUT, null);
    }

    private static void trace(int type, String url) {
        UserTraceModel model = new UserTraceModel();
        LoginInfo info = LoginInfo.getInstance();
        // With no login info or no user info the mobile is empty; otherwise, concatenating with an
        // empty string turns the mobile field into text.
        model.mobile = info != null && info.userInfo != null ? info.userInfo.mobile + "" : "";
        model.deviceid = DeviceInfoUtils.getDeviceId();
        model.vendor = DeviceInfoUtils.getVendor();
        model.channelid = ChannelUtils.getWalleChannel();
        // The version gets a platform prefix: "Android " followed by Consts.getVersionString.
        model.clientversion = "Android " + Consts.getVersionString(DLApplication.getInstance());
        model.type = type;
        model.url = url;
        DlHttpProcessor.userTrace(model);
    }
}
