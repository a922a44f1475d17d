/*
 * Provides one facade for an Android VoIP SDK: most methods forward straight to the VoIPEngine
 * singleton, conference operations go to ConferenceUtil, and live-stream HTTP operations go to
 * LiveHttpUtil. The expected order is init with a context, optional server address setup in
 * VoIPConfig, then doLogin, after which calls, conferences, live streams and listeners can be
 * used, and destroy tears the engine down. Login writes the account, app key and token into static
 * AccountSave fields and the normalized key into VoIPConfig.appkey, so it changes static state
 * shared beyond this object. The application context and the single instance are also static and
 * shared by every caller.
 */
package com.mobile.voip.sdk.api;

import android.content.Context;
import android.hardware.Camera.CameraInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;

import com.mobile.voip.sdk.IVoiceExecute;
import com.mobile.voip.sdk.api.utils.ConferenceEventManager;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.api.utils.VoIPUtil;
import com.mobile.voip.sdk.api.utils.asyncTask.GetVoIPConfigTask;
import com.mobile.voip.sdk.api.utils.asyncTask.LiveHttpUtil;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPAssistantObserver;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceStateCallBack;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveListCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveStatusListener;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.callback.VoIPMediaStaticsticCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.voipengine.VoIPEngine;

import java.nio.ByteBuffer;
import java.util.List;
import java.util.Map;

/**
 * 管理类，负责和呼叫，数据，界面等进行交互
 */
public class CMVoIPManager implements IVoiceExecute {

    private static final MyLogger sLogger = MyLogger.getLogger("CMVoIPManager");
    /**
     * Set only by init and read by doLogin when it hands control to onLogin, so init has to run
     * before logging in; being static, it is shared by every caller.
     */
    private static Context mAppContext;
    /**
     * Created lazily by getInstance; the constructor is private, so getInstance is the only way to
     * obtain the object.
     */
    private static CMVoIPManager mCMVoIPManager = null;

    public Context getApplicationContext() {
        return mAppContext;
    }

    /**
     * Ongoing-call flag written only through setCallState and read through getCallState; nothing
     * else in this class changes it, so it holds whatever the caller last set, starting at false.
     */
    private boolean mOngoing = false;

    private CMVoIPManager() {
        sLogger.i("new VoIP engine, Version is " + getVersion());
    }

    /**
     * 单例模式
     *
     * @return
     */
    public static CMVoIPManager getInstance() {
        // Double-checked creation: the outer test skips locking once the instance exists, and the
        // inner test under the class lock stops two threads that both saw null from each creating
        // an instance.
        if (mCMVoIPManager == null) {
            synchronized (CMVoIPManager.class) {
                if (mCMVoIPManager == null) {
                    mCMVoIPManager = new CMVoIPManager();
                }
            }
        }
        return mCMVoIPManager;
    }

    /**
     * 获取VoIP Version
     */
    public String getVersion() {
        return VoIPConstant.VOIP_SDK_VERSION;
    }

    public boolean isCameraAvailable() {
        sLogger.i("isCameraAvailable");
        return VoIPUtil.hasCamera();
    }

    public boolean isMicAvailable() {
        sLogger.i("isMicAvailable");
        return VoIPUtil.isMicAvailable();
    }

    /**
     * 初始化Engine，创建引擎。
     *
     * @param context
     * @return 初始化结果
     * @throws NullPointerException
     */
    public boolean init(Context context) {
        sLogger.e("init SDK");
        // A null context throws before anything is stored; otherwise the context is kept even if
        // the engine's init then fails, and the engine's result is returned unchanged.
        if (context == null) {
            throw new NullPointerException("context 为空");
        }
        mAppContext = context;
        return VoIPEngine.getInstance().init(context);
    }

    /**
     * 设置VoIPEngine的视频配置
     */
    public void setSDKVideoConfig() {
        VoIPEngine.getInstance().setSDKVideoConfig();
    }

    /**
     * 外部设置AdapterServerAddress
     *
     * @param adapterServerAddress
     */
    public void setAdapterServerAddress(String adapterServerAddress) {
        // Only stores the address in VoIPConfig; nothing is contacted here.
        VoIPConfig.setAdapterServerAddress(adapterServerAddress);

    }

    /**
     * 设置VoIP服务地址和会议服务地址
     *
     * @param voipServerAddress       VoIP服务地址
     * @param conferenceServerAddress 会议服务地址
     */
    public void setVoipServerAddress(String voipServerAddress, String conferenceServerAddress) {
        VoIPConfig.setVoipServerAddress(voipServerAddress, conferenceServerAddress);
    }

