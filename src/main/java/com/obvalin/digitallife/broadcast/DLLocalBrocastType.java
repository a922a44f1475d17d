/*
 * Integer codes for DLLocalBroadcast event types, passed to sendBrocast and registerReceiver. Each
 * must be above zero, since the receiver drops zero and negatives.
 */
package com.obvalin.digitallife.broadcast;

public class DLLocalBrocastType {

    //登录成功的广播
    public static final int BROADCAST_TYPE_LOGIN_SUCCESS = 1;

    //权限通过
    public static final int BROADCAST_TYPE_CAMERA_PERMISSION = 2;


    public static final int BROADCAST_TYPE_FINISH_LAUNCHER  =3;

    //刷新Data工单相关
    public static final int BROADCAST_TYPE_UPDATE_DATA  = 4;

    //微信分享 结果回调
    public static final int BROADCAST_TYPE_WECHAT_SHARED_RESULT = 5;

    //提醒设置 list列表刷新
    public static final int BROADCAST_TYPE_REMIND_SETTING_LIST = 6;

    //主界面切换ViewPage
    public static final int BROADCAST_TYPE_MAIN_FRAME_VIEWPAGER = 16;

    public static final int BROADCAST_TYPE_WEIBO_RESULT_CALLBACK = 17;
}
