/*
 * Runs as a background Android service that signs the user in to the VoIP SDK, starts outgoing
 * one-to-one and conference call screens, and tracks the state of the current call. Commands come
 * in as BackGroundCallState events on the EventBus. Call, connection and conference events come
 * back from the SDK listeners registered in onCreate. Most of these are re-posted on the EventBus
 * as bare integers, EventState, ConnectionState or SwitchEvent objects for the screens to react
 * to. The callState field is shared by every path: 0 means idle, and while it is non-zero new
 * incoming calls are hung up. A session map decides which SDK releases reset that state.
 */
package com.evrerel.moudleapp.moudlevoip.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.evrerel.moudleapp.moudlevoip.CommonConstants;
import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceStateCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.model.ConferenceData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import selrilin.conference.base.data.BackGroundCallState;
import selrilin.conference.base.data.ConnectionState;
import selrilin.conference.base.data.EventState;
import selrilin.conference.base.data.SwitchEvent;
import selrilin.conference.talk.activity.CallActivity;
import selrilin.conference.talk.activity.ConferenceVideoActivity;
import selrilin.conference.talk.data.MediaPlayerManager;
import selrilin.conference.talk.util.VoIPUtil;
import selrilin.conference.util.PreferenceUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Never bound; clients talk to it only through EventBus events and start intents, and onDestroy
 * removes every listener that onCreate added.
 */
public class SelriLinService extends Service implements VoIPCallStateCallBack {
    /**
     * Used as the notification id when stopTimeTask cancels the call notification.
     */
    public static final int NOTIFICATION_FLAG = 10086;
    /**
     * A command code for BackGroundCallState.code, handled beside the CALL_* codes below; it only
     * stops the media player.
     */
    public static final int CS_RINGING = 8006;
    private static final MyLogger logger = MyLogger.getLogger("SelriLinService");
    /**
     * These call settings are all cleared together whenever a call is released, through
     * onCallReleased or command code 22.
     */
    private String callNumber = null;
    private boolean callSpeakerOn = false;
    private boolean callMute = false;
    private boolean callBeauty = false;
    private int callVoice = 0;

    /**
     * Set only when the login callback in doLoginOTT succeeds; the connectivity receiver checks
     * it.
     */
    private boolean wasAuthenticated = false;

    /**
     * Read together with builder by updatePendingIntent, which does nothing unless both are
     * non-null.
     */
    private Intent intent;
    private PendingIntent pendingIntent;
    private Notification.Builder builder;
    private int callType;
    private Context mContext;

    private Timer mTimer;

    /**
     * Counts seconds of the current call: it goes up by one on each timer tick, is set back to 0
     * when alerting stops or the call is answered, and is passed to call screens as "call_count".
     */
    private Integer mCount;
    /**
     * Codes set by the methods below: 1 proceeding, 2 incoming, 3 answered, 4 make-call failed, 5
     * alerting, 6 alerting stopped, 18 when this service starts an outgoing call screen, and 0
     * after a release.
     */
    private int callState;

    private String mStrNotifyContent;