    /**
     * 设置直播地址
     *
     * @param liveServerAddress
     */
    public void setLiveServerAddress(String liveServerAddress) {
        VoIPConfig.setLiveServerAddress(liveServerAddress);
    }


    /**
     * 登录终端到VoIP服务端。
     *
     * @param params            用户信息 , appkey，account，accounttoken
     * @param VoIPLoginCallBack 自定义的登陆回调函数
     */
    public synchronized void doLogin(final Map<String, String> params, final VoIPLoginCallBack VoIPLoginCallBack) {
        // Null arguments throw at once; missing map entries are not checked here and instead
        // surface as an invalid app key or user name further down.
        if (params == null || VoIPLoginCallBack == null) {
            throw new NullPointerException("入参为空");
        }
        // The device model label is written into a shared constant on every login attempt, before
        // any validation.
        VoIPConstant.VOIP_PHONE_MODEL = "手机型号:" + Build.MODEL;

        // Account, app key and token are copied into the static AccountSave fields before
        // validation, so even a rejected app key leaves these fields overwritten.
        AccountSave.account = params.get("account");
        AccountSave.appkey = params.get("appkey");
        AccountSave.accountToken = params.get("accounttoken");
        sLogger.i("doLogin,model: " + VoIPConstant.VOIP_PHONE_MODEL + " ,account: " + AccountSave.account + " ,appkey: " + AccountSave.appkey);

        // The trimmed key must be exactly six digits followed by two ASCII letters: "123456ab" and
        // " 123456AB " pass, "12345abc" fails. A failure throws RuntimeException instead of
        // calling onLoginFailed.
        if (TextUtils.isEmpty(AccountSave.appkey) ||
                !AccountSave.appkey.trim().matches("^\\d{6}[a-zA-Z]{2}$")) {
            throw new RuntimeException("app key 传入出错,应该为6位数字后加2位字母");
        }

        // The key is trimmed and lower-cased, so " 123456AB " becomes "123456ab" in
        // VoIPConfig.appkey, while AccountSave.appkey and the value later sent by onLogin keep the
        // caller's original text.
        VoIPConfig.appkey = AccountSave.appkey.trim().toLowerCase();
        // Drops conference event state from any earlier session before registering again.
        release();
        // With a server-config address, the config fetch runs first and onLogin is reached only
        // from the task's onSuccess, so the outcome comes from the task's callback rather than
        // this branch. A failed fetch passes its code straight to onLoginFailed. Without an
        // address, onLogin runs directly on the calling thread.
        if (!TextUtils.isEmpty(VoIPConfig.getServerConfigAddress())) {
            GetVoIPConfigTask task = new GetVoIPConfigTask(new VoIP.CallBack() {
                @Override
                public void onSuccess() {
                    sLogger.i("get voip config done");
                    onLogin(mAppContext, params, VoIPLoginCallBack);
                }

                @Override
                public void onFailed(int code, String errorString) {
                    sLogger.e("voip登陆失败：" + errorString);
                    VoIPLoginCallBack.onLoginFailed(code);
                }
            });
            sLogger.d("GetVoIPConfigTask" + VoIPConfig.getServerConfigAddress());
            task.execute(VoIPConfig.getServerConfigAddress());
        } else {
            onLogin(mAppContext, params, VoIPLoginCallBack);
        }
    }

    /**
     * Returns the engine's deregistration result; AccountSave and VoIPConfig.appkey are left as
     * they are.
     */
    public boolean doLogout() {
        return VoIPEngine.getInstance().deregisterUserFromServer();
    }

    public boolean doLogoutIms() {
        return VoIPEngine.getInstance().deregisterUserFromIms();
    }

    public boolean setAppName(String appName) {
        return VoIPEngine.getInstance().setAppName(appName);
    }

    /**
     * Final login step shared by both doLogin paths. A user name rejected by
     * StringUtils.checkUserName reports 52 without contacting the server. Otherwise
     * register2Server returning 0 reports success, -1 is reported as 51, and any other value is
     * passed through unchanged, so 7 arrives as onLoginFailed(7).
     */
    private void onLogin(Context context, final Map<String, String> params, final VoIPLoginCallBack VoIPLoginCallBack) {
        if (!StringUtils.checkUserName(AccountSave.account)) {
            sLogger.e("用户名不合法");
            VoIPLoginCallBack.onLoginFailed(52);
            return;
        }

        sLogger.i("onLogin,server:" + VoIPConfig.getAddress1v1() + ", port: " + VoIPConfig.getPort());

        // Only the account is converted with getStringWithAppkey; the app key and token are sent
        // exactly as they appear in params.
        int ret = VoIPEngine.getInstance().register2Server(VoIPConfig.getAddress1v1(), VoIPConfig.getPort(),
                StringUtils.getStringWithAppkey(params.get("account")),
                params.get("appkey"),
                params.get("accounttoken"));
        if (ret == 0) {
            VoIPLoginCallBack.onLoginSuccess();
        } else if (ret == -1) {
            VoIPLoginCallBack.onLoginFailed(51);
        } else {
            VoIPLoginCallBack.onLoginFailed(ret);
        }
    }