    private ConnectivityManager connectivityManager;
    private NetworkInfo info;
    private MediaPlayerManager mediaPlayerManager;
    private TelephonyManager tm;
    /**
     * Logs network connectivity changes.
     **/
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                logger.w("网络状态已经改变");
                // The active network is looked up again on every broadcast, so info always
                // describes the network after the change.
                connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                info = connectivityManager.getActiveNetworkInfo();
                // getActiveNetworkInfo returns null when there is no active network, which goes to
                // the no-network branch.
                if (info != null && info.isAvailable()) {
                    String name = info.getTypeName();
                    logger.w("当前网络名称：" + name);
                    if (!wasAuthenticated) {
                        String userName = PreferenceUtils.getPrefString(SelriLinService.this, "username", null);
                        if (userName != null) {
                            PreferenceUtils.getPrefString(SelriLinService.this, "token" + userName, null);
                        }
                    }

                } else {
                    logger.w("没有可用网络");
                }

            }
        }
    };

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Overload of Context.registerReceiver with no arguments; called once from onCreate, and
     * onDestroy unregisters the same receiver.
     */
    private void registerReceiver() {
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(mReceiver, mFilter);
    }

    /**
     * Values of BackGroundCallState.code that onBackGroundCallState turns into calls or logout;
     * they sit in the 8000 range, apart from the small state codes 1, 22 and 99 handled there.
     */
    public final static int CALL_MAKE_AUDIO = 8000;
    public final static int CALL_MAKE_VIDEO = 8001;
    public final static int CALL_MAKE_CONFERENCE = 8002;
    public final static int CALL_JOIN_CONFERENCE = 8003;
    public final static int CALL_SPEAK_ON = 8004;
    public final static int CALL_LOGOUT = 8005;
    public final static int CALL_MAKE_IMS_AUDIO = 8007;

    /**
     * timer
     */
    private void initTimeTask() {
        logger.w("initTimeTask");
        // Any earlier timer is cancelled first, so only one task at a time adds to mCount.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A daemon Timer runs its tasks on its own background thread, not on the main thread.
        mTimer = new Timer(true);
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // First tick after 500 ms, then one every 1000 ms: 3.5 s after the start the ticks
                // at 0.5, 1.5, 2.5 and 3.5 s have added 4.
                mCount++;
                updatePendingIntent();
            }
        }, 500, 1000);
    }

    /**
     * cancel timer
     */
    private void stopTimeTask() {
        logger.w("stopTimeTask");
        // The timer is cancelled but the field keeps it; initTimeTask cancels it again, and a
        // second cancel has no effect.
        if (mTimer != null) {
            mTimer.cancel();
        }
        NotificationManager nManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Removes the ongoing-call notification posted under NOTIFICATION_FLAG, whether or not a
        // timer was running.
        nManager.cancel(NOTIFICATION_FLAG);
    }

    /**
     * Starts CallActivity for an outgoing one-to-one call unless the phone already has a cellular
     * call. In that case it only shows a toast and leaves callType and callState unchanged.
     */
    private void make1V1Call(Context context, String number, String showName, int callType) {
        logger.i("make1V1Call");
        Intent intent = new Intent(mContext, CallActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
        // context, not from an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("call_type", callType);
        intent.putExtra("call_incoming", false);
        intent.putExtra("callNumber", number);
        intent.putExtra("callShowName", showName);
        intent.putExtra("call_count", mCount);
        // The speaker starts on for video calls and off for audio calls; the callSpeakerOn field
        // is not used here.
        intent.putExtra("callSpeakerOn", callType == VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO));
        // TelephonyManager reports CALL_STATE_IDLE only when no cellular call is ringing or
        // off-hook.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            if (callType == VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO)) {
                Toast.makeText(this, "请先结束上次通话再进行视频通话", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "请先结束上次通话再进行语音通话", Toast.LENGTH_SHORT).show();
            }
        } else {
            this.callType = callType;
            // callState is set before being put into the intent, so the screen starts with 18 and
            // incoming calls are refused from now on.
            callState = 18;
            intent.putExtra("call_state", callState);
            intent.putExtra("callMute", callMute);
            mContext.startActivity(intent);
        }

    }

    /**
     * Thin wrappers that choose the SDK call type for make1V1Call; the isSave flag passes through
     * unused.
     */
    private void makeVideoCall(Context context, String number, String showName, boolean isSave) {
        logger.i("makeVideoCall");
        make1V1Call(context, number, showName, VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO));
    }

    private void makeAudioCall(Context context, String number, String showName, boolean isSave) {
        make1V1Call(context, number, showName, VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_AUDIO));
    }

    /**
     * Opens the conference screen to join an existing conference. It does not change callState and
     * passes on the current value. isReCall comes from msg.auto: an automatic re-join is dropped
     * while any call is active, as a non-zero callState shows.
     */
    private void joinConferenceCall(Context context, int callType, String number, String showName, boolean isReCall) {
        if (isReCall && (callState != 0)) {
            logger.w("joinConferenceCall return ");
            return;
        }
        // The cellular check runs after the re-call check, so a dropped automatic re-join shows no
        // toast.
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Toast.makeText(this, "请先结束上次通话再进行多方通话", Toast.LENGTH_SHORT).show();
            return;
        }
        // type 2 opens no activity
        if (callType != 2) {
            Intent intent = new Intent(context, ConferenceVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("call_incoming", false);
            intent.putExtra("callNumber", number);
            intent.putExtra("callShowName", showName);
            intent.putExtra("call_state", callState);
            logger.w("callstate========================" + callState);
            intent.putExtra("call_count", mCount);
            intent.putExtra("callSpeakerOn", callSpeakerOn);
            intent.putExtra("callMute", callMute);
            // "call_type" is put twice; Intent extras keep the last value for a key, so the
            // activity gets the callType argument.
            intent.putExtra("call_type", VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_CONFERENCE_VIDEO));
            intent.putExtra("call_create", false);
            intent.putExtra("call_type", callType);
            intent.putExtra("call_have_beauty", callBeauty);//是否开启美颜
            context.startActivity(intent);
        }
    }


    private void makeConferenceCall(Context context, int callType, String number, String showName, ArrayList<String> con, boolean isReCall, boolean isImsCall, ArrayList<String> groupChatMemList, String groupId) {
        // Creating a conference requires the OTT login flag, which the server listener and login
        // callback keep. Joining does not check it.
        if (!loginSuccess) {
            Toast.makeText(this, "网络异常，服务正在重连，请稍后再试", Toast.LENGTH_SHORT).show();
            return;
        }
        if (tm.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
            Toast.makeText(this, "请先结束上次通话再进行多方通话", Toast.LENGTH_SHORT).show();
            return;
        }
        // callState becomes 18 before the type check, so type 2 also blocks incoming calls though
        // no screen opens.
        callState = 18;
        // type 2 opens no activity
        if (callType != 2) {
            Intent intent = new Intent(context, ConferenceVideoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("call_incoming", false);
            intent.putExtra("call_type", callType);
            intent.putExtra("callNumber", number);
            // The screen title is a fixed string; the showName argument is not put into the
            // intent.
            intent.putExtra("callShowName", "视频会议");
            intent.putExtra("call_state", callState);
            intent.putExtra("call_count", mCount);
            intent.putExtra("callSpeakerOn", callSpeakerOn);
            intent.putExtra("callMute", callMute);
            intent.putExtra("callSession", 0); //0表示主动邀请
            intent.putExtra("call_create", true);  //是否主动创建
            intent.putExtra("call_member", con);   //带入的会议成员
            // The group extras are added only for a group chat conference, that is when the member
            // list is non-null.
            if (groupChatMemList != null) {
                intent.putExtra("group_chat_member", groupChatMemList);
                intent.putExtra("group_id", groupId);
            }
            mContext.startActivity(intent);
        }
    }

    /**
     * Formats a count of seconds as " mm:ss".
     */
    private String conferenceTime(int time) {
        // Turns the seconds into a Date since the epoch and formats it in the default time zone.
        // For example 125 gives " 02:05", and because hours are not printed, 3725 also gives "
        // 02:05".
        SimpleDateFormat sdf = new SimpleDateFormat(" mm:ss");
        return sdf.format(new Date((long) time * 1000));
    }

    /**
     * Runs on the main thread for every BackGroundCallState posted on the EventBus. It mixes small
     * state codes with the CALL_* command codes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBackGroundCallState(BackGroundCallState msg) {
        switch (msg.code) {
            case 1:
                logger.d("CALL_STATE_PROCEEDING");
                break;
            // Does the same reset as onCallReleased without checking the session map and without
            // setting the audio mode back to normal.
            case 22:
                logger.e("CALL_STATE_DISCONNECT_RELEASED");
                if (mediaPlayerManager != null)
                    mediaPlayerManager.stop();
                callState = 0;
                callNumber = null;
                callSpeakerOn = false;
                callMute = false;
                callBeauty = false;
                callVoice = 0;
                updatePendingIntent();
                // The bare 0 that tells screens the call ended is not posted while onLogout's
                // account-conflict flag is stored. onLoginSucceed clears that flag for the OTT
                // server.
                if (!"CONNECT_ACCOUNT_CONFLICT_FLAG".equals(PreferenceUtils.getPrefString(mContext, "connectAccountConflictFlag", "")))
                    EventBus.getDefault().post(0);
                // The idle state is also saved under "callState" in the preferences, as other
                // state changes are.
                PreferenceUtils.setPrefInt(this, "callState", callState);
                stopTimeTask();
                PreferenceUtils.setPrefString(SelriLinService.this, "callNumberForConferenceList", "");
                break;
            case CALL_MAKE_VIDEO:
                logger.i("BackGroundCallState CALL_MAKE_VIDEO");
                makeVideoCall(this, msg.callNumber, msg.callShowName, msg.isFromMemberSelectionActivity);
                break;
            case CALL_MAKE_AUDIO:
                makeAudioCall(this, msg.callNumber, msg.callShowName, msg.isFromMemberSelectionActivity);
                break;
            case CALL_MAKE_CONFERENCE:
                makeConferenceCall(this, msg.callType, msg.callNumber, msg.callShowName, msg.conMember, msg.isFromMemberSelectionActivity, msg.isFor1V1, msg.groupChatMemList, msg.groupId);
                break;
            case CALL_JOIN_CONFERENCE:
                joinConferenceCall(this, msg.callType, msg.callNumber, msg.callShowName, msg.auto);
                break;
            // Sets audio back to normal, speaker off, then stopSelf, which leads to onDestroy
            // removing all SDK and EventBus registrations.
            case CALL_LOGOUT: //退出登录
                VoIPUtil.setAudioMode(getApplicationContext(), AudioManager.MODE_NORMAL);
                VoIPUtil.setSpeakerOn(getApplicationContext(), false);
                stopSelf();
                break;
            case CS_RINGING:
                if (mediaPlayerManager != null)
                    mediaPlayerManager.stop();
                break;
            // Code 99 only stops the duration timer and removes the call notification; callState
            // is kept.
            case 99:
                stopTimeTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        logger.w("Selrilin Service onCreate");
        // mContext must be set before the listeners are created, because the incoming-call and
        // login callbacks use it.
        mContext = this;
        mediaPlayerManager = new MediaPlayerManager(this);
        registerReceiver();
        tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        EventBus.getDefault().register(this);
        voIPInComingCallListener = new VoIPInComingCallListener() {
            @Override
            public void onInComingCall(String phoneNumber, int callType, final int session) {
                logger.i("incoming");
                EventBus.getDefault().post(new EventState(90011, null));
                if (tm.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                    if (callState != 0) {
                        logger.i("release hangup");
                        addRecord(phoneNumber, callType);
                        CMVoIPManager.getInstance().hangUpCall(session);
                    } else {
                        // Only accepted sessions go into the map, so a later release of a refused
                        // session is ignored by onCallReleased.
                        mSessionMap.put(session, session);
                        callState = 2;
                        String showName;
                        showName = phoneNumber;
                        logger.d("onInComingCall, phoneNumber=" + phoneNumber + " || showName=" + showName);
                        // Types 2 and 3 open the incoming conference screen and types 0 and 1 the
                        // one-to-one screen; other values start no screen.
                        if (callType == 2 || callType == 3) {
                            VoIPUtil.startInComingConferenceCall((Service) mContext, session, callType, phoneNumber, showName);
                        } else if (callType == 1 || callType == 0) {
                            VoIPUtil.startInComing1V1Call((Service) mContext, session, callType, phoneNumber, showName);
                        }
                    }
                } else {
                    logger.i("else hangup");
                    addRecord(phoneNumber, callType);
                    CMVoIPManager.getInstance().hangUpCall(session);
                }
            }

            // Saves a call record with direction 3, the current time and a duration of 0. A
            // one-to-one record is inserted at once with the caller's number. A conference record
            // waits for the meeting info and is inserted only if that request succeeds.
            private void addRecord(String phoneNumber, int callType) {
                final CallRecordBean bean = new CallRecordBean();
                bean.setDirection(3);
                bean.setStartTime(System.currentTimeMillis());
                bean.setLastTime(0);
                if (callType == 2 || callType == 3) {
                    bean.setCallType(2);
                    String userName = PreferenceUtils.getPrefString(mContext, "username", null);
                    CMVoIPManager.getInstance().requestMeetingInfo(userName, phoneNumber, new VoIPConferenceDataCallBack() {
                        @Override
                        public void onSuccess(ConferenceData data) {
                            StringBuilder stringBuilder = new StringBuilder();
                            // Member names are joined with a full-width comma, so members a, b and
                            // c give "a，b，c". When the member list is null, the record is inserted
                            // without a number.
                            if (data.getMediaMembers() != null) {
                                int len = data.getMediaMembers().size();
                                for (int i = 0; i < len; i++) {
                                    String str = data.getMediaMembers().get(i).getUserName();
                                    stringBuilder.append(str);
                                    if (i != len - 1) {
                                        stringBuilder.append("，");
                                    }
                                }
                                bean.setCallNumber(stringBuilder.toString());
                            }
                            ICmccManager.getInstance().insertCallRecord(bean);
                        }

                        @Override
                        public void onFailed(int code, String error) {

                        }
                    });
                } else {
                    bean.setCallType(1);
                    bean.setCallNumber(phoneNumber);
                    ICmccManager.getInstance().insertCallRecord(bean);
                }
            }
        };

        // servFlag 0 drives loginSuccess, used by makeConferenceCall, and servFlag 1 drives
        // loginImsSuccess; events are posted only as ConnectionState objects.
        serverConnectListener = new VoIPServerConnectListener() {

            @Override
            public void onImsLogging(int failedCode, int imstype) {
            }

            @Override
            public void onLoginSucceed(int servFlag) {
                if (servFlag == 0) {
                    loginSuccess = true;
                    logger.e("voip ott loginSuccess: " + loginSuccess);
                    // Clearing the account-conflict flag lets call releases post their bare 0
                    // again.
                    PreferenceUtils.setPrefString(mContext, "connectAccountConflictFlag", "");
                    EventBus.getDefault().post(new ConnectionState(ConnectionState.LOGIN_SUCCEED));
                }
                if (servFlag == 1) {
                    loginImsSuccess = true;
                    logger.e("voip ims loginSuccess: " + loginImsSuccess);
                }
            }

            @Override
            public void onLoginFailed(int reason, int servFlag) {
                // Only the flag for the failed server is cleared, but LOGIN_FAILED is posted
                // whatever servFlag is.
                if (servFlag == 0)
                    loginSuccess = false;
                if (servFlag == 1)
                    loginImsSuccess = false;
                logger.e("loginstate,loginFailed:" + loginSuccess);
                logger.d("server login failed reason:" + VoIP.ConnectionFailReason.fromInt(reason));
                EventBus.getDefault().post(new ConnectionState(ConnectionState.LOGIN_FAILED));
            }

            @Override
            public void onDisConnected(int reason) {
                // Any disconnect clears the OTT login flag, so conference creation is refused
                // until a new login succeeds.
                loginSuccess = false;
                logger.e("loginstate,disconnected:" + loginSuccess);
                logger.d("server connection failed reason:" + VoIP.ConnectionFailReason.fromInt(reason));
                EventBus.getDefault().post(new ConnectionState(ConnectionState.CONNECT_DISCONNECTED));
            }

            @Override
            public void onConnectSucceed() {
                // A connection alone does not count as logged in; loginSuccess becomes true only
                // in onLoginSucceed or the doLoginOTT callback.
                loginSuccess = false;
                logger.e("loginstate,connectsuccess:" + loginSuccess);
                logger.d("server connection succeed.");
                EventBus.getDefault().post(new ConnectionState(ConnectionState.CONNECT_SUCCEED));
            }

        };

        // Each conference event is forwarded as an EventState with a fixed code and the conference
        // id; the mute state is sent as "1" or "0".
        confStateCallback = new VoIPConferenceStateCallBack() {

            @Override
            public void onConferenceUpdated(String conferenceID) {
                EventBus.getDefault().post(new EventState(90006, conferenceID));
            }

            @Override
            public void onConferenceMuted(String conferenceID, boolean isMuted) {
                EventBus.getDefault().post(new EventState(90007, conferenceID, isMuted ? "1" : "0"));
            }

            @Override
            public void onConferenceKicked(String conferenceID, String kickedTelephone) {
                EventBus.getDefault().post(new EventState(90005, conferenceID, kickedTelephone));
            }

            @Override
            public void onConferenceClosed(String conferenceID) {
                EventBus.getDefault().post(new EventState(90004, conferenceID));
            }
        };
        // Of all the codec events, only a change in incoming video size is forwarded, with
        // channel, width and height.
        voIPCodecObserver = new VoIPCodecObserver() {
            @Override
            public void outgoingRate(int session, int channel, int framerate, int bitrate) {

            }

            @Override
            public void incomingRate(int session, int channel, int framerate, int bitrate) {

            }

            @Override
            public void DecoderTiming(int decodeMs, int maxDecodeMs, int currentDelayMs, int targetDelayMs, int jitterBufferMs, int minPlayoutDelayMs, int renderDelayMs) {

            }

            @Override
            public void outgoingCodecChanged(int session, int channel, int width, int height) {

            }

            @Override
            public void incomingCodecChanged(int session, int channel, int width, int height) {
                EventBus.getDefault().post(new EventState(90016, channel, width, height));
            }

            @Override
            public void requestNewKeyFrame(int session, int channel) {

            }

            @Override
            public void suspendChange(int session, int channel, boolean isSuspended) {

            }

            @Override
            public void videoEncodeModeChanged(int session, boolean isOpengl) {

            }
        };
        // Registered last, after every listener object exists; onDestroy removes the same five
        // registrations.
        CMVoIPManager.getInstance().addInComingCallListener(voIPInComingCallListener);
        CMVoIPManager.getInstance().addCallStateListener(this);
        CMVoIPManager.getInstance().addConferenceStateListener(confStateCallback);
        CMVoIPManager.getInstance().addServerConnectListener(serverConnectListener);
        CMVoIPManager.getInstance().registerVideoCodecObserver(voIPCodecObserver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logger.d("onStartCommand start");
        // The stored conference number list is cleared on every start command, even when a login
        // is already running.
        PreferenceUtils.setPrefString(SelriLinService.this, "callNumberForConferenceList", "");
        // isConnecting lets only one login run at a time; both outcomes of the doLoginOTT callback
        // clear it, and starts that arrive during a login are ignored.
        if (!isConnecting) {
            isConnecting = true;
            String userName, password;
            // A null intent means the system restarted the service, so the credentials of an earlier
            // start are used instead: the account saved in the preferences, the password kept in memory only.
            if (intent == null) {
                userName = PreferenceUtils.getPrefString(this, "account", "");
                password = lastPassword;
            } else {
                userName = intent.getStringExtra("account");
                password = intent.getStringExtra("password");
            }
            // The account is saved under "account", read again on a restart with a null intent,
            // and under "username", read by the connectivity receiver and addRecord.
            PreferenceUtils.setPrefString(this, "account", userName);
            lastPassword = password;
            PreferenceUtils.setPrefString(this, "username", userName);
            doLoginOTT(userName, password);
        }
        // START_NOT_STICKY: the system does not recreate the service by itself after killing it.
        return Service.START_NOT_STICKY;
    }

    private boolean isConnecting = false;
    /** The password of the last start; never written to the preferences. */
    private static String lastPassword = "";
    private boolean loginSuccess = false;
    private boolean loginImsSuccess = false;
    private VoIPServerConnectListener serverConnectListener;

    private VoIPConferenceStateCallBack confStateCallback;

    private VoIPCodecObserver voIPCodecObserver;

    private void setConnectingEnd() {
        isConnecting = false;
    }

    /**
     * Logs in with the user's account and password plus the app key pair from CommonConstants, all
     * sent as one parameter map.
     */
    private void doLoginOTT(String userName, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("account", userName);
        params.put("password", password);
        params.put("appkey", CommonConstants.XIAOXI_VOIP_KEY);
        params.put("accounttoken", CommonConstants.XIAOXI_VOIP_KEYPWD);

        CMVoIPManager.getInstance().doLogin(params, new VoIPLoginCallBack() {
            @Override
            public void onLoginSuccess() {
                // Success also sets loginSuccess, but no event is posted here; LOGIN_SUCCEED comes
                // from the server connect listener.
                loginSuccess = true;
                wasAuthenticated = true;
                setConnectingEnd();
            }

            @Override
            public void onLoginFailed(int code) {
                // Failure code 52 is remapped to 90002 before posting, so EventState(90002) is
                // sent; any other code is posted unchanged.
                switch (code) {
                    case 52:
                        code = 90002;
                        break;
                }
                setConnectingEnd();
                EventBus.getDefault().post(new EventState(code, null));
            }
        });
    }

    /**
     * Created in onCreate; onDestroy removes it through removeInComingCallListener, which takes no
     * argument.
     */
    private VoIPInComingCallListener voIPInComingCallListener;

    /**
     * always update
     */
    private void updatePendingIntent() {
        // Called from the main thread and from the timer thread. FLAG_UPDATE_CURRENT with request
        // code 0 keeps the same PendingIntent and replaces its extras with the current callState
        // and mCount.
        if (intent != null && builder != null) {
            intent.putExtra("call_state", callState);
            intent.putExtra("call_count", mCount);
            pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(pendingIntent);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.e("onDestroy");
        unregisterReceiver(mReceiver);
        EventBus.getDefault().unregister(this);
        CMVoIPManager.getInstance().removeInComingCallListener();
        CMVoIPManager.getInstance().removeCallStateListener(this);
        CMVoIPManager.getInstance().removeConferenceStateListener(confStateCallback);
        CMVoIPManager.getInstance().removeServerConnectListener(serverConnectListener);
        CMVoIPManager.getInstance().deregisterVideoCodecObserver();
    }

    /**
     * Used as a set of SDK session ids (key and value are equal) that this service accepted or
     * started; it decides which releases are handled.
     */
    private Map<Integer, Integer> mSessionMap = new HashMap<>();

    @Override
    public void onCallProceeding(int session) {
        callState = 1;
        mSessionMap.put(session, session);
        EventBus.getDefault().post(callState);
    }

    @Override
    public void onCallAlerting(int session) {
        callState = 5;
        EventBus.getDefault().post(5);
        updatePendingIntent();
        mSessionMap.put(session, session);
        // Plays the outgoing ringback tone while the far end rings; it stops on stop-alerting,
        // answer, release or the CS_RINGING command.
        if (mediaPlayerManager != null)
            mediaPlayerManager.startOutGoingMusic();
    }

    @Override
    public void onStopCallAlerting(int session) {
        callState = 6;
        EventBus.getDefault().post(6);
        updatePendingIntent();
        mSessionMap.put(session, session);
        // The duration count starts again from 0 once alerting ends.
        mCount = 0;
        // Only on one specific device model is the communication audio mode set here, before the
        // call is answered.
        if (Build.MODEL.contains("SM-G9308")) {
            VoIPUtil.setAudioMode(getApplicationContext(), AudioManager.MODE_IN_COMMUNICATION);
        }
        if (mediaPlayerManager != null)
            mediaPlayerManager.stop();

    }

    @Override
    public void onCallAnswered(int session, int callType) {
        //answer and video presentation
        callState = 3;
        mSessionMap.put(session, session);
        if (mediaPlayerManager != null)
            mediaPlayerManager.stop();
        // Audio is switched to communication mode for every answered call, and set back to
        // MODE_NORMAL on release.
        VoIPUtil.setAudioMode(getApplicationContext(), AudioManager.MODE_IN_COMMUNICATION);
        EventBus.getDefault().post(3);
        PreferenceUtils.setPrefInt(this, "callState", callState);
        mCount = 0;
        updatePendingIntent();
    }

    @Override
    public void onCallForward(int session) {

    }

    @Override
    public void onLogout() {
        // The server logged the account out (signed in elsewhere): handed on as the account conflict.
        PreferenceUtils.setPrefString(mContext, "connectAccountConflictFlag", "CONNECT_ACCOUNT_CONFLICT_FLAG");
        EventBus.getDefault().post(new ConnectionState(ConnectionState.CONNECT_ACCOUNT_CONFLICT));
    }

    @Override
    public void onMakeCallFailed(int session, String reason) {
        // callState stays 4 after a failure; only a release path sets it back to 0, and until then
        // incoming calls are hung up.
        callState = 4;
        mSessionMap.put(session, session);
        logger.e("fialed reason:" + reason);
        // Failure reasons become bare Integer events: "4" gives 80, "403" gives 81, "Server
        // Time-Out" gives 82, "480" posts nothing and any other reason gives 4.
        if (reason.equals("4")) {
            EventBus.getDefault().post(80);
        } else if (reason.equals("403")) {
            EventBus.getDefault().post(81);
        } else if (reason.equals("Server Time-Out")) {  //呼叫超时
            // This path writes null to the conference number list, where the release paths write
            // an empty string.
            PreferenceUtils.setPrefString(mContext, "callNumberForConferenceList", null);
            EventBus.getDefault().post(82);
        } else if (!reason.equals("480")) {
            EventBus.getDefault().post(4);
        }
        stopTimeTask();
        updatePendingIntent();
    }

    @Override
    public void onCallReleased(int session) {
        // Only sessions in the map are handled; the entry is removed first, so a repeated release
        // of the same session does nothing.
        if (mSessionMap.containsKey(session)) {
            mSessionMap.remove(session);
            if (mediaPlayerManager != null)
                mediaPlayerManager.stop();
            VoIPUtil.setAudioMode(getApplicationContext(), AudioManager.MODE_NORMAL);
            logger.d("onCallReleased, session:" + session);
            callState = 0;
            callNumber = null;
            callSpeakerOn = false;
            callMute = false;
            callBeauty = false;
            callVoice = 0;
            updatePendingIntent();
            if (!"CONNECT_ACCOUNT_CONFLICT_FLAG".equals(PreferenceUtils.getPrefString(mContext, "connectAccountConflictFlag", "")))
                EventBus.getDefault().post(0);
            PreferenceUtils.setPrefInt(this, "callState", callState);
            stopTimeTask();
            PreferenceUtils.setPrefString(SelriLinService.this, "callNumberForConferenceList", "");
        }

    }

    @Override
    public void onReceiveCallSwitch(int session) {

        // Only forwards the switch as a bare 15; callState is left unchanged.
        EventBus.getDefault().post(15);
        updatePendingIntent();
    }

    @Override
    public void onCallReBuildResult(int session, int type) {
        // The rebuild result goes out as a SwitchEvent with state 17 and the SDK's new call type,
        // and the current callState is saved again unchanged.
        SwitchEvent event = new SwitchEvent();
        event.callType = type;
        event.session = session;
        event.state = 17;
        EventBus.getDefault().post(event);
        PreferenceUtils.setPrefInt(this, "callState", callState);
        updatePendingIntent();
    }
}