    /**
     * 通过SIP登录IMS服务端。
     *
     * @param serverlUrl  服务地址
     * @param serverAddr  服务器域名
     * @param iPort       服务端口
     * @param userName    用户名
     * @param displayName 用户展示名
     * @param authName    鉴权用户名
     * @param password    密码
     * @return 引擎返回的注册结果
     */
    public int register2Ims(String serverlUrl, String serverAddr, int iPort, String userName,
                            String displayName, String authName, String password) {
        // Every string argument must be non-null or NullPointerException is thrown; iPort is
        // passed on without a range check.
        if (serverlUrl == null || serverAddr == null || userName == null ||
                displayName == null || authName == null || password == null) {
            throw new NullPointerException("入参为空");
        }
        return VoIPEngine.getInstance().registerUser2ServerBySip(
                serverlUrl, serverAddr, iPort, userName, displayName,
                authName, password);
    }

    //注册呼叫转移
    public int setCallForwardingFlag(boolean mflag) {
        return VoIPEngine.getInstance().setCallForwardingFlag(mflag);
    }

    /**
     * 接听界面回调通知接口，检测是否有来电
     *
     * @param mVoIpReceiveCall 来电回调接口
     * @throws NullPointerException
     */
    public void addInComingCallListener(final VoIPInComingCallListener mVoIpReceiveCall) {
        // Null is rejected here; removeInComingCallListener is the way to clear the listener, by
        // handing null to the engine.
        if (mVoIpReceiveCall == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        VoIPEngine.getInstance().setVoIPReceiveCallCallBack(mVoIpReceiveCall);
    }

    public void removeInComingCallListener() {
        VoIPEngine.getInstance().setVoIPReceiveCallCallBack(null);
    }

    public void registerCameraStatusListener(VoIPCameraStatusCallBack mCameraStatusListener) {
        // Unlike the incoming-call and call-state listeners, no null check is made before
        // registering.
        VoIPEngine.getInstance().registerVoIPCameraStatusCallBack(mCameraStatusListener);
    }

    public void unregisterCameraStatusListener() {
        VoIPEngine.getInstance().unregisterVoIPCameraStatusCallBack();
    }

    /**
     * @param callBack
     * @throws NullPointerException
     */
    public void addCallStateListener(VoIPCallStateCallBack callBack) {
        // A null listener throws; removal uses the same instance passed to
        // removeCallStateListener.
        if (callBack == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        VoIPEngine.getInstance().addVoIPCallStateCallBack(callBack);
    }

    public void removeCallStateListener(VoIPCallStateCallBack callBack) {
        VoIPEngine.getInstance().removeCallStateListener(callBack);
    }

    public void addConferenceInfoListener(String accountPhone, int confType, VoIPConferenceInfoCallBack callBack) {
        sLogger.i("addConferenceInfoListener");
        if (callBack == null) {
            throw new NullPointerException("回调接口不能为null");
        }
        // The account phone and conference type are handed to the engine along with the listener.
        VoIPEngine.getInstance().addConferenceInfoListener(accountPhone, confType, callBack);
    }

    public void removeConferenceInfoListener() {
        VoIPEngine.getInstance().removeConferenceInfoListener();
    }


    public void refuseToVideo(int session) {
        sLogger.i("refuseToVideo,session:" + session);
        VoIPEngine.getInstance().refuseSwitchToVideo(session);
    }

    public void agreeToVideo(int session) {
        sLogger.e("agreeToVideo");
        VoIPEngine.getInstance().agreeSwitchToVideo(session);
    }

    public void switchToVideo(int session) {
        // The engine's result is only logged, so a caller cannot detect a failed switch from this
        // method.
        int result = VoIPEngine.getInstance().switchToVideo(session);
        sLogger.i("switchToVideo,result:" + result);
    }

    public void switchToAudio(int session) {
        int result = VoIPEngine.getInstance().switchToAudio(session);
        sLogger.i("switchToAudio,result:" + result);
    }

    public int toggleLiveCamera(int session, boolean isOpenCamera) {
        return VoIPEngine.getInstance().toggleLiveCamera(session, isOpenCamera);
    }

    public SurfaceView getLocalPreviewSurfaceView(int session) {
        return VoIPEngine.getInstance().getLocalCameraPreviewView(session);
    }

    public SurfaceView getRemoteRenderSurfaceView(int session) {
        // Always asks the engine for the remote view with a second argument of 0.
        return VoIPEngine.getInstance().getRemoteRenderView(session, 0);
    }

    public int switchCamera(int session, int cameraIndex) {
        // Only the two CameraInfo facing constants, 0 for back and 1 for front, are accepted; any
        // other index throws IllegalStateException instead of returning an error code.
        if (cameraIndex != CameraInfo.CAMERA_FACING_BACK && cameraIndex != CameraInfo.CAMERA_FACING_FRONT) {
            throw new IllegalStateException("Illegal camera index " + cameraIndex + " , only CameraInfo.CAMERA_FACING_BACK(0) " +
                    "or CameraInfo.CAMERA_FACING_FRONT(1)");
        }
        return VoIPEngine.getInstance().switchCameraDevice(session, cameraIndex);
    }

    public int setVideoResolutionType(int type, int callType) {
        int resultCode = 0;
        // Maps 0 to Basic, 1 to Standard, 2 to High and 3 to Super, so type 2 selects
        // ResolutionTypeHigh. Values outside 0 to 3 return -2 without calling the engine.
        // Otherwise the engine's result is returned, and callType is passed through unchanged.
        if (type >= 0 && type <= 3) {
            VoIPEngine.CamResolutionType resolutionType = VoIPEngine.CamResolutionType.ResolutionTypeBasic;
            if (type == 0) {
                resolutionType = VoIPEngine.CamResolutionType.ResolutionTypeBasic;
            } else if (1 == type) {
                resolutionType = VoIPEngine.CamResolutionType.ResolutionTypeStandard;
            } else if (2 == type) {
                resolutionType = VoIPEngine.CamResolutionType.ResolutionTypeHigh;
            } else {
                resolutionType = VoIPEngine.CamResolutionType.ResolutionTypeSuper;
            }
            resultCode = VoIPEngine.getInstance().setCameraResolutionDefaultType(resolutionType, callType);
        } else {
            resultCode = -2;
        }

        return resultCode;
    }

    public int setVideoRotationLandscape(boolean landscape) {
        return VoIPEngine.getInstance().setVideoRotationLandscape(landscape);
    }


    /**
     * IP呼叫
     *
     * @param tel          电话号码
     * @param voip_type    VoIP类型
     * @param dialCallBack 呼叫结果回调，
     */
    @Override
    public int callOut(String tel, int voip_type, VoIPDialCallBack dialCallBack) {
        // Stays -1 when the number is rejected before dialing; otherwise becomes the engine's call
        // id, where a negative value means the dial failed.
        int callId = -1;
        // matches requires the whole number to consist of *, #, +, digits, ASCII letters or
        // underscores: "+86*123#" passes and "123-456" fails. Null or empty numbers are rejected
        // first. Either rejection is reported as dial error 1.
        if (!TextUtils.isEmpty(tel) && tel.matches("[*#+0-9A-Za-z_]*$")) {
            String phoneNum = "";
            //类型20和21的呼叫号码不带AppKey
            if (voip_type == 20
                    || voip_type == 21) {
                phoneNum = StringUtils.getStringWithOutAppKey(tel);
            } else {
                // Every type other than 20 and 21 dials the app-key form of the number.
                phoneNum = StringUtils.getStringWithAppkey(tel);
            }
            sLogger.e("voip call:" + phoneNum + ",type:" + voip_type);
            callId = VoIPEngine.getInstance().callOut(phoneNum, voip_type);
            // Success is reported only when the id is non-negative and a callback exists; an
            // engine failure reports dial error 2. With a null callback, control enters the else
            // branch, which then only logs.
            if (callId >= 0 && dialCallBack != null) {
                dialCallBack.onHandleDialSuccess(callId);
            } else {
                sLogger.w("call failed:" + phoneNum + ",reason:" + callId);
                if (dialCallBack != null) {
                    dialCallBack.onHandleDialError(2);
                }
            }

        } else {
            if (dialCallBack != null) {
                dialCallBack.onHandleDialError(1);
            }
        }
        return callId;
    }

    @Override
    public int callLive(String liveDomain, int voip_type) {
        // Unlike callOut, the domain is neither pattern-checked nor converted to the app-key form,
        // and no callback is used; an empty or null domain returns -1.
        if (TextUtils.isEmpty(liveDomain)) {
            sLogger.e("live domain is empty");
            return -1;
        } else {
            sLogger.e("live domain: " + liveDomain);
            return VoIPEngine.getInstance().callOut(liveDomain, voip_type);
        }
    }

    /**
     * 加入直播
     *
     * @param liveUrl
     * @param app
     * @param stream
     * @param voipToken
     * @return
     */
    public int joinLive(String liveUrl, String app, String stream, String voipToken) {
        // The RTMP pull template from VoIPConfig is filled with liveUrl, app, stream and voipToken
        // in that order, so it must take four format arguments; the resulting address is dialed as
        // call type 9.
        String liveDomain = String.format(VoIPConfig.getRtmpPullUrl(), liveUrl, app, stream, voipToken);
        int result = callLive(liveDomain, 9);
        sLogger.e("join Live result :" + result);
        return result;
    }

    /**
     * IP呼叫
     *
     * @param tel          电话号码或会议号码或直播码
     * @param voip_type    VoIP类型
     * @param dialCallBack 呼叫结果回调，
     */
    public void joinConference(String tel, int voip_type, VoIPDialCallBack dialCallBack) {
        sLogger.i("joinConference,number:" + tel + ",type:" + voip_type);
        // Delegates to callOut, so the same number validation, app-key handling and dial error
        // codes 1 and 2 apply.
        callOut(tel, voip_type, dialCallBack);
    }


    /**
     * 接听
     *
     * @return 返回接听结果信息
     */
    @Override
    public int pickUpCall(int callId) {
        int sResult = VoIPEngine.getInstance().pickup(callId);
        sLogger.d("pickup result :" + sResult + ",session:" + callId);
        return sResult;
    }

    /**
     * 设置扬声器是否静音
     *
     * @param isMute
     */
    @Override
    public void setOutputMute(boolean isMute) {
        sLogger.e("setOutputMute:" + isMute);
        VoIPEngine.getInstance().setOutputMute(isMute);
    }
    @Override
    public void setOutputMute(int callId,boolean isMute) {
        sLogger.e("setOutMute,session:"+callId+",ismute:"+isMute);
        VoIPEngine.getInstance().setOutputMute(callId,isMute);
    }
    /**
     * 设置麦克风是否静音
     *
     * @param isMute
     */
    @Override
    public void setInputMute(boolean isMute) {
        sLogger.e("setInputMute:" + isMute);
        VoIPEngine.getInstance().setInputMute(isMute);
    }
    @Override
    public void setInputMute(int callId,boolean isMute) {
        sLogger.e("setInputMute,session:"+callId+",ismute:"+isMute);
		VoIPEngine.getInstance().setInputMute(callId,isMute);	
    }
    /**
     * 结束通话
     *
     * @param callId 当前呼叫的id数
     */
    @Override
    public void hangUpCall(int callId) {
        // The hangup result is only logged; the caller receives no status.
        int mHangupResult = VoIPEngine.getInstance().hangup(callId);
        sLogger.i("hangUpCall done ，session is :" + callId + " ,result:" + mHangupResult);
    }

    public int setVoiceChangeMode(boolean enable, int mode) {
        sLogger.d("SetVoiceChangeStatus, enable:" + enable + " ,mode:" + mode);
        return VoIPEngine.getInstance().SetVoiceChangeStatus(enable, mode);
    }

    public int getCameraStatus(int callId) {
        return VoIPEngine.getInstance().getCamearaStatus(callId);
    }

    /**
     * 摧毁VoIP引擎，注销登陆信息
     */
    public void destroy() {
        // Conference events are cleared first, then the user is deregistered from the VoIP server
        // and from IMS, and the engine is disposed last, so both deregistrations still run on an
        // undisposed engine. Their return values are ignored.
        sLogger.e("destroy");
        clear();
        if (mAppContext != null) {
        }
        doLogout();
        doLogoutIms();
        VoIPEngine.getInstance().dispose();
    }

    private void clear() {
        // Shared by destroy and release; only resets ConferenceEventManager.
        ConferenceEventManager.getInstance().destroy();
    }

    /**
     * 结束释放通话和资源，不摧毁引擎
     */
    private void release() {
        // Frees per-session conference state without disposing the engine; doLogin calls it before
        // each login.
        clear();
        if (mAppContext != null) {
        }
    }

    /**
     * 创建即时会议
     *
     * @param vpCallBack
     * @param callType
     * @param et_subject,
     * @param memberlist,输入的成员电话号码: 必填
     */
    @Override
    public void createConference(VoIPInstantConferenceCallBack vpCallBack, int callType, String et_subject, List<String> memberlist) {
        sLogger.e("createInstantConference");
        // Instant conferences pass conference type 3, the fixed date "0" and a trailing null;
        // callType, subject and member list pass through unchanged.
        ConferenceUtil.createConference(vpCallBack, callType, 3, et_subject, memberlist, "0", null);
    }


    /**
     * 创建预约会议
     *
     * @param vpCallBack
     * @param callType
     * @param et_subject，会议名字
     * @param memberlist，输入的成员电话号码: 必填
     * @param timeAttributes，包括输入的年月日时分:
     * @param duration, 输入的会议时长
     */
    @Override
    public void createReservationConference(VoIPReservationConferenceCallBack vpCallBack, int callType, String et_subject, List<String> memberlist, Map<String, Integer> timeAttributes, int duration) {
        // A null or empty map is reported through onError. All five keys, year, month, day, hour
        // and minute, must be present, because unboxing a missing Integer into int throws
        // NullPointerException.
        if (timeAttributes != null && timeAttributes.size() > 0) {
            int year = timeAttributes.get("year");
            int month = timeAttributes.get("month");
            int day = timeAttributes.get("day");
            int hour = timeAttributes.get("hour");
            int minute = timeAttributes.get("minute");

            // Years from 2037 on are rejected through onError before any date is built: 2036
            // continues, 2037 stops.
            if (year >= 2037) {
                vpCallBack.onError("预约年份不能是2037年或之后");
            } else {
                // The five parts are each formatted by single2Double and joined as year-month-day
                // hour:minute. checkValidDate then returns null for an unusable date, which is
                // reported as a map error instead of creating the conference.
                String conferenceDate = StringUtils.single2Double(year) + "-" + StringUtils.single2Double(month) + "-" + StringUtils.single2Double(day) + " " + StringUtils.single2Double(hour) + ":" + StringUtils.single2Double(minute);
                conferenceDate = StringUtils.checkValidDate(conferenceDate);
                if (conferenceDate == null) {
                    vpCallBack.onError("输入map中年月日时分属性值有误");
                } else {
                    // Reservation conferences pass type 2 with the checked date string and the
                    // duration, where the instant overload passes "0".
                    sLogger.e("createReservationConference");
                    //预约会议
                    ConferenceUtil.createConference(vpCallBack, callType, 2, et_subject, memberlist, conferenceDate, duration, null);
                }
            }
        } else {
            vpCallBack.onError("输入map年月日时分属性值为空");
        }
    }

    /**
     * 发送DTMF
     *
     * @param callId
     * @param code
     */
    @Override
    public synchronized void sendDTMF(int callId, int code) {
        // Only codes 7 through 18 inclusive, twelve values, are converted by
        // ConferenceUtil.converToNum and sent. Other codes are logged and dropped with no error
        // reported to the caller. The method is synchronized, so concurrent sends through this
        // instance run one at a time.
        if (code >= 7 && code <= 18) {
            int result_code = ConferenceUtil.converToNum(code);
            VoIPEngine.getInstance().sendDTMF(callId, result_code);
        } else {
            sLogger.e("keyCode is incorrect");
        }
    }

    public int addConferenceStateListener(VoIPConferenceStateCallBack callback) {
        // Returns 0 whatever the engine does with the listener, while the remove counterpart
        // returns the engine's code.
        VoIPEngine.getInstance().addConferenceStateListener(callback);
        return 0;
    }

    public int removeConferenceStateListener(VoIPConferenceStateCallBack cb) {
        return VoIPEngine.getInstance().removeConferenceStateListener(cb);
    }

    public void addServerConnectListener(VoIPServerConnectListener listener) {
        VoIPEngine.getInstance().addServerConnectListener(listener);
    }

    public void removeServerConnectListener(VoIPServerConnectListener listener) {
        VoIPEngine.getInstance().removeServerConnectListener(listener);
    }


    /**
     * 邀请与会人入会
     *
     * @param conferenceNumber
     * @param memberListStr
     * @param call
     */
    public void inviteConferenceMembers(String conferenceNumber, List<String> memberListStr, VoIP.CallBack call) {
        sLogger.e("inviteConferenceMembers");
        // Conference membership changes go through ConferenceUtil rather than the engine; their
        // results arrive only through the supplied callback.
        ConferenceUtil.inviteMembersToConference(conferenceNumber, memberListStr, call);
    }

    /**
     * 踢出与会人
     *
     * @param conferenceNumber
     * @param memberNumber
     * @param call
     */
    public void kickOutConferenceMember(String conferenceNumber, String memberNumber, VoIP.CallBack call) {
        sLogger.e("kickMemberFromConference");
        ConferenceUtil.kickMemberFromConference(conferenceNumber, memberNumber, call);
    }

    /**
     * 设置外部采集数据
     *
     * @param callId    会话Id，通过VoIP呼叫接口获得
     * @param format    视频帧格式
     * @param data      视频帧数据
     * @param srcLen    视频帧长度
     * @param width     视频帧宽
     * @param height    视频帧高
     */
    public int onExternalCaptureData(int callId, int format, ByteBuffer data, int srcLen, int width, int height) {
        // The engine's result is discarded and 0 is always returned; format, buffer, length and
        // size are forwarded as given.
        VoIPEngine.getInstance().onExternalCaptureData(callId, format, data, srcLen, width, height);
        return 0;
    }

    /**
     * 设置贴纸特效
     *
     * @param callId,会话Id，通过VoIP呼叫接口获得
     * @param mode，特效模式
     */
    public void setFacialSpecialEffectsMode(int callId, int mode) {
        VoIPEngine.getInstance().setFacialSpecialEffectsMode(callId, mode);
    }

    /**
     * 设置美颜特效
     */
    public void setFaceEnhanceParams(int callId, boolean faceSmooth, float seekBeauty) {
        VoIPEngine.getInstance().setFaceEnhanceParams(callId, faceSmooth, seekBeauty);
    }


    /**
     * 注册数据回调以取得编码前的数据。
     *
     * @param VideoCodecObserver
     * @return 引擎返回的结果码
     */
    public int registerVideoCodecObserver(VoIPCodecObserver VideoCodecObserver) {
        return VoIPEngine.getInstance().RegisterVideoCodecObserver(VideoCodecObserver);
    }

    /**
     * 该函数用于解注册数据回调。
     *
     * @return 引擎返回的结果码
     */
    public int deregisterVideoCodecObserver() {
        return VoIPEngine.getInstance().DeregisterVideoCodecObserver();
    }

    /**
     * 挂断会议
     *
     * @param creator,会议创建者UA账号
     * @param conferencenumber,会议号
     * @param call
     */
    public void closeConference(String creator, String conferencenumber, VoIP.CallBack call) {
        sLogger.i("closeConference");
        // Conference control and queries such as this one go to ConferenceUtil, with outcomes
        // delivered through the callback.
        ConferenceUtil.closeConference(creator, conferencenumber, call);
    }


    /**
     * 查询其他人的会议信息
     *
     * @param userid,查询用户UA账号
     * @param creatoruserid,会议创建者UA账号
     * @param call
     */
    public void requestMemberConferenceInfo(String userid, String creatoruserid, VoIPConferenceDataCallBack call) {
        sLogger.i("requestMemberConferenceInfo");
        ConferenceUtil.searchOtherConferenceInfo(userid, creatoruserid, call);

    }

    /**
     * 获取会议列表
     *
     * @param userId, UA账号
     * @param call
     */
    public void requestConferenceList(String userId, VoIPConferenceDataListCallBack call) {
        sLogger.i("requestConferenceList");
        ConferenceUtil.getMyConferenceList(userId, call);
    }

    /**
     * 设置会场锁定
     *
     * @param creatoruserid,会议创建者UA账号
     * @param conferencenumber,会议号
     * @param lock,是否锁定会议
     * @param call
     */
    public void lockConference(String creatoruserid, String conferencenumber, String lock, VoIP.CallBack call) {
        sLogger.i("lockConference");
        ConferenceUtil.lockConference(creatoruserid, conferencenumber, lock, call);
    }


    /**
     * 设置与会人员麦静音
     *
     * @param othersersionuserid,与会人员UA账号
     * @param conferencenumber,会议号
     * @param userid,会议创建者UA账号
     * @param mute,是否设置麦静音
     * @param call
     */
    public void setConferenceMemberMute(String othersersionuserid, String conferencenumber, String userid, String mute, VoIP.CallBack call) {
        sLogger.i("setConferenceMemberMute");
        ConferenceUtil.setMemberMute(othersersionuserid, conferencenumber, userid, mute, call);
    }


    /**
     * 获取会议详情
     *
     * @param username,用户UA账号
     * @param conferencenumber,会议号
     * @param call
     */
    public void requestMeetingInfo(String username, String conferencenumber, VoIPConferenceDataCallBack call) {
        sLogger.i("getMeetingInfo");
        ConferenceUtil.getMeetingInfo(username, conferencenumber, call);
    }

    /**
     * 注册媒体质量数据回调
     * @param callback,回调函数
     */
    public void registerMediaStaitcsticCallback(VoIPMediaStaticsticCallBack callback) {
        VoIPEngine.getInstance().registerMediaStaitcsticCallback(callback);
    }

    /**
     * 取消媒体质量数据回调
     */
    public void deregisterMediaStaitcsticCallback() {
        VoIPEngine.getInstance().deregisterMediaStaitcsticCallback();
    }

    public void registerLiveStatusListener(VoIPLiveStatusListener liveStatusListener) {
        VoIPEngine.getInstance().registerVoIPLiveStatusListener(liveStatusListener);
    }

    public void unregisterLiveStatusListener() {
        VoIPEngine.getInstance().unregisterVoIPLiveStatusListener();
    }

    public void createLive(String reMark, String nick, String headUrl, VoIPLiveCreateCallBack call) {
        sLogger.i("createLive");
        // Live-stream management goes through LiveHttpUtil rather than the engine; results come
        // back only through the given callback.
        LiveHttpUtil.createLive(reMark, nick, headUrl, call);
    }

    public void deleteLive(String stream, VoIP.CallBack call) {
        sLogger.i("deleteLive");
        LiveHttpUtil.deleteLive(stream, call);
    }

    public void queryOnlineLiveList(int pageNum, int pageSize, VoIPLiveListCallBack call) {
        sLogger.i("queryOnlineLiveList");
        LiveHttpUtil.queryOnlineLiveList(pageNum, pageSize, call);
    }

    public void queryLiveInfo(String stream, VoIPLiveInfoCallBack call) {
        sLogger.i("queryLiveInfo");
        LiveHttpUtil.queryLiveInfo(stream, call);
    }

    public void addPraiseLive(String stream, VoIP.CallBack call) {
        sLogger.i("queryLiveInfo");
        LiveHttpUtil.addPraiseLive(stream, call);
    }

    public int setVoIPAssistantServer(String sServer, int port) {
        // Assistant-server setup and binding calls forward to the engine and return its result
        // codes unchanged.
        return VoIPEngine.getInstance().SetAssistantServer(sServer, port);
    }

    public int registerUser2AssistantServer(String sAppkey, String sUserAccount, String sBindTelNumber) {
        return VoIPEngine.getInstance().RegisterUser2AssistantServer(sAppkey, sUserAccount, sBindTelNumber);
    }

    public int getBindTokenFromAssistantServer() {
        return VoIPEngine.getInstance().GetBindTokenFromAssistanServer();
    }

    public int bindOtherUser(String sStbToken, String sHomeID) {
        return VoIPEngine.getInstance().BindStbToken(sStbToken, sHomeID);
    }

    public int unbindOtherUser(String sUserName, boolean fromTV) {
        // When fromTV is true the user name is converted with getStringWithAppkey before
        // unbinding; otherwise it is sent as given.
        return VoIPEngine.getInstance().unBindStbToken(fromTV ? StringUtils.getStringWithAppkey(sUserName) :
                sUserName);
    }

    public int sendControlMsg2StbServer(String sCmd, String stbId) {
        // The command and set-top identifier are forwarded unchanged, with no app-key conversion
        // as applied in unbindOtherUser.
        return VoIPEngine.getInstance().sendControlMsg2StbServer(sCmd, stbId);
    }

    public int sendCallMsg2StbServer(String sCallee, int sCallType, String stbId) {
        return VoIPEngine.getInstance().sendCallMsg2StbServer(sCallee, sCallType, stbId);
    }

    public int registerVoIPAssistantObserver(VoIPAssistantObserver observer) {
        return VoIPEngine.getInstance().RegisterAssistantObserver(observer);

    }

    public int dergisterVoIPAssistantObserver() {
        return VoIPEngine.getInstance().DeregisterAssistantObserver();
    }

    public int getCameraNum(){
    	return VoIPEngine.getInstance().getCameraNum();
    }
    public int refreshCameraInfo(int callId){
    	return VoIPEngine.getInstance().RefreshCameraInfo(callId);
    }

    public void setCallState(boolean ongoing) {
        // Plain unsynchronized field write; this class never ties the flag to the engine's actual
        // call state.
        this.mOngoing = ongoing;
    }

    public boolean getCallState() {
        return mOngoing;
    }


    public int SetScreenRotationDegrees(int degrees) {
        // The degree value is passed to the engine without range checking.
        return VoIPEngine.getInstance().SetScreenRotationDegrees(degrees);
    }

    public int StartTVLocalVideoAndInfoRemote() {
        // Starting and stopping the TV local video are separate engine calls, each returning the
        // engine's code.
        return VoIPEngine.getInstance().StartTVLocalVideoAndInfoRemote();
    }

    public int StopTVLocalVideoAndInfoRemote() {
        return VoIPEngine.getInstance().StopTVLocalVideoAndInfoRemote();
    }
}
