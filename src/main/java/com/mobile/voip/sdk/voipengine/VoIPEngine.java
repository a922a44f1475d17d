/*
 * Acts as a single shared facade between the app and the native media and signaling engine, and
 * between the app and a native assistant interface used for set-top-box binding. init creates the
 * native engine and registers this object as its signaling, video codec, statistics and trace
 * observer. After that, calls such as callOut, pickup and hangup create, replace or drop
 * CallSession entries in mCallSessionList_ under mCallSessionLock_, and bind each session's
 * surface views to native render channels. Incoming JSON arrives in onSignalingMsg, where its
 * "type" field is looked up in MsgTypeString_ and sent to a per-type handler that updates sessions
 * and login flags and notifies the registered listener lists. Conference member details are
 * fetched over HTTPS by GetMeetingInfoTask and matched to render views through each session's
 * SSRC-to-channel map. Many public calls first check Init_ and the native interface and return a
 * failure code or an empty value if init has not succeeded.
 */
package com.mobile.voip.sdk.voipengine;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.view.SurfaceView;

import com.alibaba.fastjson.JSONObject;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.api.utils.StringUtils;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.api.utils.asyncTask.HttpGetTask;
import com.mobile.voip.sdk.callback.VoIPAssistantObserver;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPCameraStatusCallBack;
import com.mobile.voip.sdk.callback.VoIPCodecObserver;
import com.mobile.voip.sdk.callback.VoIPConferenceInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceStateCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPLiveStatusListener;
import com.mobile.voip.sdk.callback.VoIPMediaStaticsticCallBack;
import com.mobile.voip.sdk.callback.VoIPMsgCallBack;
import com.mobile.voip.sdk.callback.VoIPTraceCallBack;
import com.mobile.voip.sdk.config.VoIPConfig;
import com.mobile.voip.sdk.constants.VoIPConstant;
import com.mobile.voip.sdk.model.AccountSave;
import com.mobile.voip.sdk.model.MediaMember;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONException;
import org.sysalia.videoengine.VideoCaptureAndroid;
import org.sysalia.videoengine.VideoConfig;
import org.sysalia.videoengine.VideoEncoderHW264;

///本类为上层SDK调用底层功能的接口类，提供了底层各功能接口的调用，因为音视频SDK使用了单实例模式，
///所以使用该类与底层交互时，应该获取到此类的实例，然后通过调用该类中的函数方法来实现指定的功能。

public class VoIPEngine  implements VideoCodecObserver, MediaStatisticsObserver ,SignalingObserver ,VoIPTraceCallBack{
    private static final MyLogger logger_ = MyLogger.getLogger("VoIPEngine");
    /**
     * Upper bound for session numbers in signaling messages: the ring, answer, hangup, hangupACK,
     * camera-status, message and call-forward handlers drop any message whose session is 10 or
     * more before looking up a CallSession.
     */
    private static final int MaxSessionNumber_ = 10;
    
    /**
     * Hardware H.264 encoder installed through setVideoEncoderHW264; sendKeyFrameTV forwards
     * key-frame requests to it only while it is non-null. It is static, so it is shared by every
     * VoIPEngine object and not only by the singleton.
     */
    public static VideoEncoderHW264 videoEncoderHW264 = null;
    
    //Singleton
    private static volatile VoIPEngine Engine_ = null;
        
    /**
     * Native engine handle: created lazily in init, reused if init runs again, and set to null by
     * dispose. Calls guarded by Init_ && nativeEngineinterface_ != null then fail even though
     * Init_ itself stays true.
     */
    private NativeEngineInterface nativeEngineinterface_ = null;
    /**
     * Native assistant handle, created in init with this object registered as its message
     * observer; the assistant message types it produces are handled by the MSGTYPE_ASSISTANT_*
     * cases of onSignalingMsg.
     */
    private NativeAssistantInterface nativeAssistantInterface_ = null;
    /**
     * Only one assistant observer is kept; every onRecvAssistantMsg_* handler returns false
     * without parsing while it is null.
     */
    private VoIPAssistantObserver assistantMsgObserver_ = null;
    /**
     * Cleared at the start of init and set to true only after native creation and observer
     * registration; the public methods that check it refuse to act while it is false.
     */
    private boolean Init_ = false;
    private Context context_;

	/**
	 * Placeholder SSRC for a conference member who is neither the local user nor the creator and
	 * for whom the server sent no SSRC; getMemberVideoView finds no channel for it unless the map
	 * happens to hold it.
	 */
	private static final String DEFAULT_SSRC = "1234";
	/**
	 * Marks the local user when that user is not the creator; getMemberVideoView maps it to the
	 * local camera preview with channel -1 instead of a remote channel.
	 */
	private static final String SELF_SSRC = "3456";
	// use fixed ssrc value to indicate conference creator
	private static final String CREATOR_DEFAULT_SSRC = "4567" ;
	/**
	 * Marks the local user who is also the creator; like SELF_SSRC it selects the local preview.
	 * CREATOR_DEFAULT_SSRC above is the starting value of GetMeetingInfoTask.creatorSsrc and is
	 * reused for the creator when the server sends no SSRC.
	 */
	private static final String SELF_CREATOR_SSRC = "34567";
	
    /**
     * Local account number given to addConferenceInfoListener; GetMeetingInfoTask compares member
     * numbers with it to find the local user, and getMeetingInfo skips the request while it is
     * empty.
     */
    private String accountPhone ;
    /**
     * Current conference access code, taken from the text after "&accessCode=" in a message. Both
     * hangup overloads and a "meetclose" message clear it, and getMeetingInfo does nothing while
     * it is empty.
     */
    private String conferNum = "";
    /**
     * Call type stored by addConferenceInfoListener and reset to 2 by
     * removeConferenceInfoListener; it is reported in onResponseConferenceData and relaxes the
     * member comparison when it is 3.
     */
    private int callType_ = 2;

    //camera defines
    private CamResolutionType camResolutionType_ = CamResolutionType.ResolutionTypeStandard;
    /**
     * Reset to true by every callOut and pickup and flipped by switchCameraDevice; it only feeds
     * frontCameraIsSet, while the camera actually used is the index passed to native.
     */
    private boolean useFrontCamera_ = true;
    private RenderWindowType renderWindowType_ = RenderWindowType.RenderWindowTypeSurface;    
    /**
     * switchCameraDevice returns -2 without touching native while this is false.
     */
    private boolean isCameraAvailable_ = true;
    
    //video listener callback
    private VoIPCodecObserver codec_observer_ = null;

    //external listeners
    private List<VoIPMsgCallBack> voipEventListener_ = new CopyOnWriteArrayList<VoIPMsgCallBack>();
    /**
     * Guards conferenceStateListener_, a plain ArrayList, for add, remove and the whole dispatch
     * loop in onRecvSignalingMsg_Message.
     */
    private final ReentrantLock lockConfStateListener_ = new ReentrantLock();
    private final List<VoIPConferenceStateCallBack> conferenceStateListener_ = new ArrayList<VoIPConferenceStateCallBack>();
    /**
     * Copy-on-write lists (this one, voipEventListener_ and mCallBackList_) let the signaling
     * handlers iterate over a snapshot while another thread adds or removes listeners, without
     * holding a lock.
     */
    private List<VoIPServerConnectListener> serverConnectListener_ = new CopyOnWriteArrayList<VoIPServerConnectListener>();

    private final int iTypeNumber_= MSGTYPE.values().length;
    /**
     * Wire names of the "type" field, in the same order as the MSGTYPE constants. onSignalingMsg
     * turns the index of the matching name into MSGTYPE.values()[i], so a new type needs entries
     * at the same position in both lists; for example index 13, "hangupACK", becomes
     * MSGTYPE_HANGUPACK, and index 15, "register", becomes MSGTYPE_ASSISTANT_LOGIN.
     */
    private final String MsgTypeString_[] = {
        "login",
        "logout",
        "invite",
        "ring",
        "answer",
        "getcallsession",
        "reinvite",
        "hangup",
        "heartbeat",
        "connect",
        "message",
        "ssrc",
        "csrc",
        "hangupACK",
        "camerastatus",
        "register",
        "get_bind_token",
        "bind_stb_token",
        "set_bind_stb",
        "un_bind_stb_token",
        "send_key",
        "live",
        "callForwarding",
    };
    /**
     * Only one incoming-call listener is kept; handleInComingCall reports nothing while it is
     * null, but the invite still creates its session.
     */
    private VoIPInComingCallListener mInComingCallListener_ = null;
    /**
     * Only one camera status callback; it gets onOpenCameraError for any camera-status message
     * with a non-zero status.
     */
    private VoIPCameraStatusCallBack voIPCameraStatusCallBack = null;
    /**
     * Listeners notified by onCallStateChanged and by the logout and call-forward handlers.
     * addVoIPCallStateCallBack does not check for duplicates, so a listener added twice is called
     * twice for each event.
     */
    private List<VoIPCallStateCallBack> mCallBackList_ = new CopyOnWriteArrayList<VoIPCallStateCallBack>();
    /**
     * Guards mCallSessionList_, which is a plain ArrayList. It is reentrant, and that matters: the
     * SSRC handler and switchCameraDevice hold it while updateSurfaceView reaches
     * getLocalCameraPreviewView and getRemoteRenderView, which lock it again on the same thread.
     */
    private final ReentrantLock mCallSessionLock_ = new ReentrantLock();
    /**
     * One CallSession per native session number (getCallSeq). callOut and the invite handler
     * remove entries with the same number before adding a new one. pickup and resumeSession
     * replace the entry, and hangup(int) or a hangup message removes it.
     */
    private List<CallSession> mCallSessionList_ = new ArrayList<CallSession>();
    /**
     * When true, pickup hangs up every other session that is not already released before it
     * answers the chosen one.
     */
    private boolean bAlowOnlyOneCallAnswerd_ = true;
    /**
     * Set by the server-connect handler; a failed connection also clears bOttLoginSucceed_.
     */
    private boolean bServerConnected_ = false;
    /**
     * Set or cleared by login messages with sipFlag 0. While false, callOut refuses every type
     * except 20 and 21 with -102.
     */
    private boolean bOttLoginSucceed_ = false;
    /**
     * Set or cleared by login messages with a non-zero sipFlag. While false, callOut refuses types
     * 20 and 21 with -103.
     */
    private boolean bImsLoginSucceed_ = false;
    /**
     * Number of remote render channels given to each new CallSession; type 3 calls bind a surface
     * for every channel from 0 to this value minus 1.
     */
    private int iCurrentRecvVideoChannel_ = 6;//接收视频的通道数

    //conference
    private int lockState = -1;
    /**
     * Set by addConferenceInfoListener. While it is null, the login, message and SSRC handlers
     * skip meeting-info fetches and conference view updates.
     */
    private VoIPConferenceInfoCallBack mVoIPConferenceInfoCallBack = null;

    /**
     * Counts matched onAudioStatistics updates across all sessions; it decides which updates are
     * logged in full, together with iMediaStaticsticPrint.
     */
    private int iAudioStaticsticsUpdateCount_ = 0;
    private VoIPMediaStaticsticCallBack mediaStaticsticCallBack_ = null;
    
    private final int iMediaStaticsticPrint = 5;
    
    /**
     * onRecvSignalingMsg_Live returns false without parsing while this is null.
     */
    private VoIPLiveStatusListener voIPLiveStatusListener = null;

	/**
	 * Filled only by the appkey/token overload of register2Server. sUserName_ is the account that
	 * the bind, unbind and send-key requests to the assistant server send. sAppkey_ is also
	 * overwritten by RegisterUser2AssistantServer.
	 */
	private String sUserName_ = "";
	private String sAppkey_ = "";
	private String sToken_ = "";
	/**
	 * Device identifiers gathered once in init and sent with assistant registration and bind-token
	 * requests. The two MAC fields stay empty if reading their sysfs file fails.
	 */
	private String wifiMacAddress_ = ""; 
	private String lanMacAddress_ = "";
	private String android_id_ = "";
	private String android_serial_ = "";
	/**
	 * Home id: set when a bind message arrives, cleared by an unbind in set-top-box mode, and
	 * returned with a successful bind token.
	 */
	private String sHomeId_ = "";
	/**
	 * Becomes true once RegisterUser2AssistantServer has called the native register with non-null
	 * arguments, whatever the result. It then selects the set-top-box reading of unbind and
	 * send-key messages and the argument order in unBindStbToken.
	 */
	private boolean bRegister2Assistant = false;
    
    //mediaengin external codec
    private MediaCodecVideoDecoder []externalCodec_=new MediaCodecVideoDecoder[3];
	/**
	 * Type of the last outgoing call; cleared to 0 at the start of callOut and pickup. The hangup
	 * handler uses it, together with CallForwarding, to decide whether reasons 480, 404 and 408
	 * become a call-forward event.
	 */
	private int callOutType_ = 0;
	/**
	 * Type of the last answered call; reported, with SIP types mapped, by GetPickUpType.
	 */
	private int pickUpType_ = 0;
	/**
	 * Session treated as current by the conference helpers, getRemoteRenderViewDecoder and
	 * switchVideoEncodeMode. callOut and pickup set it, and hanging that session up through
	 * hangup(int) resets it to 0.
	 */
	private int curSession = 0;
	/**
	 * Camera count last returned by native RefreshCameraInfo; filled during init.
	 */
	private int cameraNum = 0;
	/**
	 * Java copy of the forwarding flag passed to native by setCallForwardingFlag; read by the
	 * hangup handler.
	 */
	private boolean CallForwarding = false;

	/**
	 * Public, so other instances can be created besides the one returned by getInstance; each has
	 * its own sessions and listeners, while videoEncoderHW264 stays shared.
	 */
	public VoIPEngine() {

    }

    //获取本类的实例，使用了单实例模式
    public static VoIPEngine getInstance() {
        // Double-checked locking: the volatile field makes the fully built engine visible to other
        // threads, and the second null check inside the lock stops two threads that both passed
        // the first check from each creating one.
        if (Engine_ == null) {
            synchronized (VoIPEngine.class) {
                if (Engine_ == null) {
                    logger_.w("new VoIPEngine()");
                    Engine_ = new VoIPEngine();
                }
            }
        }
        return Engine_;
    }
    /**
     * Failure reasons reported by ordinal; the login handler sends ConnectionFail_AuthFail,
     * ordinal 7, for every failed login except IMS still in progress.
     */
    public enum ConnectionFailReason {
        ConnectionFail_Unknown,//0
        ConnectionFail_GetLocalIP,//1
        ConnectionFail_RecvError,//2
        ConnectionFail_RecvLenZero,//3
        ConnectionFail_NewSocket,//4
        ConnectionFail_Connect,//5
        ConnectionFail_SendError,//6
        ConnectionFail_AuthFail

    }
    
    /**
     * setCameraResolutionDefaultType sends the ordinal of this enum to native, so reordering the
     * constants changes what native receives.
     */
    public enum CamResolutionType {
    	ResolutionTypeBasic,//0
    	ResolutionTypeStandard,//1
    	ResolutionTypeHigh,//2
    	ResolutionTypeSuper//3
    	
    }
    
    public enum RenderWindowType {
    	RenderWindowTypeSurface,//0  default
    	RenderWindowTypeOpenGL,//1
    }

    //本方法主要用来初始化底层的SDK，为底层打开日志文件，注册CallBack等
    public boolean init(Context mContext) {
        // init order: create native, query cameras, set up tracing, register observers, prepare
        // the assistant interface, read device identifiers, then apply video defaults. A native
        // Create failure returns false with Init_ still false and nothing registered.
        boolean ret = false;
        // Cleared first, so that calls made while init runs, or after it fails, take the
        // not-initialised path.
        Init_ = false;

        logger_.i("voip engine, init");

        context_ = mContext;

        // A handle left from an earlier init is reused; only Create is called again.
        if(nativeEngineinterface_ == null) {
            nativeEngineinterface_ = new NativeEngineInterface();
        }

        // Create reports success with 0; any other value aborts here.
        ret = (nativeEngineinterface_.Create(mContext)==0) ? true: false;
        if(!ret)
        {
            logger_.e("VoiceEngine, init, nativeEngine faild to create");
            return ret;
        }
        
        // Queried with curSession, which is 0 on a first init, and cached for getCameraNum.
        cameraNum = RefreshCameraInfo(curSession);
        logger_.i("init RefreshCameraInfo : "+ cameraNum);
        
        //初始化Trace
        String strTraceFile = Environment.getExternalStorageDirectory()+"/"+"trace.txt";
        // Trace output goes to a file in the external storage root; the flag and the filter mask
        // below are passed to native as given.
        nativeEngineinterface_.SetTraceFile(strTraceFile,false);
        // Native trace lines come back through onPrint, which writes them to the logger.
        nativeEngineinterface_.RegisterTraceCallback(this);
        nativeEngineinterface_.SetTraceFilter(0x000000ff);
        
        //注册SignalingObserver、VideoCodecObserver以及MediaStatisticsObserver
        nativeEngineinterface_.RegisterSignalingObserver(this);
        // Registering this object here is what makes incomingRate, onAudioStatistics and the other
        // observer methods below run; dispose removes the signaling and codec registrations.
        nativeEngineinterface_.RegisterVideoCodecObserver(this);
        nativeEngineinterface_.RegisterMediaStatisticsObserver(this);

        // The assistant handle only receives the observer here; it connects to a server only when
        // SetAssistantServer is called.
        if(nativeAssistantInterface_ == null) {
            nativeAssistantInterface_ = new NativeAssistantInterface();
		}
        nativeAssistantInterface_.RegisterSignalingMsgObserver(this);
        // Both MAC values come from shelling out to cat on a sysfs file; an empty string is kept
        // when the file cannot be read.
        wifiMacAddress_ = getWifiMac();
        lanMacAddress_  = getLanMac();
        // ANDROID_ID and Build.SERIAL are read once here and reused for every later assistant
        // request, except GetBindTokenFromAssistanServer, which reads Build.SERIAL again.
        android_id_ = Settings.Secure.getString(context_.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		android_serial_ = Build.SERIAL;
        
        // Set before the video setup so that GetVersion, used in the log line below, passes its
        // own Init_ check.
        Init_ = true;

        //若为TV，设置SDK配置
    	if(VoIPConstant.DEVICE_TYPE_TV)
    	{
        	// Only a TV with VideoConfig.isSetVideoConfig set takes its parameters from
        	// VideoConfig; every other case, TV or not, applies the same fixed native defaults.
        	if(VideoConfig.isSetVideoConfig)
        	{//根据配置设置视频参数
        		setSDKVideoConfig();
        	}
        	else
        	{
        		nativeEngineinterface_.SetVideoResolutionDefaultType(0, 3);
        		nativeEngineinterface_.SetVideoCodecH264Type(0, 1);
        	}
    	}
    	else
    	{
    		nativeEngineinterface_.SetVideoResolutionDefaultType(0, 3);
    		nativeEngineinterface_.SetVideoCodecH264Type(0, 1);
    	}

    	
    	// The 16:9 ratio is applied on every device after the branch above, so it also follows a
    	// TV configuration.
    	nativeEngineinterface_.SetVideoResolutionRatio(16, 9);//设置16:9模式
        logger_.e("init SDK done version: "+GetVersion());
        

        // True here, since a Create failure already returned false.
        return ret;
    }
    
    //设置SDK的配置信息
    public void setSDKVideoConfig()
    {
    	// Acts only on TV devices and does not check Init_, so nativeEngineinterface_ must already
    	// exist; init calls it right after Create succeeds.
    	if(VoIPConstant.DEVICE_TYPE_TV)
    	{
    		
    		nativeEngineinterface_.SetDefaultCameraDevice(0);
    		// The one-to-one resolution type is set with the second argument 1 and the conference
    		// type with 3, each taken from VideoConfig.
    		nativeEngineinterface_.SetVideoResolutionDefaultType(VideoConfig.VideoResolutionType1V1,1);

    		nativeEngineinterface_.SetVideoResolutionDefaultType(VideoConfig.VideoResolutionTypeConference,3);
    		// Copies the encoder mode flags into the global VoIPConstant flags that callOut and
    		// pickup later pass to SetAndroidHW264Param.
    		VoIPConstant.HW264_ENCODE_SURFACE=VideoConfig.HW264_ENCODE_SURFACE;
    		VoIPConstant.HW264_ENCODE_SEMIYUV=VideoConfig.HW264_ENCODE_SEMIYUV;
    		nativeEngineinterface_.SetVideoCodecH264Type(VideoConfig.VideoEncoderType,VideoConfig.VideoDecoderType);
    		nativeEngineinterface_.SetClientTypeAndroidTV();
    		// With YUVFormat 22 and surface encoding off, the semi-planar flag is forced on
    		// whatever VideoConfig said; with surface encoding on it is left as copied.
    		if(VideoConfig.YUVFormat==22)
    		{
    			if(!VoIPConstant.HW264_ENCODE_SURFACE)
    			{
    				VoIPConstant.HW264_ENCODE_SEMIYUV = true;
    			}
    		}
    	}
    }
    
	/**
	 * Returns the cached count from init or the last RefreshCameraInfo call; it does not query
	 * native again.
	 */
	public int getCameraNum() {
		logger_.i("getCameraNum : "+ cameraNum);
		return cameraNum;
    }
    //用于取得SDK版本信息
    public String getLibraryVersion()
    {
        // Returns an empty string, not null, when the engine is not initialised; GetVersion below
        // behaves the same way.
        String strVersion = "";
        if(Init_ && nativeEngineinterface_ != null) {
        	strVersion = nativeEngineinterface_.GetVersion();
        }
        else {
        	logger_.e("getLibrayVersion, not inited");
        }
        return strVersion;
    }

    //下面为一些功能接口，分别为注册服务器、设置APPName、取端密文码、打电话、呼叫、保持、恢复等功能
    //注册到服务器
    public int register2Server(String serAddr,int iPort,String userName,String passWord)
    {
        // Returns -1 without contacting native when not initialised; otherwise the native result
        // is returned unchanged. This overload does not store the user name.
        int ret = -1;
        logger_.d("Register2Server, server:" + serAddr + ",port:"+ iPort + ",user:" + userName);
        if(Init_ && nativeEngineinterface_ != null) {
            ret = nativeEngineinterface_.RegisterUserToServer(serAddr, iPort, userName, passWord);
        }
        else {
        	logger_.e("Register2Server, not inited");
        }
        return ret;
    }
    //注册到服务器
    public int register2Server(String serAddr,int iPort,String userName,String appkey,String token)
    {
        // Only this overload stores the user name, appkey and token, before the native call, so
        // they stay stored even if the native register fails. The assistant bind, unbind and
        // send-key calls read sUserName_.
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	sUserName_ = userName;
        	sAppkey_ = appkey;
        	sToken_ = token;
            ret = nativeEngineinterface_.RegisterUserToServer2(serAddr, iPort, userName, appkey, token);
        }
        else {
        	logger_.e("Register2Server, not inited");
        }
        return ret;
    }

    //使用SIP注册到服务器
    public int registerUser2ServerBySip(String serverlUrl, String serverAddr, int iPort, String userName, String displayName, String authName, String password)
    {
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	// SIP registration; its login result arrives later as a login message with a non-zero
        	// sipFlag, which sets or clears bImsLoginSucceed_.
        	ret = nativeEngineinterface_.RegisterUser2ServerBySip(serverlUrl, serverAddr, iPort, userName, displayName, authName, password);
        }
        else {
        	logger_.e("Register2Server, not inited");
        }
        
        return ret;
    }
    
    public int setCallForwardingFlag(boolean enable)
    {
    	int ret = -1;
		// The Java flag is stored before the native call, so it stays set even when native returns
		// an error.
		if(Init_ && nativeEngineinterface_ != null) {
			CallForwarding = enable;
			ret = nativeEngineinterface_.SetCallForwardingFlag(enable);
		}
		else {
			logger_.e("Register2Server, not inited");
		}
		return ret;
    }
    //返回存储在本地的端密文码
    public String getUserPasswordEncrypted()
    {
        // Empty string when not initialised; the assistant calls and GetMeetingInfoTask take the
        // value directly from native or through this method.
        String strKey = "";
        if(Init_ && nativeEngineinterface_ != null) {
        	strKey = nativeEngineinterface_.GetUserPasswordEncrypted();
        }
        else {
        	logger_.e("getUserPasswordEncrypted, not inited");
        }
        return strKey;
    }
    //获取SDK版本信息
    public String GetVersion()
    {
        String strVersion = "";
        if(Init_ && nativeEngineinterface_ != null) {
        	strVersion = nativeEngineinterface_.GetVersion();
        }
        else {
        	logger_.e("GetVersion, not inited");
        }
        return strVersion;
    }

    //解注册服务器
    public boolean deregisterUserFromServer()
    {
        // Returns true once the native call was made; its result is not checked.
        boolean ret = false;
        if(Init_ && nativeEngineinterface_ != null) {
        	nativeEngineinterface_.DeregisterUserFromServer();
        	ret = true;
        }
        else {
        	logger_.e("deregisterUserFromServer, not inited");
        }
        return ret;
    }
    
    public boolean deregisterUserFromIms()
    {
        boolean ret = false;
        if(Init_ && nativeEngineinterface_ != null) {
        	// As above: true means only that the native deregistration was called.
        	nativeEngineinterface_.DeregisterUserFromIms();
        	ret = true;
        }
        else {
        	logger_.e("deregisterUserFromIms, not inited");
        }
        return ret;
    }
    
    //用于设置APP的NAME
    public boolean setAppName(String appName)
    {
        boolean ret = false;
        if(Init_ && nativeEngineinterface_ != null) {
        	// Returns true once the name is passed to native.
        	nativeEngineinterface_.SetAppName(appName);
        	ret = true;
        }
        else {
        	logger_.e("setAppName, not inited");
        }
        return ret;
    }

    //用于呼出，参数只需要传入呼出对方的电话号码和呼叫的类型
    public int callOut(String number,int type)
    {
    	logger_.d("CallOut, number:" + number + ",type:"+ type);
        // Return value: the native session number on success, a non-zero native result, or -101
        // (not initialised), -102 (OTT not logged in) or -103 (IMS not logged in).
        int iSession = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	// checkIsImsType treats only 20 and 21 as SIP/IMS types. Example: type 1 with
        	// bOttLoginSucceed_ false returns -102 before any native call; type 21 with
        	// bImsLoginSucceed_ false returns -103.
        	if(!bOttLoginSucceed_ && !checkIsImsType(type)) {
        		logger_.e("CallOut, Ott not login");
				return -102;
        	}
        	else if(!bImsLoginSucceed_ && checkIsImsType(type)) {

				logger_.e("CallOut, Ims not login");
				return -103;
        	}
			// Both types are cleared first, so GetPickUpType reports 0 while an outgoing call is
			// being set up.
			callOutType_ = 0;
			pickUpType_ = 0;
        	nativeEngineinterface_.SetVideoCallType(type);

			// For type 3 with YUVFormat 22 the format sent is 22 - 3 = 19 and the semi-planar flag
			// is forced false; every other case sends the configured format and the global flags.
			// pickup applies the same rule.
			if(3 == type && VideoConfig.YUVFormat==22)
			{
				nativeEngineinterface_.SetAndroidHW264Param(VideoConfig.YUVFormat - 3, VideoConfig.UVFormat, VoIPConstant.HW264_ENCODE_SURFACE, false);
			}
			else
			{
				nativeEngineinterface_.SetAndroidHW264Param(VideoConfig.YUVFormat, VideoConfig.UVFormat, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
			}
				
			callOutType_ = type;
			logger_.i("callOut callout type:"+VoIPEngine.getInstance().GetCallOutType() + ", pickup type:"+VoIPEngine.getInstance().GetPickUpType());
			
        	// The front-camera flag is reset for every new call, whatever camera was in use
        	// before.
        	useFrontCamera_ = true;

        	// The lock covers getting the session number, rebuilding the list entry and binding
        	// the render windows. It is released before the native call-out or live start, so
        	// those native calls run without it.
        	mCallSessionLock_.lock();
        	// Live types 8 (host) and 9 (viewer) take their number from a separate native call;
        	// every other type uses GetAvailableSessionSeq.
        	if(8 == type || 9 == type){//直播
        		iSession = nativeEngineinterface_.GetLiveAvailableSessionSeq();
        	}else{
        		iSession = nativeEngineinterface_.GetAvailableSessionSeq();
    		}
			// curSession moves to the new number here, even if the native call below fails.
			curSession = iSession;

			logger_.i("callout GetAvailableSessionSeq "+curSession);
        	// Drops stale entries with the same session number before the new entry is added.
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		if(call.getCallSeq() == iSession) {
        			mCallSessionList_.remove(call);
        		}
        	}

        	// The views bound below all come from this new entry, which is built with the context
        	// and the current receive channel count.
        	CallSession callSession = new CallSession(iSession, type , number, context_, iCurrentRecvVideoChannel_);

        	// PROCEEDING is written straight to the entry; onCallStateChanged is not called, so
        	// listeners get no onCallProceeding from callOut.
        	callSession.setCallState(VoIPConstant.CALL_STATE_PROCEEDING);
        	mCallSessionList_.add(callSession);       	    
        	
        	// Types 1 and 21 bind one local preview and remote channel 0; on TV devices the
        	// capture class is also given the preview's SurfaceHolder.
        	if(1 == type
            	 || 21 == type)
        	{
        		nativeEngineinterface_.SetLocalCameraRendererWindow(iSession, callSession.getLocalPreviewSurfaceView());
        		if(VoIPConstant.DEVICE_TYPE_TV){
                    // 绑定设置surface
                    VideoCaptureAndroid.setLocalPreview(callSession.getLocalPreviewSurfaceView().getHolder());
                }
				logger_.i("callOut,local:" + callSession.getLocalPreviewSurfaceView().toString());

				nativeEngineinterface_.SetRendererWindow(iSession, 0, callSession.getRemoteRenderSurfaceView(0));
				logger_.i("callOut,remote:" + callSession.getRemoteRenderSurfaceView(0));
        	}
        	else if(3 == type)
        	{
        		// Type 3 binds the local preview and then every receive channel, one remote
        		// surface per channel index.
        		nativeEngineinterface_.SetLocalCameraRendererWindow(iSession, callSession.getLocalPreviewSurfaceView());
        		logger_.i("callOut,local:" + callSession.getLocalPreviewSurfaceView().toString());

        		for (int i=0; i<iCurrentRecvVideoChannel_;i++)
        		{
        			nativeEngineinterface_.SetRendererWindow(iSession, i, callSession.getRemoteRenderSurfaceView(i));
        			logger_.i("callOut,remote:" + i + ",sv:"+ callSession.getLocalPreviewSurfaceView().toString());
        		}
        	}
        	else if (8 == type){//直播主播

        		// A live host only needs its local preview, bound through the live-specific native
        		// call; on TV the capture class gets the same holder.
        		nativeEngineinterface_.SetLiveLocalCameraRendererWindow(iSession, callSession.getLocalPreviewSurfaceView());

				if(VoIPConstant.DEVICE_TYPE_TV){ //设置surfaceview
					VideoCaptureAndroid.setLocalPreview(callSession.getLocalPreviewSurfaceView().getHolder());
				}
        	}
        	else if (9 == type){//直播观众
        		// A live viewer only binds remote channel 0.
        		nativeEngineinterface_.SetLiveRendererWindow(iSession, 0, callSession.getRemoteRenderSurfaceView(0));
        	}

        	mCallSessionLock_.unlock();

			int ret;
			// For live types number is used as the stream server URL rather than a callee.
			// Failures of SetLiveServerUrl are only logged, so ret ends as the start result.
			if(8 == type) {
				ret = nativeEngineinterface_.SetLiveServerUrl(number); //直播
				if (ret != 0) {
					logger_.e("live hoster, failed to set live server");
				}
				ret = nativeEngineinterface_.StartLiveHost(iSession, true);
				if (ret != 0) {
					logger_.e("live hoster, failed to start publisher");
				}
			}else if(9 == type) {
				ret = nativeEngineinterface_.SetLiveServerUrl(number); //直播
				if (ret != 0) {
					logger_.e("live viewer, failed to set live server");
				}
				ret = nativeEngineinterface_.StartLiveView(iSession);
				if (ret != 0) {
					logger_.e("live viewer, failed to set live server");
				}
			}else{
				ret = nativeEngineinterface_.Callout(iSession, number, type);
			}

        	// A non-zero native result replaces the session number as the return value; the entry
        	// added above stays in the list. Example: session 2 with Callout returning -5 makes
        	// callOut return -5 while entry 2 remains.
        	if (0 != ret)
        	{
        		iSession = ret;
        	}

        }
        else {
        	logger_.e("CallOut, not inited");
        	iSession = -101;
        }
        return iSession;
    }

    //用于接听电话，需要传入需要接听的电话的唯一标识session
    public int pickup(int session)
    {
    	int ret = -1;
    	// Result is the native Pickup result, or -1 when not initialised.
    	if(Init_ && nativeEngineinterface_ != null) {
			callOutType_ = 0;
			pickUpType_ = 0;

    		//挂断其他
    		useFrontCamera_ = true;
    		// First hangs up, through the private helper, every other session that is not already
    		// released. That helper neither notifies listeners nor removes entries, so those
    		// entries remain until a hangup message for them arrives.
    		if(bAlowOnlyOneCallAnswerd_) {
    			mCallSessionLock_.lock();
    			for (int i=0; i<mCallSessionList_.size(); i++)
    			{
    				CallSession call = mCallSessionList_.get(i);
    				if(call.getCallSeq() != session
    				&& call.getCallState() != VoIPConstant.CALL_STATE_RELEASED) {
    					hangup(call);
    				}
    			}

    			mCallSessionLock_.unlock();
    		}
    		//pickup

    		mCallSessionLock_.lock();
    		// The matching entry, which the invite handler created without context or views, is
    		// replaced by one built with the context and channel count. Its views are then bound;
    		// its call state is not copied.
    		for (int i=0; i<mCallSessionList_.size(); i++)
    		{
    			CallSession call = mCallSessionList_.get(i);

    			if(call.getCallSeq() != session) {
    				continue;
    			}

    			//create new session
    			mCallSessionList_.remove(call);
    			CallSession callSession = new CallSession(
    					call.getCallSeq(), call.getCallType(), call.getCalleeNumber(), context_, iCurrentRecvVideoChannel_);
    			mCallSessionList_.add(callSession);

				// Recorded before the encoder parameters and view binding, so GetPickUpType
				// reports it from here on.
				pickUpType_ = callSession.getCallType();
				logger_.i("pickup callout type:"+VoIPEngine.getInstance().GetCallOutType() + ", pickup type:"+VoIPEngine.getInstance().GetPickUpType());

				// Same encoder format rule as in callOut.
				if(3 == callSession.getCallType() && VideoConfig.YUVFormat==22)
				{
					nativeEngineinterface_.SetAndroidHW264Param(VideoConfig.YUVFormat - 3, VideoConfig.UVFormat, VoIPConstant.HW264_ENCODE_SURFACE, false);
				}
				else
				{
					nativeEngineinterface_.SetAndroidHW264Param(VideoConfig.YUVFormat, VideoConfig.UVFormat, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
				}
				
    			// Types 1 and 21 bind the local preview and remote channel 0, plus the TV capture
    			// holder; type 3 binds every receive channel.
    			if(1 == callSession.getCallType() || 21 == callSession.getCallType())
    			{
    				nativeEngineinterface_.SetLocalCameraRendererWindow(session, callSession.getLocalPreviewSurfaceView());
    				if(VoIPConstant.DEVICE_TYPE_TV){
                        // 绑定设置surface
                        VideoCaptureAndroid.setLocalPreview(callSession.getLocalPreviewSurfaceView().getHolder());
                    }
    				nativeEngineinterface_.SetRendererWindow(session, 0, callSession.getRemoteRenderSurfaceView(0));
    			}
    			else if(3 == call.getCallType())
    			{
    				nativeEngineinterface_.SetLocalCameraRendererWindow(session, callSession.getLocalPreviewSurfaceView());
    				logger_.i("pickup,local:" + callSession.getLocalPreviewSurfaceView().toString());

    				for (int channel=0; channel < iCurrentRecvVideoChannel_; channel ++)
    				{
    					nativeEngineinterface_.SetRendererWindow(session, channel, callSession.getRemoteRenderSurfaceView(channel));
    					logger_.i("pickup,remote:" + channel + ",sv:"+ callSession.getLocalPreviewSurfaceView().toString());
    				}
    			}
    			// Stops after the first entry with this session number.
    			break;
    		}
    		mCallSessionLock_.unlock();

    		// curSession moves to the answered session, and native Pickup is called even when no
    		// matching entry was found in the list.
    		useFrontCamera_ = true;
    		curSession = session;
    		ret = nativeEngineinterface_.Pickup(session);
    	}
    	else {
    		logger_.e("Pickup, not inited");
    	}

    	return ret;
    }

    //用于调用底层SDK的挂断方法
    private int hangup(CallSession call)
    {
        // Private helper used by pickup: clears conferNum and asks native to hang up. Unlike
        // hangup(int), it does not notify listeners, change the entry's state or remove it.
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	conferNum = "";
			logger_.d("zzztty hangup -- 1 conferNum :"+conferNum);
        	ret = nativeEngineinterface_.Hangup(call.getCallSeq());
        }
        else {
        	logger_.e("Hangup, not inited");
        }
        return ret;
    }
    
    public int hangup(int session) {
        // Returns the native Hangup result for ordinary calls, and -1 for live sessions or when
        // not initialised.
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	
        	// Stays -1 when the session is not in the list, which routes the request to the
        	// ordinary native Hangup.
        	int calltype = -1;
        	
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		
        		if(call.getCallSeq() != session) {
        			continue;
        		}
        		calltype = call.getCallType();
        		// Listeners get RELEASED with result 0, so a local hangup raises onCallReleased
        		// but not onMakeCallFailed. They run on this thread with the session lock held;
        		// the lock is reentrant, so they can call back into the engine here.
        		onCallStateChanged(session, VoIPConstant.CALL_STATE_RELEASED, call.getCallState(), 0, "unknow", -1);
        		
        		call.setCallState(VoIPConstant.CALL_STATE_RELEASED);
        		
        		mCallSessionList_.remove(call);
        		break;
        	}
        	mCallSessionLock_.unlock();

			// Live sessions are stopped instead of hung up: 8 stops hosting and 9 stops viewing.
			if(8 == calltype){
				nativeEngineinterface_.StopLiveHost(session);
			}else if(9 == calltype){
				nativeEngineinterface_.StopLiveView(session);
			}else{
				ret = nativeEngineinterface_.Hangup(session);
			}
			// Only resets curSession when the released session is the current one, so other calls
			// keep their place.
			if(session == curSession) { //退出时，置当前session默认一个值
				curSession = 0;
			}
			// conferNum is cleared for every hangup, not only for conference sessions.
			conferNum = "";
			logger_.d("zzztty hangup -- 2 conferNum :"+conferNum);
        }
        else {
        	logger_.e("Hangup, not inited");
        }
        return ret;
    }

    //对处于保持状态的电话恢复正常，需要传入需要恢复的电话的唯一标识session
    public int resumeSession(int session)
    {
    	// Rebuilds a session's views, for example after its surfaces were destroyed. It does not
    	// check Init_ and returns 0 only if the session is in the list, otherwise -1.
    	int ret = -1;
    	
    	logger_.e("test resumeSession, session:" + session);

    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		
    		if(call.getCallSeq() != session) {
    			continue;
    		}

    		logger_.e("test resumeSession, find the right session:" + session);
    		
    		// The replacement keeps the type, number and receive channel count of the old entry
    		// but gets fresh views.
    		CallSession sessionNew = new CallSession(session, 
    				call.getCallType(), call.getCalleeNumber(), context_, call.getVideoRecvChnlNum());
        	mCallSessionList_.remove(call);
        	mCallSessionList_.add(sessionNew);

        	// The call state is copied so that the later answer, ring and hangup handling sees the
        	// same state as before.
        	sessionNew.setCallState(call.getCallState());
        	
        	// Only type 1 and type 3 rebind views here. Type 3 also copies each channel's remote
        	// SSRC so that getRemoteRenderSSRC keeps answering after the rebuild.
        	if(1 == sessionNew.getCallType())
        	{
        		nativeEngineinterface_.SetLocalCameraRendererWindow(session, sessionNew.getLocalPreviewSurfaceView());
        		if(VoIPConstant.DEVICE_TYPE_TV){
                    // 绑定设置surface
                    VideoCaptureAndroid.setLocalPreview(sessionNew.getLocalPreviewSurfaceView().getHolder());
                }
				nativeEngineinterface_.SetRendererWindow(session, 0, sessionNew.getRemoteRenderSurfaceView(0));
        	}
        	else if(3 == sessionNew.getCallType())
        	{
        		nativeEngineinterface_.SetLocalCameraRendererWindow(session, sessionNew.getLocalPreviewSurfaceView());
        		
        		for (int i1 = 0; i1 < iCurrentRecvVideoChannel_; i1 ++)
        		{
        			nativeEngineinterface_.SetRendererWindow(session, i1, sessionNew.getRemoteRenderSurfaceView(i1));
        			
        			if("" != call.getRemoteSSRC(i1))
        			{
        				//update remote ssrc
        				sessionNew.setRemoteSSRC(i1, call.getRemoteSSRC(i1));
        			}
        		}
        	}
        	ret = 0;
        	break;
    	}
    	mCallSessionLock_.unlock();
    	
		return ret;
    }

    //用于获取视频接收的SurfaceView
    public SurfaceView getRemoteRenderViewDecoder(int channel)
    {
    	// Same lookup as getRemoteRenderView, but for curSession. It returns null when that
    	// session is missing or the channel is outside 0 to getVideoRecvChnlNum() - 1, and
    	// releases the lock on every return path.
    	SurfaceView sv = null;
    	int session = curSession;
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		logger_.e("getRemoteRenderViewDecoder, session:" + call.getCallSeq());
    		if(call.getCallSeq() != session) {
    			continue;
    		}

    		if(channel < 0 || channel >= call.getVideoRecvChnlNum() ) {
    			logger_.e("getRemoteRenderViewDecoder, session:" + session + ", error channel:" + channel);
    			mCallSessionLock_.unlock();
    			return sv;
    		}
    		
    		logger_.i("getRemoteRenderViewDecoder, session:" + session + ", channel:" + channel + ", sv:" + call.getRemoteRenderSurfaceView(channel));
    		
    		mCallSessionLock_.unlock();
    		
    		return call.getRemoteRenderSurfaceView(channel);
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("getRemoteRenderViewDecoder, session:" + session + ", channel:" + channel + ", can't get sv");
    	return sv;
    }
    
    
    //用于获取视频接收的SurfaceView
    public SurfaceView getRemoteRenderView(int session, int channel)
    {
    	// Returns the remote view for one channel of a session, or null when the session is
    	// missing or the channel is out of range. Example: with 6 receive channels, channel 6
    	// returns null.
    	SurfaceView sv = null;
    	
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		logger_.e("test getRemoteRenderView, session:" + call.getCallSeq());
    		if(call.getCallSeq() != session) {
    			continue;
    		}

    		if(channel < 0 || channel >= call.getVideoRecvChnlNum() ) {
    			logger_.e("test getRemoteRenderView, session:" + session + ", error channel:" + channel);
    			mCallSessionLock_.unlock();
    			return sv;
    		}
    		
    		logger_.i("test getRemoteRenderView, session:" + session + ", channel:" + channel + ", sv:" + call.getRemoteRenderSurfaceView(channel));
    		
    		mCallSessionLock_.unlock();
    		
    		return call.getRemoteRenderSurfaceView(channel);
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("test getRemoteRenderView, session:" + session + ", channel:" + channel + ", can't get sv");
    	return sv;
    }

    public String getRemoteRenderSSRC(int session,int channel)
    {
    	// Three outcomes: the stored SSRC, null for an out-of-range channel, or an empty string
    	// when the session is not in the list.
    	String ssrc = "";
    	
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() != session) {
    			continue;
    		}

    		if(channel < 0 || channel >= call.getVideoRecvChnlNum() ) {
    			logger_.e("test getRemoteRenderSSRC, session:" + session + ", error channel:" + channel);
    			mCallSessionLock_.unlock();
    			return null;
    		}
    		
    		logger_.i("test getRemoteRenderSSRC, session:" + session + ", channel:" + channel + ", ssrc:" + call.getRemoteSSRC(channel));
    		
    		mCallSessionLock_.unlock();
    		
    		return call.getRemoteSSRC(channel);
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("test getRemoteRenderSSRC, session:" + session + ", channel:" + channel + ", can't get sv");
    	return ssrc;
    }
    
    
    //用于获取本地预览的SurfaceView
    public SurfaceView getLocalCameraPreviewView(int session)
    {
    	// Null when no entry has this session number; getMemberVideoView uses it for the local
    	// conference member.
    	SurfaceView sv = null;
    	
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			logger_.i("test getLocalCameraPreviewView, session:" + session + ", sv:" + call.getLocalPreviewSurfaceView());
    			
    			mCallSessionLock_.unlock();
    			
    			return call.getLocalPreviewSurfaceView();
    		}
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("test getLocalCameraPreviewView, session:" + session + ", can't get sv");
    	return sv;
    }
    
    public int getCamearaID(int session)
    {
    	// -1 when the session is unknown; the value comes from the last camera-status message for
    	// that session.
    	int id = -1;
    	
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			
    			id = call.getCameraId();
    			break;
    		}
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("test getCamearaID, id:" + id);
    	
    	return id;
    }
    
    public int getCamearaStatus(int session)
    {
    	// -1 when the session is unknown; otherwise the status from the last camera-status
    	// message.
    	int status = -1;
    	
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			
    			status = call.getCameraStatus();
    			break;
    		}
    	}
    	mCallSessionLock_.unlock();
    	
    	logger_.e("test getCameraStatus, status:" + status);
    	
    	return status;
    }
    
    public int addMessageListener(VoIPMsgCallBack callback)
    {
    	// Skips a callback already present, so each listener receives each message once.
    	if(!voipEventListener_.contains(callback)) {
    		voipEventListener_.add(callback); 
    	}
    	return 0;
    }
    
    public int removeMessageListener(VoIPMsgCallBack callback)
    {
    	voipEventListener_.remove(callback);
    	return 0;
    }

    /*********************************************************************************/
    //注册信令观察者
    private List<SignalingObserver> signalingMsgObservers_ = new ArrayList<SignalingObserver>();
    /**
     * Returns true without adding a second copy when the observer is already present.
     */
    public boolean registerSignalingOberver(SignalingObserver ob){
    	if(signalingMsgObservers_.contains(ob))
    	{
    		return true;
    	}
        return signalingMsgObservers_.add(ob);
    }
    //解注册信令观察者
    public boolean deregisterSignalingObserver(SignalingObserver ob)
    {
        return signalingMsgObservers_.remove(ob);
    }

    /**
     * Ordinal order must match MsgTypeString_, because onSignalingMsg converts the index of a
     * matching name into a constant.
     */
    private enum MSGTYPE {
        MSGTYPE_LOGIN,
        MSGTYPE_LOGOUT,
        MSGTYPE_INVITE,
        MSGTYPE_RING,
        MSGTYPE_ANSWER,
        MSGTYPE_GETCALLSESSION,
        MSGTYPE_REINVITE,
        MSGTYPE_HANGUP,
        MSGTYPE_HEARTBEAT,
        MSGTYPE_SERVER_CONNECT,
        MSGTYPE_MESSAGE,
        MSGTYPE_SSRC,
        MSGTYPE_CSRC,
        MSGTYPE_HANGUPACK,
        MSGTYPE_CAMERASTATUS,  
        MSGTYPE_ASSISTANT_LOGIN,
        MSGTYPE_ASSISTANT_GETBINDTOKEN,
        MSGTYPE_ASSISTANT_BINDSTDTOKEN,
        MSGTYPE_ASSISTANT_RECVBINDTOKEN,
        MSGTYPE_ASSISTANT_RECVUNBINDTOKEN,
        MSGTYPE_ASSISTANT_RECVSENDKEYVALUE,      
        MSGTYPE_LIVE,
		MSGTYPE_CALL_FORWARD
    }
    //处理接收到的登陆信令
    private boolean OnRecvSignalingMsg_Login(String msg)
    {
        boolean ret = false;
        
        // Each handler re-checks that its own type name appears somewhere in the raw JSON before
        // parsing; a plain substring match is enough.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_LOGIN.ordinal()]);
        if(index < 0) {
           return ret;
        }
        // fastjson maps the message fields onto VoIPMsgLogin; the other handlers do the same with
        // their own message classes.
        VoIPMsgLogin login = JSONObject.parseObject(msg,VoIPMsgLogin.class);
        logger_.d("OnRecvSignalingMsg_Login,type=" + login.type + ",sipFlag:" + login.sipFlag + ",result:" + login.result + ",reason=" + login.reason);

        // sipFlag 0 is the OTT login and any other value the IMS login. On a non-zero result, IMS
        // with result 100 gives onImsLogging and everything else gives onLoginFailed with reason
        // 7, and the matching flag is cleared in both cases. Example: sipFlag 1, result 100 leads
        // to onImsLogging and bImsLoginSucceed_ false.
        if(login.result != 0) {
			for(VoIPServerConnectListener listener : serverConnectListener_) {
                if(login.sipFlag == 1 && login.result == 100) { //IMS登录中
                    listener.onImsLogging(login.result, login.sipFlag);
                } else {                                        //普通sip登录失败，ott登录失败
                    listener.onLoginFailed(ConnectionFailReason.ConnectionFail_AuthFail.ordinal(), login.sipFlag);
				}
            }
            if(login.sipFlag == 0){
                bOttLoginSucceed_ = false;
            }
            else {
                bImsLoginSucceed_ = false;
            }
        } else {
            for(VoIPServerConnectListener listener : serverConnectListener_){
                listener.onLoginSucceed(login.sipFlag);
            }
            if(login.sipFlag == 0) {
                bOttLoginSucceed_ = true;
            }
            else {
                bImsLoginSucceed_ = true;
            }

          }

        // After any login result, success or not, meeting info for curSession is fetched again if
        // an info listener is set; getMeetingInfo still skips the request while accountPhone or
        // conferNum is empty.
        mCallSessionLock_.lock();
        for(int index2=0; index2 < mCallSessionList_.size(); index2++){
            CallSession call = mCallSessionList_.get(index2);
            if(call.getCallSeq() == curSession) {
                if(mVoIPConferenceInfoCallBack != null){
                	getMeetingInfo(call, curSession, mVoIPConferenceInfoCallBack);
                }
            }
        }
        mCallSessionLock_.unlock();
        ret = true;
        return ret;
    }
    //处理登出信令接收
    private boolean OnRecvSignalingMsg_Logout(String msg)
    {
    	boolean ret = false;
        // Only notifies call-state listeners through onLogout; no login flag or session is changed
        // here.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_LOGOUT.ordinal()]);
        if(index < 0) {
            return ret;
        }

        VoIPMsgLogout logout = JSONObject.parseObject(msg,VoIPMsgLogout.class);

        logger_.d("OnRecvSignalingMsg_Login,type=" + logout.type + ",user:" + logout.user);
        
        for(VoIPCallStateCallBack back : mCallBackList_) {
        	if(back != null) {
        		back.onLogout();
        	}
        }
        
        ret = true;
        return ret;
    }
    //处理呼叫转向信令接收
	private boolean onRecvSignalingMsg_CallForward(String msg)
	{
		boolean ret = false;
		int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_CALL_FORWARD.ordinal()]);
		// Needs both the type name and the word "session" in the text. The body is parsed as
		// VoIPMsgRing only for its session field, and listeners get onCallForward only when that
		// session is in the list.
		int index1 = msg.indexOf("session");
		if(index < 0 || index1<0) {
			return ret;
		}

		VoIPMsgRing ring = JSONObject.parseObject(msg,VoIPMsgRing.class);
		if(ring.session >= MaxSessionNumber_) {
			return ret;
		}
		{
			mCallSessionLock_.lock();
			for (int i=0; i<mCallSessionList_.size(); i++)
			{
				CallSession call = mCallSessionList_.get(i);
				if(call.getCallSeq() != ring.session) {
					continue;
				}
				for(VoIPCallStateCallBack back : mCallBackList_)
				{
					if(back != null)
					{
						back.onCallForward(ring.session);
					}
				}
				break;
			}
			mCallSessionLock_.unlock();
		}
		ret = true;
		return ret;
	}
	///处理接收到的invite信令
    private boolean onRecvSignalingMsg_Invite(String msg)
    {
    	boolean ret = false;

        // Both the type name and "session" must appear, or the invite is ignored and no session is
        // created.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_INVITE.ordinal()]);
        int index1 = msg.indexOf("session");
        if(index < 0 || index1<0) {
            return ret;
        }

        VoIPMsgInvite invite = JSONObject.parseObject(msg,VoIPMsgInvite.class);

        //回调传过去
        int callType = invite.callType;
		// On TV devices the SIP types are turned into plain ones before anything is stored or
		// reported: 20 becomes 0 and 21 becomes 1. Other devices keep 20 and 21.
		if(20 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 0;//TV端sip呼叫转为普通呼叫
		}
		else if(21 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 1;//TV端sip呼叫转为普通呼叫
		}
        logger_.d("OnRecvSignalingMsg_Invite, type=" + invite.type + ",session:" + invite.session + ",from=" + invite.from
            + ",display=" + invite.display + ",to=" + invite.to + ",callType=" + callType);

        //create callSession
        mCallSessionLock_.lock();
        // Removes stale entries with the same number so that the new invite's entry is the one
        // found by later lookups.
        for (int i=0; i<mCallSessionList_.size(); i++)
        {
        	CallSession call = mCallSessionList_.get(i);
        	if(call.getCallSeq() == invite.session) {
        		mCallSessionList_.remove(call);
        	}
        }
        // This entry has no context or views; pickup replaces it with one that has them.
        CallSession callSession = new CallSession(invite.session, callType, invite.from);
        mCallSessionList_.add(callSession);
        mCallSessionLock_.unlock();


        // The listener runs after the lock is released, and the INCOMING state is written to this
        // entry only after onInComingCall returns.
        handleInComingCall(invite.session, invite.from, callType);

        callSession.setCallState(VoIPConstant.CALL_STATE_INCOMING);
        ret = true;
        return ret;
    }
    //处理振铃信令的接收
    private boolean onRecvSignalingMsg_Ring(String msg)
    {
        boolean ret = false;
        // Ring returns false for a missing type name or a session of 10 or more, and true
        // otherwise, even when no entry matches.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_RING.ordinal()]);
        if(index < 0) {
        	return ret;
        }
        logger_.d("OnRecvSignalingMsg_Ring,string:"+msg);
        VoIPMsgRing ring = JSONObject.parseObject(msg,VoIPMsgRing.class);
        logger_.d("OnRecvSignalingMsg_Ring,type=" + ring.type + ",session:" + ring.session
        + ",from=" + ring.from + ",display=" + ring.display + ",to=" + ring.to + ",media=" + ring.media);


        if(ring.session >= MaxSessionNumber_) {
            return ret;
        }
        {
            mCallSessionLock_.lock();
            for (int i=0; i<mCallSessionList_.size(); i++)
            {
                CallSession call = mCallSessionList_.get(i);

                if(call.getCallSeq() != ring.session) {
                    continue;
                }

                // media 0 is ordinary alerting, reported as onCallAlerting; any other value is
                // early media, reported as onStopCallAlerting. Listeners get the previous state
                // because the entry is updated after the notification.
                if(ring.media == 0) {
                    onCallStateChanged(ring.session, VoIPConstant.CALL_STATE_ALERTING, call.getCallState(), 0, "", -1);
                    call.setCallState(VoIPConstant.CALL_STATE_ALERTING);
                } else {
                    onCallStateChanged(ring.session, VoIPConstant.CALL_STATE_EARLY_MEDIA, call.getCallState(), 0, "", -1);
                    call.setCallState(VoIPConstant.CALL_STATE_EARLY_MEDIA);
                }
                break;
            }
            mCallSessionLock_.unlock();

            ret = true;
        }
        return ret;
    }

    //处理双方应答信令的接收
    private boolean onRecvSignalingMsg_Answer(String msg)
    {
        boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ANSWER.ordinal()]);
        if(index < 0) {
            return ret;
        }
        VoIPMsgAnswer answer = JSONObject.parseObject(msg,VoIPMsgAnswer.class);

        // Same TV mapping of SIP types as in the invite handler; the mapped type is passed to
        // onCallAnswered or onCallReBuildResult.
        int callType = answer.callType;
		if(20 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 0;//TV端sip呼叫转为普通呼叫
		}
		else if(21 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 1;//TV端sip呼叫转为普通呼叫
		}
        logger_.d("OnRecvSignalingMsg_Answer,type=" + answer.type + ",session:" + answer.session + ",from=" + answer.from
                + ",display=" + answer.display + ",to=" + answer.to + ",callType=" + callType);

        if(answer.session >= MaxSessionNumber_) {
            return ret;
        }
        {
            mCallSessionLock_.lock();
            for (int i=0; i<mCallSessionList_.size(); i++)
            {
                CallSession call = mCallSessionList_.get(i);
                if(call.getCallSeq() == answer.session) {
                	// A session in the middle of a switch, SWITCH_CALLOUT or SWITCH_RECEIVE,
                	// reports SWITCH_RESULT, which listeners see as onCallReBuildResult with the
                	// new type; any other state reports onCallAnswered. The stored state becomes
                	// ANSWERED in both cases.
                	int nextState = VoIPConstant.CALL_STATE_ANSWERED;
                    
                	if(VoIPConstant.CALL_STATE_SWITCH_CALLOUT == call.getCallState() 
                	|| VoIPConstant.CALL_STATE_SWITCH_RECEIVE == call.getCallState()) {
                		nextState = VoIPConstant.CALL_STATE_SWITCH_RESULT;
                	}
                    onCallStateChanged(answer.session, nextState, call.getCallState(), 0, "", callType);
                    
                    call.setCallState(VoIPConstant.CALL_STATE_ANSWERED);
                    
                    break;
                }
            }
            mCallSessionLock_.unlock();

        }
        ret = true;
        return ret;
    }
    //处理得到通话信息的接收
    private boolean onRecvSignalingMsg_GetCallSession(String msg)
    {
        boolean ret = false;
        // Only confirms the type name; the message changes nothing.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_GETCALLSESSION.ordinal()]);
        if(index < 0) {
            return ret;
        }

        ret = true;
        return ret;
    }
    //接收重新呼出信令的处理
    private boolean onRecvSignalingMsg_Reinvite(String msg)
    {
    	boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_REINVITE.ordinal()]);
        // A reinvite is the remote side asking to change the media of an existing call; it needs
        // both the type name and "session".
        int index1 = msg.indexOf("session");
        if(index < 0 || index1<0) {
            return ret;
        }

        VoIPMsgInvite invite = JSONObject.parseObject(msg,VoIPMsgInvite.class);
        int callType = invite.callType;
		if(20 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 0;//TV端sip呼叫转为普通呼叫
		}
		else if(21 == callType && VoIPConstant.DEVICE_TYPE_TV) {
			callType = 1;//TV端sip呼叫转为普通呼叫
		}
        logger_.d("onRecvSignalingMsg_Reinvite,type=" + invite.type + ",session:" + invite.session + ",from=" + invite.from
            + ",display=" + invite.display + ",to=" + invite.to + ",callType=" + callType);

        // After the TV mapping, type 1 becomes SWITCH_RECEIVE, which listeners see as
        // onReceiveCallSwitch; any other type becomes SWITCH_RESULT and is reported as
        // onCallReBuildResult. Example: callType 21 on a TV maps to 1 and raises
        // onReceiveCallSwitch, while on other devices it stays 21 and raises
        // onCallReBuildResult(session, 21).
        int nextState = VoIPConstant.CALL_STATE_SWITCH_RESULT;
        if(1 == callType) {
        	nextState = VoIPConstant.CALL_STATE_SWITCH_RECEIVE;
        }

        mCallSessionLock_.lock();
        for (int i=0; i<mCallSessionList_.size(); i++)
        {
        	CallSession call = mCallSessionList_.get(i);
        	if(call.getCallSeq() == invite.session) {
        		onCallStateChanged(invite.session, nextState, call.getCallState(), 0, "", callType);
                
                call.setCallState(nextState);
        		
        		break;
        	}
        }
        mCallSessionLock_.unlock();

        ret = true;
        return ret;
    }
    //处理挂断信令的接收
    private boolean onRecvSignalingMsg_Hangup(String msg)
    {
        boolean ret = false;
        logger_.d("OnRecvSignalingMsg_Hangup,MSG:"+msg);
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_HANGUP.ordinal()]);
        if(index < 0) {
            return ret;
        }

        int index1 = msg.indexOf("session");
        if(index1<0) {
        	return ret;
        }

        VoIPMsgHangup hangup = JSONObject.parseObject(msg,VoIPMsgHangup.class);
        logger_.d("OnRecvSignalingMsg_Hangup,type=" + hangup.type + ",session:" + hangup.session + ",rsult=" + hangup.result + ",reason=" + hangup.reason);
        
        // Sessions of 10 or more are dropped before logging or lookup; otherwise the result is
        // true whether or not an entry matches.
        if(hangup.session >= MaxSessionNumber_) {
            return ret;
        }
        {
            //onHangup
        	logger_.d("OnRecvSignalingMsg_Hangup,callOutType_=" + callOutType_ + ",CallForwarding" + CallForwarding) ;
        	
            mCallSessionLock_.lock();
            for (int i=0; i<mCallSessionList_.size(); i++)
            {
                CallSession call = mCallSessionList_.get(i);
                if(call.getCallSeq() != hangup.session) {
                	continue;
                }
                
                //开启呼叫转向时，480、404、408的情况需要通知上层，进行下一步的判断
                //其余情况为正常挂断
                if(callOutType_==1 && CallForwarding)
                {
                	// Only when the last outgoing call was type 1 and forwarding is on do reasons
                	// 480, 404 and 408 become VOIP_STATE_CALL_FORWARD; any other reason or type is
                	// a normal release. callOutType_ is engine-wide, so it reflects the last
                	// callOut and not necessarily this session. A release with a negative result
                	// also raises onMakeCallFailed.
                	if(hangup.reason.equals("480") || hangup.reason.equals("404") || hangup.reason.equals("408"))
                	{
                		onCallStateChanged(hangup.session, VoIPConstant.VOIP_STATE_CALL_FORWARD, call.getCallState(), hangup.result, hangup.reason, -1);
                	}
                	else
                	{
                		 onCallStateChanged(hangup.session, VoIPConstant.CALL_STATE_RELEASED, call.getCallState(), hangup.result, hangup.reason, -1);
                	}
                }
                else
                {
                	onCallStateChanged(hangup.session, VoIPConstant.CALL_STATE_RELEASED, call.getCallState(), hangup.result, hangup.reason, -1);
                }
                // The entry is removed in every case, a forward included, so later lookups of this
                // session number find nothing.
                call.setCallState(VoIPConstant.CALL_STATE_RELEASED);
                mCallSessionList_.remove(call);

                break;
            }
            mCallSessionLock_.unlock();

            ret = true;
        }
        return ret;
    }
    //处理挂断应答信令的接收
    private boolean onRecvSignalingMsg_HangupACK(String msg)
    {
    	boolean ret = false;
        logger_.d("OnRecvSignalingMsg_Hangup,MSG:"+msg);
        // Parses and range-checks the session but changes no state. Its type check looks for
        // "hangup", which is also a prefix of "hangupACK".
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_HANGUP.ordinal()]);
        if(index < 0) {
            return ret;
        }

        int index1 = msg.indexOf("session");
        if(index1<0) {
        	return ret;
        }

        VoIPMsgHangup hangup = JSONObject.parseObject(msg,VoIPMsgHangup.class);
        logger_.d("OnRecvSignalingMsg_HangupACK,type=" + hangup.type + ",session:" + hangup.session + ",rsult=" + hangup.result + ",reason=" + hangup.reason);


        if(hangup.session >= MaxSessionNumber_) {
            return ret;
        }
        {
            ret = true;
        }
        return ret;
    }
    //处理摄像头状态信令的接收
    private boolean onRecvSignalingMsg_CameraStatus(String msg)
    {
    	boolean ret = false;
    	logger_.d("onRecvSignalingMsg_CameraStatus,MSG:"+msg);
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_CAMERASTATUS.ordinal()]);
        if(index < 0) {
        	return ret;
        }

        int index1 = msg.indexOf("session");
        if(index1<0) {
        	return ret;
        }

        VoIPMsgCameraStatus cameraStatus = JSONObject.parseObject(msg,VoIPMsgCameraStatus.class);
        logger_.d("OnRecvSignalingMsg_CameraStatus,type=" + cameraStatus.type + ",session:" + cameraStatus.session + ",id=" + cameraStatus.id + ",status=" + cameraStatus.status);


        // Drops sessions of 10 or more, then stores the camera id and status on the matching entry
        // for getCamearaID and getCamearaStatus.
        if(cameraStatus.session >= MaxSessionNumber_) {
            return ret;
        }
        {
        	
            mCallSessionLock_.lock();
            
            for (int i=0; i<mCallSessionList_.size(); i++)
            {
            	CallSession call = mCallSessionList_.get(i);
            	
            	if(call.getCallSeq() != cameraStatus.session) {
            		continue;
            	}
            	
            	call.setCameraID(cameraStatus.id);
            	call.setCameraStatus(cameraStatus.status);
            	
            	break;
            }
            // The error callback fires for any non-zero status, even when no entry matches, and
            // runs while the session lock is held.
            if(voIPCameraStatusCallBack != null && cameraStatus.status != 0)
            {
            	voIPCameraStatusCallBack.onOpenCameraError();
            }
            mCallSessionLock_.unlock();
                        
            ret = true;
        }
    	
    	
        return ret;
    }
    //处理心跳信令的接收
    private boolean onRecvSignalingMsg_Heartbeat(String msg)
    {
        boolean ret = false;
        // Heartbeats only confirm their type name; nothing is updated.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_HEARTBEAT.ordinal()]);
        if(index < 0) {
            return ret;
        }

        return true;
    }

    //添加会议通知监听函数
    public int addConferenceStateListener(VoIPConferenceStateCallBack callback)
    {
        // No duplicate check, unlike addMessageListener: a listener added twice receives each
        // conference event twice, and one remove call drops only one copy.
        lockConfStateListener_.lock();
        conferenceStateListener_.add(callback);
        lockConfStateListener_.unlock();
        return 0;
    }
    //移除会议通知监听函数
    public int removeConferenceStateListener(VoIPConferenceStateCallBack callback)
    {
    	lockConfStateListener_.lock();
        conferenceStateListener_.remove(callback);
        lockConfStateListener_.unlock();
        return 0;
    }

    //处理接收到的文本信息
    private boolean onRecvSignalingMsg_Message(String msg)
    {
        boolean ret = false;
        // Text messages carry both plain content and conference events; the conference part is
        // read out of the content string.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_MESSAGE.ordinal()]);
        if(index < 0) {
            return ret;
        }

        VoIPMsgMessage message = JSONObject.parseObject(msg,VoIPMsgMessage.class);
        logger_.e("onRecvSignalingMsg_Message,type=" + message.type + ",session:" + message.session + ",from=" + message.from
                + ",display=" + message.display + ", to=" + message.to + ", content:" + message.content);

        if(message.session >= MaxSessionNumber_) {
            return ret;
        }

        // Every message in range is first passed whole to the message listeners, before any
        // conference parsing.
        for(VoIPMsgCallBack callback : voipEventListener_) {
            if(callback != null) {
                callback.onEventCallBack(message);
            }
        }

        // Conference handling happens only when the content contains "&accessCode="; the text
        // after its first occurrence, up to any second one, is taken as the conference id.
        // Example: "event=x&accessCode=8001" gives _confid "8001", while content ending in
        // "&accessCode=" with nothing after it is skipped.
        String[] _split = message.content.split("&accessCode=");
        if(_split.length > 1){
            String _confid = _split[1];

            // The conference-state lock is held from here through the info update and the whole
            // listener loop, and the session lock is taken inside it.
            lockConfStateListener_.lock();

            if(mVoIPConferenceInfoCallBack != null) {

        		// With an info listener: "meetclose" clears conferNum and the session's
        		// SSRC-to-channel map, so later SSRC messages rebuild it; kickout, mute and
        		// videoSwitch events change nothing here; any other content stores the id as
        		// conferNum and fetches meeting info again.
        		if(message.content.contains("meetclose")) {
    				conferNum = "";
    				logger_.d("zzztty meetclose conferNum:"+conferNum);

    				mCallSessionLock_.lock();
	    			for(int j=0; j < mCallSessionList_.size(); j++){
	    			    CallSession call = mCallSessionList_.get(j);
	    			    if(call.getCallSeq() == message.session) {
	    			        call.getSsrcKey().clear(); //会议关闭时,清掉所有的ssrc
	    			    }
	        		}
                    mCallSessionLock_.unlock();

    			}
        		else if(message.content.contains("event=kickout")
                        || message.content.contains("mute=")
                        || message.content.contains("event=videoSwitch"))
                {

                }
                else {
	                conferNum = _confid;
					logger_.d("zzztty meetclose 1 == conferNum:"+conferNum);
					mCallSessionLock_.lock();
		    		for(int j=0; j < mCallSessionList_.size(); j++){
		    			CallSession call = mCallSessionList_.get(j);
		    			if(call.getCallSeq() == message.session) {
		    				getMeetingInfo(call, message.session, mVoIPConferenceInfoCallBack);
	    					logger_.d("---->,MSG: update");
		    			}
		    		}
                    mCallSessionLock_.unlock();
    			}
        	}

        	// The listener dispatch runs whether or not an info listener is set. Checks go in
        	// order, so content containing both "meetclose" and "mute=" is reported only as
        	// closed.
        	for (int i=0; i < conferenceStateListener_.size(); i++) {
        	    VoIPConferenceStateCallBack callback = conferenceStateListener_.get(i);
        	    if(callback == null) {
        	    	continue;
        	    }

            	if(message.content.contains("meetclose")) {
                    callback.onConferenceClosed(_confid);
                    }
            	else if(message.content.contains("event=kickout")) {
                    // The kicked number is cut from the raw msg, not from content, between "tel="
                    // and "&confid=", and then has its appkey suffix removed. Example:
                    // "...tel=u1&confid=7..." gives "u1" before stripping.
                    int start = msg.indexOf("tel=") + 4;
                    int end = msg.indexOf("&confid=");
                    String kickOutPhone  = msg.substring(start, end);
                    String num = StringUtils.getStringWithOutAppKey(kickOutPhone);

                    callback.onConferenceKicked(_confid, num);
                    }
            	else if(message.content.contains("mute=")) {
                    // True only when the content contains "mute=1"; any other mute value is
                    // reported as false.
                    callback.onConferenceMuted(_confid, message.content.contains("mute=1") ? true : false);
                    }
            	else if(message.content.contains("event=videoSwitch")){
                    } else {
            	    // Content matching none of the known events is passed whole to
            	    // onConferenceUpdated; videoSwitch events are not reported at all.
            	    callback.onConferenceUpdated(message.content);
                    }
            }

            lockConfStateListener_.unlock();

            // True only when the access-code marker was found.
            ret = true;
            }

        return ret;
    }
    //处理连接服务器信令
    private boolean onRecvSignalingMsg_ServerConnect(String msg)
    {
        boolean ret = false;
        logger_.d("OnRecvSignalingMsg_ServerConnect,MSG:"+msg);
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_SERVER_CONNECT.ordinal()]);
        if(index < 0) {
            return ret;
        }

        VoipMsgServerConnect serverConnect = JSONObject.parseObject(msg,VoipMsgServerConnect.class);
        logger_.d("OnRecvSignalingMsg_ServerConnect,type=" + serverConnect.type + ",connect:" + serverConnect.result + ",reason=" + serverConnect.failedType);

        // Any non-zero result reports onDisConnected with failedType and clears the connection and
        // OTT login flags, so callOut refuses OTT calls until a new successful login.
        // bImsLoginSucceed_ is left as it was.
        if(serverConnect.result != 0) {
            if(serverConnectListener_ != null){
                for(VoIPServerConnectListener listener : serverConnectListener_){
                    listener.onDisConnected(serverConnect.failedType);
                }
            }

            bServerConnected_ = false;
            bOttLoginSucceed_ = false;
        } else {
            if(serverConnectListener_ != null){
                for(VoIPServerConnectListener listener : serverConnectListener_){
                    listener.onConnectSucceed();

                }

            }

            // A successful connect does not set the login flags; those wait for the login message.
            bServerConnected_ = true;
        }

        ret = true;
        return ret;
    }
    //处理视频ssrc
    private boolean onRecvSignalingMsg_SSRC(String msg)
    {
    	boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_SSRC.ordinal()]);
        if(index < 0) {
            return ret;
        }

        // There is no session range check here; the SSRC is stored only if an entry with this
        // session number exists.
        VoIPMsgSSRC ssrc = JSONObject.parseObject(msg,VoIPMsgSSRC.class);
        logger_.d("OnRecvSignalingMsg_SSRC,type=" + ssrc.type + ",session:" + ssrc.session + ",channel:" + ssrc.channel
                + ",ssrc=" + ssrc.ssrc);

        {
            mCallSessionLock_.lock();
            for (int i = 0; i < mCallSessionList_.size(); i++) {
                CallSession call = mCallSessionList_.get(i);
                if (call.getCallSeq() != ssrc.session) {
                    continue;
                }

                // The SSRC is stored per channel and also in the session's SSRC-to-channel map,
                // which getMemberVideoView reads to pick a conference member's remote view.
                call.setRemoteSSRC(ssrc.channel, ssrc.ssrc);
				logger_.d("OnRecvSignalingMsg_SSRC, set call ssrc, channel:"+ssrc.channel+",ssrc:"+ssrc.ssrc);
				//记录ssrc与通道的对应关系，用于刷新会议成员的surfaceview
                call.setSsrcKey(ssrc.ssrc, ssrc.channel);

                // With an info listener, members in status "3" that have no view yet but whose
                // SSRC is now mapped get a view, and the member list is sent again; this runs
                // under the session lock.
                if(mVoIPConferenceInfoCallBack != null) {
                        updateSurfaceView(call, ssrc.session, false, mVoIPConferenceInfoCallBack);
                }
                break;
            }
            mCallSessionLock_.unlock();

            ret = true;
        }
        return ret;
    }
    //处理接收到的csrc信令
    private boolean onRecvSignalingMsg_CSRC(String msg)
    {
    	boolean ret = false;
        // CSRC messages are parsed and logged only.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_CSRC.ordinal()]);
        if(index < 0) {
            return ret;
        }

        VoIPMsgCSRC csrc = JSONObject.parseObject(msg,VoIPMsgCSRC.class);
        logger_.d("OnRecvSignalingMsg_CSRC,type=" + csrc.type + ",channel:" + csrc.channel + ",csrc:" + csrc.csrc
                + ",added=" + csrc.added);

        ret = true;
        return ret;
    }
    //处理机顶盒登录信令
    private boolean onRecvAssistantMsg_Login(String msg)
    {
        boolean ret = false;
        // Reached through the "register" type. Success passes the set-top-box account, bound
        // number and home id from the message to the observer; failure passes the result and
        // reason.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_LOGIN.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

        VoIPAssistantMsgLogin assistantMsgLogin = JSONObject.parseObject(msg,VoIPAssistantMsgLogin.class);

        if(assistantMsgLogin.result == 0) {

            assistantMsgObserver_.onLoginServerSucceed(assistantMsgLogin.stb_account, assistantMsgLogin.stb_bind_telnumber, assistantMsgLogin.home_id);
        }
        else {

            assistantMsgObserver_.onLoginServerFailed(assistantMsgLogin.result, assistantMsgLogin.reason);
        }

        ret = true;
        return ret;
    }
    
    //处理获取密钥信令
    private boolean onRecvAssistantMsg_GetBindToken(String msg)
    {
        boolean ret = false;
        // On success the token goes to the observer together with this device's ANDROID_ID and the
        // stored sHomeId_, not values taken from the message.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_GETBINDTOKEN.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

        VoIPAssistantMsgGetBindToken assistantMsgGetKey = JSONObject.parseObject(msg,VoIPAssistantMsgGetBindToken.class);

        if(assistantMsgGetKey.result == 0) {
            assistantMsgObserver_.onReturnBindTokenSucceed(assistantMsgGetKey.bind_token, android_id_, sHomeId_);
        }
        else {
            assistantMsgObserver_.onReturnBindTokenFailed(assistantMsgGetKey.result, assistantMsgGetKey.reason);
        }

        ret = true;
        return ret;
    }

    //处理绑定其他用户信令
    private boolean onRecvAssistantMsg_BindSTDToken(String msg)
    {
        boolean ret = false;
        // Reports the result of this device's own bind request as success or failure with result
        // and reason.
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_BINDSTDTOKEN.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

        VoIPAssistanMsgBindSTDToken assistantMsgBindStbPhone = JSONObject.parseObject(msg,VoIPAssistanMsgBindSTDToken.class);

        if(assistantMsgBindStbPhone.result == 0) {
            assistantMsgObserver_.onBindOtherUserSucceed();
        }
        else {
            assistantMsgObserver_.onBindOtherUserFailed(assistantMsgBindStbPhone.result, assistantMsgBindStbPhone.reason);
        }

        ret = true;
        return ret;
    }

    //处理绑定机顶盒信令
    private boolean onRecvAssistantMsg_RecvBindToken(String msg)
    {
        boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_RECVBINDTOKEN.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

        VoIPAssistantMsgRecvToken assistantMsgRecvKey = JSONObject.parseObject(msg,VoIPAssistantMsgRecvToken.class);
        // error is 0 here, so every bind message is accepted: the home id is stored, the observer
        // is told, and a response with 0 and an empty reason is sent back through the assistant
        // interface.
        int error = 0;
        String sErrorReason = "";
        if(error == 0) {
			sHomeId_ = assistantMsgRecvKey.home_id;
            assistantMsgObserver_.onRecvBindInfoFromServer(assistantMsgRecvKey.home_id, assistantMsgRecvKey.userinfo_user);
        }

        nativeAssistantInterface_.SendBindStbResponse(error, sErrorReason);

        ret = true;
        return ret;
    }

    //处理接收到的unBindStb信令
    private boolean onRecvAssistantMsg_RecvUnBindToken(String msg)
    {
        boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_RECVUNBINDTOKEN.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

        // bRegister2Assistant true means this device registered as the set-top box: the home id is
        // cleared and the body is read as a box-side unbind notice. Otherwise the body is the
        // response to this device's own unbind request.
        if(bRegister2Assistant) {//act as stb
    		sHomeId_ = "";
    		VoIPAssistantMsgRecvUnBindToken2Stb assistantMsgUnbindKey = JSONObject.parseObject(msg,VoIPAssistantMsgRecvUnBindToken2Stb.class);
    		assistantMsgObserver_.onUnBindMsgFromStbServer(assistantMsgUnbindKey.userinfo_user);
    	}
        else {//act as mobile
	        VoIPAssistantMsgRecvUnBindToken assistantMsgUnbindKey = JSONObject.parseObject(msg,VoIPAssistantMsgRecvUnBindToken.class);
	
	        if(assistantMsgUnbindKey.result == 0) {
	            assistantMsgObserver_.onUnBindOtherUserSucceed();
	        }
	        else {
	            assistantMsgObserver_.onUnBindOtherUserFailed(assistantMsgUnbindKey.result, assistantMsgUnbindKey.reason);
	        }
        }

        ret = true;
        return ret;
    }

    //处理接收到的send_key信令
    private boolean onRecvAssistantMsg_RecvSendKeyValue(String msg)
    {
        boolean ret = false;
        int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_ASSISTANT_RECVSENDKEYVALUE.ordinal()]);
        if(index < 0 || assistantMsgObserver_ == null) {
            return ret;
        }

    	// Box side: key_value "Call" is a call request carrying callee and call type, and any
    	// other value is a control key. Mobile side: the message is the result of an earlier send
    	// and is reported as success or failure.
    	if(bRegister2Assistant) {
    		VoIPAssistantMsgRecvSendKeyRequest assistantMsgKeyNum = JSONObject.parseObject(msg,VoIPAssistantMsgRecvSendKeyRequest.class);
            if(assistantMsgKeyNum.key_value.equals("Call")) {
            	assistantMsgObserver_.onRecvCallMsgFromStbServer(assistantMsgKeyNum.callee, assistantMsgKeyNum.callType);
            }
            else {
            	assistantMsgObserver_.onRecvControlMsgFromStbServer(assistantMsgKeyNum.key_value);
            }
    	}
    	else {
    		VoIPAssistantMsgRecvSendKeyResponse assistantMsgKeyNum = JSONObject.parseObject(msg,VoIPAssistantMsgRecvSendKeyResponse.class);

            if(assistantMsgKeyNum.result == 0) {
                assistantMsgObserver_.onSendConrtrolOrCallMsgResponseFromStbServerSuccessd();
            }
            else {
                assistantMsgObserver_.onSendConrtrolOrCallMsgResponseFromStbServerFailed(assistantMsgKeyNum.result, assistantMsgKeyNum.reason);
            }
    	}

        ret = true;
        return ret;
    }

    //处理直播信令
    private boolean onRecvSignalingMsg_Live(String msg)
    {
		boolean ret = false;
		int index = msg.indexOf(MsgTypeString_[MSGTYPE.MSGTYPE_LIVE.ordinal()]);
		if(index < 0 || voIPLiveStatusListener == null) {
			return ret;
		}

		VoIPMsgLive liveMsg = JSONObject.parseObject(msg, VoIPMsgLive.class);

		// Only bodies whose own type is "live" are reported: action "disconnect" gives
		// onLiveDisconnect, and any other action gives onLiveSignalLevel. Other bodies still
		// return true.
		if("live".equals(liveMsg.type)){
			if("disconnect".equals(liveMsg.action)){
				voIPLiveStatusListener.onLiveDisconnect(liveMsg.result, liveMsg.reason);
			}else{
				voIPLiveStatusListener.onLiveSignalLevel(liveMsg.result, liveMsg.reason);
			}
		}

		ret = true;
		return ret;
    }
    //实现了CallBack的接口函数onSignalingMsg，在该函数中，不同的信令调用不同的函数来分别处理
    @Override
    public void onSignalingMsg(String msg)
    {
        // Entry point for all native signaling and assistant messages; it runs on the thread that
        // native uses for the callback.
        logger_.d("OnSignalingMsg,"+msg);        
        // Only the "type" field picks the handler, and each handler parses the whole message again
        // into its own class. A message without "type" gives null, which matches no name and is
        // logged as unknown.
        String msgType = JSONObject.parseObject(msg).getString("type");
        // Searches from the last name down; i ends at the index of the exact match, or at -1 if
        // nothing matches.
        int i = MsgTypeString_.length-1;
        for(i = MsgTypeString_.length-1; i>=0 && !MsgTypeString_[i].equals(msgType); i--){
        }
        if(i<0) {
        	logger_.e("OnSignalingMsg,can't find the right type of "+msg);
        	return;
        }
        
        // Relies on MSGTYPE and MsgTypeString_ having the same order.
        MSGTYPE type = MSGTYPE.values()[i];
        switch (type) {
        case MSGTYPE_LOGIN:
           OnRecvSignalingMsg_Login(msg);
          break;
        case MSGTYPE_LOGOUT:
          OnRecvSignalingMsg_Logout(msg);
          break;

        case MSGTYPE_INVITE:
          onRecvSignalingMsg_Invite(msg);
          break;

        case MSGTYPE_RING:
          onRecvSignalingMsg_Ring(msg);
          break;

        case MSGTYPE_ANSWER:
          onRecvSignalingMsg_Answer(msg);
          break;

        case MSGTYPE_GETCALLSESSION:
          onRecvSignalingMsg_GetCallSession(msg);
          break;

        case MSGTYPE_REINVITE:
          onRecvSignalingMsg_Reinvite(msg);
          break;

        case MSGTYPE_HANGUP:
          onRecvSignalingMsg_Hangup(msg);
          break;
        case MSGTYPE_HANGUPACK:
          onRecvSignalingMsg_HangupACK(msg);
          break;
        case MSGTYPE_HEARTBEAT:
          onRecvSignalingMsg_Heartbeat(msg);
          break;
        case MSGTYPE_SERVER_CONNECT:
            onRecvSignalingMsg_ServerConnect(msg);
            break;
        case MSGTYPE_MESSAGE:
            onRecvSignalingMsg_Message(msg);
            break;
        case MSGTYPE_SSRC:
            onRecvSignalingMsg_SSRC(msg);
            break;
        case MSGTYPE_CSRC:
            onRecvSignalingMsg_CSRC(msg);
            break;
        case MSGTYPE_ASSISTANT_LOGIN:
            onRecvAssistantMsg_Login(msg);
            break;
        case MSGTYPE_ASSISTANT_GETBINDTOKEN:
            onRecvAssistantMsg_GetBindToken(msg);
            break;
        case MSGTYPE_ASSISTANT_BINDSTDTOKEN:
            onRecvAssistantMsg_BindSTDToken(msg);
            break;
        case MSGTYPE_ASSISTANT_RECVBINDTOKEN:
            onRecvAssistantMsg_RecvBindToken(msg);
            break;
        case MSGTYPE_ASSISTANT_RECVUNBINDTOKEN:
            onRecvAssistantMsg_RecvUnBindToken(msg);
            break;
        case MSGTYPE_ASSISTANT_RECVSENDKEYVALUE:
            onRecvAssistantMsg_RecvSendKeyValue(msg);
            break;
		case MSGTYPE_LIVE:
			onRecvSignalingMsg_Live(msg);
			break;
		case MSGTYPE_CAMERASTATUS:
			onRecvSignalingMsg_CameraStatus(msg);
			break;
		case MSGTYPE_CALL_FORWARD:
			onRecvSignalingMsg_CallForward(msg);
			break;
        default:
          break;
        }
    }
    
    
    
	private void SendTelephoneEvent(int session,int eventCode)
	{
	}
    
    
    /***************************************************************************************/
    //mute input
    public void setInputMute(int session, boolean enable){
        // Mutes only the matching session; the native result is logged, and the session's flag is
        // set whatever native returned.
        if(Init_ && nativeEngineinterface_ != null) {
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		
        		if(call.getCallSeq() != session) {
        			continue;
        		}
        		
        		int ret = nativeEngineinterface_.SetInputMute(call.getCallSeq(), enable);
        		logger_.d("SetInputMute, session:" + call.getCallSeq() + ",enable:" + enable + ",ret:" + ret);
        		
        		call.setInputMute(enable);
        		
        		break;
        	}
        	mCallSessionLock_.unlock();
        }
        else {
        	logger_.e("setInputMute, not inited");
        }
    }

    /**
     * Applies to every session that is not RELEASED; entries left by pickup's helper hangup count
     * as live here.
     */
    public void setInputMute(boolean enable){
        if(Init_ && nativeEngineinterface_ != null) {
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		if( call.getCallState() == VoIPConstant.CALL_STATE_RELEASED) {
        			continue;
        		}
        		int ret = nativeEngineinterface_.SetInputMute(call.getCallSeq(), enable);
        		logger_.d("SetInputMute, session:" + call.getCallSeq() + ",enable:" + enable + "ret:" + ret);
        		call.setInputMute(enable);
        	}

        	mCallSessionLock_.unlock();
        }
        else {
        	logger_.e("setInputMute, not inited");
        }
    }

    //mute output
    public void setOutputMute(int session, boolean enable) {
        // Matching-session variant; as with input mute, the stored flag follows the request and
        // not the native result.
        if(Init_ && nativeEngineinterface_ != null) {
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);

        		if(call.getCallSeq() != session) {
        			continue;

        		}

        		int ret = nativeEngineinterface_.SetOutputMute(session, enable);
        		logger_.d("SetOutputMute, session:" + session + ",enable:" + enable + "ret:" + ret);
        		call.setOutputMute(enable);

        		break;
        	}
        	mCallSessionLock_.unlock();

        }
        else {
        	logger_.e("setOutputMute, not inited");
        }
    }
  //mute output
    public void setOutputMute(boolean enable) {
        // All sessions that are not RELEASED are switched in one pass under the lock.
        if(Init_ && nativeEngineinterface_ != null) {
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		if( call.getCallState() == VoIPConstant.CALL_STATE_RELEASED) {
        			continue;

        		}

        		int ret = nativeEngineinterface_.SetOutputMute(call.getCallSeq(), enable);
        		logger_.d("SetOutputMute, session:" + call.getCallSeq() + ",enable:" + enable + "ret:" + ret);
        		call.setOutputMute(enable);
        	}

        	mCallSessionLock_.unlock();
        }
        else {
        	logger_.e("setOutputMute, not inited");
        }
    }

	public int SetVoiceChangeStatus(boolean enable, int mode) {
		int ret = -1;
		if (Init_ && nativeEngineinterface_ != null) {
			// mode must be 0 to 3; outside that, -2 is returned without calling native. Example:
			// mode 4 returns -2 and mode 3 goes to native.
			if (mode < 0 || mode > 3){
				logger_.e("SetVoiceChangeStatus, mode param is invalid!");
				ret = -2;
			} else {
				ret = nativeEngineinterface_.SetVoiceChangeStatus(enable, mode);
			}
		} else {
			logger_.e("SetVoiceChangeStatus, not inited");
		}
		return ret;
	}

	/*****************************************************************************************/
	//camera setting

	public void setCamResolutionType(CamResolutionType type) {
		// Only stores the type in this object; nothing is sent to native, unlike
		// setCameraResolutionDefaultType.
		camResolutionType_ = type;

		logger_.i("setCamResolutionType:" + type);

	}

    public CamResolutionType getResolutionType() {
    	return camResolutionType_;
    }

    public boolean frontCameraIsSet() {
    	return useFrontCamera_;
    }

    public boolean hasMultipleCameras() {
    		// Asks the platform camera API directly rather than using the cached cameraNum.
    		return (Camera.getNumberOfCameras() > 1 ? true : false);
    }

    private void setDefaultCamera() {
    	useFrontCamera_ = true;
    }

    /**
     * Builds a status text from the last rates and sizes reported by the codec callbacks. Bitrates
     * are divided by 1024 with integer division, and loss is always shown as 0. Example: inKbps_
     * 2048 shows as 2, and 1000 shows as 0.
     */
    public String sendReceiveState() {
    	int packetLoss = 0;
    	return "fps in/out: " + inFps_ + "/" + outFps_ + "\nkBps in/out: " + inKbps_ / 1024 + "/ "
    			+ outKbps_ / 1024 + "\nresolution: " + inWidth_ + "x" + inHeight_ + "\nloss: " + packetLoss + "%";
    }
    
    /**
     * Last values from whichever session and channel reported most recently; every callback
     * overwrites them.
     */
    private int inFps_ = 0;
    private int inKbps_ = 0;
    private int inWidth_ = 0;
    private int inHeight_ = 0;
    private int outFps_ = 0;
    private int outKbps_ = 0;

    /**
     * Replaces any earlier observer, since only one is kept; DeregisterVideoCodecObserver clears
     * it.
     */
    public int RegisterVideoCodecObserver(VoIPCodecObserver observer)
    {
    	codec_observer_ = observer;
    	return 0;
    }

    public int DeregisterVideoCodecObserver()
    {
    	codec_observer_ = null;
    	return 0;
    }

    @Override
    public void incomingRate(int session, int channel, int framerate, int bitrate)
    {
    	// Updates the engine-wide display values and forwards to the observer without the lock,
    	// then records the rate on the matching session's channel under the lock.
    	inFps_ = framerate;
    	inKbps_ = bitrate;
    	if(codec_observer_ != null) {
    		codec_observer_.incomingRate(session, channel, framerate, bitrate);
    	}
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			call.updateVideoStaticstics(channel, framerate, bitrate);
    			break;
    		}
    	}
    	mCallSessionLock_.unlock();
    }

    @Override
    public void incomingCodecChanged(int session, int channel, int width, int height)
    {
    	// Same pattern for the received frame size: global copy, observer, then the matching
    	// session's channel.
    	inWidth_ = width;
    	inHeight_ = height;
    	logger_.i("incomingCodecChanged, size:" + width + "X" + height + " channel: " + channel);
    	if(codec_observer_ != null) {
    		codec_observer_.incomingCodecChanged(session, channel, width, height);
    	}
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			call.updateIncomingVideoSize(channel, width, height);
    			break;
    		}
    	}
    	mCallSessionLock_.unlock();
    }

    @Override
    public void sendKeyFrameTV(int session)
    {
    	// The session argument is ignored; the key frame is requested from the shared hardware
    	// encoder only when one has been installed.
    	if(videoEncoderHW264 != null) {
    		videoEncoderHW264.SendKeyFrame();
    	}
    }

    public static void setVideoEncoderHW264(VideoEncoderHW264 videoH264Object)
    {
    	// Replaces any previous encoder.
    	if(videoEncoderHW264 != null) {
    		videoEncoderHW264 = null;
    	}
    	videoEncoderHW264 = videoH264Object;
    }

    @Override
    public void requestNewKeyFrame(int session, int channel)
    {
    	// Forwarded only when an observer is set; nothing is stored.
    	if(codec_observer_ != null) {
    		codec_observer_.requestNewKeyFrame(session, channel);
    	}
    }

    @Override
    public void outgoingRate(int session, int channel, int framerate, int bitrate)
    {
    	// Outgoing rates update only the global display values and the observer, not the session
    	// statistics.
    	outFps_ = framerate;
    	outKbps_ = bitrate;
    	if(codec_observer_ != null) {
    		codec_observer_.outgoingRate(session, channel, framerate, bitrate);
    	}
    }

    @Override
    public void suspendChange(int session, int channel, int is_suspended)
    {
    	if(codec_observer_ != null) {
    		// Native passes an int: 1 becomes true, and any other value false.
    		codec_observer_.suspendChange(session, channel, 1 == is_suspended);
    	}
    }

    @Override
    public void outgoingCodecChanged(int session, int channel, int width, int height)
    {
    	logger_.i("outgoingCodecChanged, size:" + width + "X" + height);
    	if(codec_observer_ != null) {
    		codec_observer_.outgoingCodecChanged(session, channel, width, height);
    	}
    }

    @Override
    public void onAudioStatistics(int session, int fractionLost, int cumulativeLost, int extendedMax, int jitterSamples,
    		int rttMs, int bytesSent, int packetsSent, int bytesReceived, int packetsReceived,
    		int capture_start_ntp_time_ms_)
    {
    	// Feeds the audio numbers into the matching session, then reports one combined snapshot to
    	// the statistics callback. bytesSent in that snapshot is this update's raw audio value,
    	// while the other figures come from the session. For type 3 the session's current member
    	// list is reported too.
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() != session) {
    			continue;
    		}

    		call.updateAudioStaticstics(fractionLost, cumulativeLost, extendedMax, jitterSamples, rttMs, bytesSent,
    				packetsSent, bytesReceived, packetsReceived);
    		int audiolostrate = call.getAudioLostrate();
    		int videolostrate = call.getVideoLostrate();
    		if(mediaStaticsticCallBack_ != null) {
    			mediaStaticsticCallBack_.onUpdateStaticstic(call.getVideoRTTMS(), call.getAudioBitrate(), audiolostrate,
    					bytesSent, call.getAudioBytesRecved(), call.getVideoBitrate(), videolostrate,
    					call.getVideoFramerate(), call.getVideoBytesSent(), call.getVideoBytesRecved());
    			if(3 == call.getCallType()) {
    				mediaStaticsticCallBack_.onUpdateConferenceStaticstic(call.getCurrentMembers());
    			}
    		}

    		//每隔若干次打印一次统计信息
    		iAudioStaticsticsUpdateCount_++;
    		// The counter is shared across sessions; with iMediaStaticsticPrint 5, the 5th, 10th,
    		// 15th and later matched updates are logged in full.
    		if(iAudioStaticsticsUpdateCount_ % iMediaStaticsticPrint == 0) {
    			logger_.i("MediaStatics,audio rtt(ms):" + call.getAudioRTTMS() + ",lostpackets:"
    					+ call.getAudioLostpacktes() + ",lostrate:" + audiolostrate + ",jitter:"
    					+ call.getAudioJitterSamples() + ",bitrate:" + call.getAudioBitrate() + ",Sent:"
    					+ call.getAudioBytesSent() + ",recv:" + call.getAudioBytesRecved() + ",video, rtt(ms):"
    					+ call.getVideoRTTMS() + ",lostpackets:" + call.getVideoLostpackets() + ",lostrate:"
    					+ videolostrate + ",framerate:" + call.getVideoFramerate() + ",bitrate:"
    					+ call.getVideoBitrate() + ",Sent:" + call.getVideoBytesSent() + ",recv:"
    					+ call.getVideoBytesRecved());
    		}
    		break;
    	}
    	mCallSessionLock_.unlock();
    }

    @Override
    public void onVideoStatistics(int session, int channel, int fraction_lost, int cumulative_lost, int extended_max,
    		int jitter, int rtt_ms, int bytes_sent, int packets_sent, int bytes_received, int packets_received)
    {
    	// Video statistics are only stored on the matching session; they reach the callback
    	// through the next audio update.
    	mCallSessionLock_.lock();
    	for (int i=0; i<mCallSessionList_.size(); i++)
    	{
    		CallSession call = mCallSessionList_.get(i);
    		if(call.getCallSeq() == session) {
    			call.updateVideoStaticstics(channel, fraction_lost, cumulative_lost, extended_max, jitter, rtt_ms,
    					bytes_sent, packets_sent, bytes_received, packets_received);
    			break;
    		}
    	}
    	mCallSessionLock_.unlock();
    }

    //切换视频编码方式，先以非surface方式编码，再恢复为surface方式
    public int switchVideoEncodeMode()
    {
    	// Does not check Init_. It turns surface encoding off, applies the encoder parameters,
    	// rebinds the curSession preview while sending is paused, tells the observer, then turns
    	// surface encoding back on and applies the parameters again without another pause.
    	logger_.e("switchVideoEncodeMode");
    	VoIPConstant.HW264_ENCODE_SURFACE = false;
    	// Two device models matched by Build.MODEL get format 21; every other device gets 19.
    	if(Build.MODEL.equals("dolphin") || Build.MODEL.contains("iS-X3")) {
    		nativeEngineinterface_.SetAndroidHW264Param(21, 1, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
    	}
    	else {
    		nativeEngineinterface_.SetAndroidHW264Param(19, 1, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
    	}
    	// The preview is rebound between PauseVideoSend and ResumeVideoSend, while sending is
    	// stopped; getLocalCameraPreviewView returns null if curSession has no entry.
    	nativeEngineinterface_.PauseVideoSend(curSession);
    	nativeEngineinterface_.SetLocalCameraRendererWindow(curSession, getLocalCameraPreviewView(curSession));
    	nativeEngineinterface_.ResumeVideoSend(curSession);
    	if(codec_observer_ != null) {
    		codec_observer_.videoEncodeModeChanged(curSession, VoIPConstant.HW264_ENCODE_SURFACE);
    	}

    	// The flag is set back on before returning, so later calls see surface encoding enabled
    	// again.
    	VoIPConstant.HW264_ENCODE_SURFACE = true;
    	if(Build.MODEL.equals("dolphin") || Build.MODEL.contains("iS-X3")) {
    		nativeEngineinterface_.SetAndroidHW264Param(21, 1, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
    	}
    	else {
    		nativeEngineinterface_.SetAndroidHW264Param(19, 1, VoIPConstant.HW264_ENCODE_SURFACE, VoIPConstant.HW264_ENCODE_SEMIYUV);
    	}
    	return 0;
    }

    //切换摄像头
    public int switchCameraDevice(int session, int cameraIndex)
    {
    	// Return codes: -1 when not initialised or when only one camera exists, -2 when the camera
    	// is flagged unavailable, -3 for an index other than 0 or 1, and 0 otherwise; native
    	// results are not checked.
    	int ret = 0;
    	if(Init_ && nativeEngineinterface_ != null) {
    		logger_.d("----------->切换摄像头方法:" + cameraIndex + ",front:" + useFrontCamera_ + ",available:" + isCameraAvailable_);
    		if(!isCameraAvailable_) {
    			ret = -2;
    		}
    		else if(cameraIndex != 1 && cameraIndex != 0) {
    			ret = -3;
    		}
    		else {
    			logger_.e("switchCameraDevice,cameraIndex：" + cameraIndex);
    			int nums = Camera.getNumberOfCameras();
    			logger_.w("switchCameraDevice ,nums:" + nums);
    			if(nums == 1) {
    				ret = -1;
    			}
    			else {
    				// The front flag is flipped whatever index is passed. Sending is paused while
    				// native switches the device and the session gets a new local preview view,
    				// then resumed after the lock is released.
    				useFrontCamera_ = !useFrontCamera_;
    				nativeEngineinterface_.PauseVideoSend(session);
    				nativeEngineinterface_.SwitchCameraDevice(session, cameraIndex);

    				mCallSessionLock_.lock();
    				for (int i=0; i<mCallSessionList_.size(); i++)
    				{
    					CallSession call = mCallSessionList_.get(i);
    					if(call.getCallSeq() != session) {
    						continue;
    					}

    					SurfaceView sv = call.renewLocalPreviewSurfaceview();
    					logger_.i("switchCameraDevice, sv:" + sv.toString());
    					nativeEngineinterface_.SetLocalCameraRendererWindow(session, sv);
    					// With an info listener, the local member's conference entry is refreshed
    					// with the new preview view.
    					if(mVoIPConferenceInfoCallBack != null) {
    						updateSurfaceView(call, session, true, mVoIPConferenceInfoCallBack);
    					}
    					break;
    				}
    				mCallSessionLock_.unlock();

    				nativeEngineinterface_.ResumeVideoSend(session);
    			}
    		}
    	}
    	else {
    		logger_.e("switchCameraDevice, not inited");
    		ret = -1;
    	}
    	return ret;
    }

    public int switchToAudio(int session)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		logger_.i("switchToAudio-to setVisibility(View.GONE)");
    		// On native success the session is marked SWITCH_CALLOUT, so the later answer message
    		// reports SWITCH_RESULT instead of a fresh answer.
    		ret = nativeEngineinterface_.SwitchToAudio(session);
    		if(ret == 0) {
    			mCallSessionLock_.lock();
    			for (int i=0; i<mCallSessionList_.size(); i++)
    			{
    				CallSession call = mCallSessionList_.get(i);
    				if(call.getCallSeq() == session) {
    					call.setCallState(VoIPConstant.CALL_STATE_SWITCH_CALLOUT);
    					break;
    				}
    			}
    			mCallSessionLock_.unlock();
    		}
    		else {
    			logger_.e("failed to call native switchToAudio");
    		}
    	}
    	else {
    		logger_.e("switchToAudio, not inited");
    	}
    	return ret;
    }

    public int switchToVideo(int session)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		logger_.d("switchToVideo");
    		ret = nativeEngineinterface_.SwitchToVideo(session);
    		if(ret == 0) {
    			mCallSessionLock_.lock();
    			for (int i=0; i<mCallSessionList_.size(); i++)
    			{
    				CallSession call = mCallSessionList_.get(i);
    				if(call.getCallSeq() != session) {
    					continue;
    				}

    				// After native agrees to start the switch, the stored type becomes 1, existing
    				// views are rebound, and the state becomes SWITCH_CALLOUT for the same answer
    				// handling as switchToAudio.
    				call.changeSessionCallType(1);
    				if(call.getLocalPreviewSurfaceView() != null) {
    					nativeEngineinterface_.SetLocalCameraRendererWindow(session, call.getLocalPreviewSurfaceView());
    				}
    				if(call.getRemoteRenderSurfaceView(0) != null) {
    					nativeEngineinterface_.SetRendererWindow(session, 0, call.getRemoteRenderSurfaceView(0));
    				}
    				call.setCallState(VoIPConstant.CALL_STATE_SWITCH_CALLOUT);
    				break;
    			}
    			mCallSessionLock_.unlock();
    		}
    		else {
    			logger_.e("failed to call native Switch2Video");
    		}
    	}
    	else {
    		logger_.e("switchToVideo, not inited");
    	}
    	return ret;
    }

    public int refuseSwitchToVideo(int session)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		logger_.d("refuseSwitchToVideo");
    		// Returns 0 whenever initialised; the native result is only logged.
    		int nativeRet = nativeEngineinterface_.RefuseSwitchToVideo(session);
    		if(nativeRet != 0) {
    			logger_.e("failed to call native RefuseSwitchToVideo, session:" + session + ",ret:" + nativeRet);
    		}
    		else {
    			logger_.d("succeed to to call native RefuseSwitchToVideo, session:" + session);
    		}
    		ret = 0;
    	}
    	else {
    		logger_.e("switchToVideo, not inited");
    	}
    	return ret;
    }

    public int agreeSwitchToVideo(int session)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		logger_.d("agreeSwitchToVideo");
    		mCallSessionLock_.lock();
    		for (int i=0; i<mCallSessionList_.size(); i++)
    		{
    			CallSession call = mCallSessionList_.get(i);
    			if(call.getCallSeq() != session) {
    				continue;
    			}

    			// The Java side changes first: type 1, views rebound, state ANSWERED. Only then is
    			// native told to agree, and a native failure is only logged, so the return value
    			// is 0 whenever initialised.
    			call.changeSessionCallType(1);
    			if(call.getLocalPreviewSurfaceView() != null) {
    				nativeEngineinterface_.SetLocalCameraRendererWindow(session, call.getLocalPreviewSurfaceView());
    			}
    			if(call.getRemoteRenderSurfaceView(0) != null) {
    				nativeEngineinterface_.SetRendererWindow(session, 0, call.getRemoteRenderSurfaceView(0));
    			}
    			call.setCallState(VoIPConstant.CALL_STATE_ANSWERED);
    			break;
    		}
    		mCallSessionLock_.unlock();

    		int nativeRet = nativeEngineinterface_.AgreeSwitchToVideo(session);
    		if(nativeRet != 0) {
    			logger_.e("failed to call native AgreeSwitchToVideo,ret:" + nativeRet);
    		}
    		else {
    			logger_.d("succeed to call native AgreeSwitchToVideo");
    		}
    		ret = 0;
    	}
    	else {
    		logger_.e("agreeSwitchToVideo, not inited");
    	}
    	return ret;
    }

    //设置摄像头默认分辨率类型
    public int setCameraResolutionDefaultType(CamResolutionType defType, int callType)
    {
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	logger_.d("SetCameraResolutionDefaultType");
        	camResolutionType_ = defType;
            // Stores the type and sends its ordinal with the call type; for example
            // ResolutionTypeHigh is sent as 2.
            ret = nativeEngineinterface_.SetVideoResolutionDefaultType(defType.ordinal(), callType);
        }
        else {
        	logger_.e("setCameraResolutionDefaultType, not inited");
        }
        return ret;
    }
    //设置视频横竖
    public int setVideoRotationLandscape(boolean isLandscape)
    {
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null) {
        	// Returns the native result, or -1 when not initialised.
        	ret = nativeEngineinterface_.SetVideoRotationLandscape(isLandscape);
        }
        else {
        	logger_.e("setVideoRotationLandscape, not inited");
        }
    	return ret;
    }
    //发送DTMF
    public int sendDTMF(int session, int code)
    {
        int ret = -1;
        if(Init_ && nativeEngineinterface_ != null)
        {
            logger_.d("sendDTMF, session:" + session + ",code:" + code);
        	// The code is passed to native unchanged; -1 means not initialised.
        	ret = nativeEngineinterface_.SendDtmf(session, code);
        }
        else {
        	logger_.e("sendDTMF, not inited");
        }
        return ret;
    }


    //dispose
    public void dispose()
    {
    	// Removes the signaling and codec registrations, disposes and drops the native engine.
    	// Init_ is not reset, but the guarded public calls fail their null check afterwards. The
    	// methods near the end that call nativeEngineinterface_ without that check need init to
    	// run again first.
    	logger_.e("dispose");
    	if(nativeEngineinterface_ != null) 
    	{
    		nativeEngineinterface_.DeregisterSignalingObserver();
            nativeEngineinterface_.DeregisterVideoCodecObserver();
            nativeEngineinterface_.Dispose();
            nativeEngineinterface_ = null;
    	}
    	// The assistant handle only loses its observer and is kept for the next init.
    	if(nativeAssistantInterface_ != null) {
    		nativeAssistantInterface_.DeregisterSignalingMsgObserver();
		}
    }

    private String[] analysisIp(String remoteIp)
    {
	    // Splits on a single space or semicolon; for example "a b;c" gives ["a", "b", "c"].
	    return remoteIp.split(" |;");
    }


    //*************************************
    //trace
    private String getDebugDirectory() {
    	return Environment.getExternalStorageDirectory().toString() + "/";
    }
    
    private boolean createDebugDirectory() {
        File mediaengine_dir = new File(getDebugDirectory());
        // Creates the directory when missing; otherwise true only if the existing path is a
        // directory.
        return !mediaengine_dir.exists() ? mediaengine_dir.mkdir() : mediaengine_dir.isDirectory();
      }
    
	private String getDataDir() {
		String sdDir;
		// Empty string when external storage is not mounted, so callers can tell that case apart.
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED))
			sdDir = "";
		else
			sdDir = Environment.getExternalStorageDirectory()
					.getAbsolutePath();
		return sdDir;
	}
    
    public void setTrace(boolean enable) {

        if(enable) {  
        	String sdDir = getDataDir();
        	
        	if(!"".equals(sdDir)) 
        	{
        		String path = sdDir + File.separator + "trace.txt";
        	}
        }

    }

    public void setVoIPReceiveCallCallBack(VoIPInComingCallListener mCallBack){
    	logger_.d("set setVoIPReceiveCallCallBack");
    	// Replaces any earlier incoming-call listener; null switches incoming reports off.
    	mInComingCallListener_ = mCallBack;
    }
    public void registerVoIPCameraStatusCallBack(VoIPCameraStatusCallBack mCallBack){
    	logger_.d("set registerVoIPCameraStatusCallBack");
    	voIPCameraStatusCallBack = mCallBack;
    }
    public void unregisterVoIPCameraStatusCallBack(){
    	logger_.d("unregisterVoIPCameraStatusCallBack");
    	voIPCameraStatusCallBack = null;
    }
    public void addVoIPCallStateCallBack(VoIPCallStateCallBack mCallBack) {
    	
    	// Null is ignored, but duplicates are not, so the same listener can be added twice.
    	if(mCallBack != null) {
    		mCallBackList_.add(mCallBack);
    	}
    }
    
    public void removeCallStateListener(VoIPCallStateCallBack mCallBack) {
    	
    	if(mCallBack != null) {
    		mCallBackList_.remove(mCallBack);
    	}
    	
    }
    
   	public void addServerConnectListener(VoIPServerConnectListener mCallBack) {
   	    
   	    // Null is ignored; duplicates are allowed, as for call-state listeners.
   	    if(mCallBack != null) {
   	    	serverConnectListener_.add(mCallBack);
   	    }
   	    
   	    
   	}
   	
   	public void removeServerConnectListener(VoIPServerConnectListener mCallBack) {
   	    
   	    serverConnectListener_.remove(mCallBack);
   	    
   	    
   	}
     
    //会议室电话号码
	public void addConferenceInfoListener(String accountNum, int callType, VoIPConferenceInfoCallBack mCallBack) {

        // A null callback is ignored entirely. Otherwise the callback, account and call type are
        // stored, and one fetch for curSession starts at once; TV devices send an empty access
        // code and others the current conferNum. Unlike getMeetingInfo, this path does not skip
        // empty values.
        if(mCallBack != null) {

        	mVoIPConferenceInfoCallBack = mCallBack;
        	this.accountPhone = accountNum;
            this.callType_ = callType;
            
        	mCallSessionLock_.lock();
        	for (int i=0; i<mCallSessionList_.size(); i++)
        	{
        		CallSession call = mCallSessionList_.get(i);
        		if(call.getCallSeq() == curSession) {
        			logger_.d("zzztty addConferenceInfoListener conferNum :"+conferNum);
        			GetMeetingInfoTask task;
        			if(VoIPConstant.DEVICE_TYPE_TV){
        				task = new GetMeetingInfoTask(call, curSession, accountPhone, "", mCallBack);
        			}else{
            			task = new GetMeetingInfoTask(call, curSession, accountPhone, conferNum, mCallBack);
        			}
            		task.execute("");
        		}
        	}
        	mCallSessionLock_.unlock();
        }
	}

	/**
	 * Clears the listener and conference state and empties the current session's member list, so
	 * the next fetch finds a size difference and reports every member as changed.
	 */
	public void removeConferenceInfoListener() {
        mVoIPConferenceInfoCallBack = null;
        this.accountPhone = "";
        // Reset so that the lock state from the next fetch is reported again, unless the server
        // itself sends -1.
        lockState = -1;
        this.callType_ = 2;
        
        mCallSessionLock_.lock();
        for (int j=0; j<mCallSessionList_.size(); j++)
        {
        	CallSession call = mCallSessionList_.get(j);
        	
        	if(call.getCallSeq() == curSession) {
        		call.getCurrentMembers().clear();
        	}
        }
        mCallSessionLock_.unlock();
        
        
	}
	
	public void registerVoIPLiveStatusListener(VoIPLiveStatusListener listener){
		// Null is ignored here; unregisterVoIPLiveStatusListener is the way to clear it.
		if(listener != null){
			voIPLiveStatusListener = listener;
		}
	}
	
	public void unregisterVoIPLiveStatusListener(){
		voIPLiveStatusListener = null;
	}


    public void registerMediaStaitcsticCallback(VoIPMediaStaticsticCallBack mCallBack) {
    	// Only one statistics callback is kept; it is called from onAudioStatistics.
    	mediaStaticsticCallBack_ = mCallBack;
    }
    
    public void deregisterMediaStaitcsticCallback() {
    	mediaStaticsticCallBack_ = null;
    }
    
    
    //有来电时的处理函数
   private void handleInComingCall(int iSession, String strCaller, int type) {
       // Strips a trailing VoIPConfig.appkey from the caller before reporting. Example: with
       // appkey "k1", caller "u1k1" is reported as "u1"; an empty caller is passed on as it is.
       if (!TextUtils.isEmpty(strCaller) && strCaller.endsWith(VoIPConfig.appkey)){
           strCaller = strCaller.substring(0, strCaller.length() - VoIPConfig.appkey.length());
       }
       logger_.i(AccountSave.account + ", incoming:" + strCaller + ", type:" + type);

       if(mInComingCallListener_ != null) { //有来电
    	   
    	   mInComingCallListener_.onInComingCall(strCaller, type, iSession);
    	   
    }
  }

   
    //根据通话状态回调上层
    private void onCallStateChanged(int session, int state, int iLastState, int result, String strReason, int callType){
    	
    	// Turns a state change into listener callbacks. Every caller passes the new state and the
    	// entry's previous state, and then writes the new state itself.
    	logger_.d("onCallStateChanged, next state:"+ state + " current:"+iLastState + " ,session:" + session +",mCallBackList.size:"+ mCallBackList_.size());
    	

        //状态相关
    	for (VoIPCallStateCallBack back : mCallBackList_)
    	{
    		
    		if(back == null) {
    			continue;
    		}
    		
    		// Each listener gets one callback per state, except RELEASED with a negative result,
    		// which gives onMakeCallFailed followed by onCallReleased. Example: result -1 with
    		// reason "x" gives onMakeCallFailed(session, "x") and then onCallReleased(session).
    		switch (state) {
    		case VoIPConstant.CALL_STATE_ANSWERED: //接通
    			logger_.i("接通电话");
    			back.onCallAnswered(session, callType);
    			break;
    		
    		case VoIPConstant.CALL_STATE_RELEASED: //挂断

    			logger_.i("通话释放");
    			if(result<0){
    				back.onMakeCallFailed(session, strReason);
    			}
    			back.onCallReleased(session);
    			break;
    		case VoIPConstant.VOIP_STATE_CALL_FORWARD: //呼叫转向
    			back.onCallForward(session);
     			break;
    		case VoIPConstant.CALL_STATE_ALERTING:
    			
    			logger_.i("振铃");
    			back.onCallAlerting(session);

    			break;
    			
    		case VoIPConstant.CALL_STATE_EARLY_MEDIA:
    			logger_.i("播放服务器铃声");
    			// EARLY_MEDIA is reported through onStopCallAlerting rather than as a separate
    			// event.
    			back.onStopCallAlerting(session);
    			break;
    			
    		case VoIPConstant.CALL_STATE_MAKE_FAILED://通话失败 
    			logger_.i("通话失败, CALL_STATE_MAKE_FAILED, result:"+result);
    			back.onMakeCallFailed(session, strReason);

    			break;
    			
    		case VoIPConstant.CALL_STATE_PROCEEDING: //主叫呼出等待
    			logger_.i("主叫呼出等待");
    			back.onCallProceeding(session);
    			
    			break;
    		case VoIPConstant.CALL_STATE_SWITCH_RECEIVE:
    			logger_.i("收到音视频的切换，下一个需要是切换至0：音频，1，视频。calltype:"+callType);
    			// A receive-side switch is reported only when the new type is 1; any other type
    			// gives no callback.
    			if(1 == callType) {
        			back.onReceiveCallSwitch(session);
        		}
    			
    			break;
    		case VoIPConstant.CALL_STATE_SWITCH_RESULT: //切换的电话类型结果
    			logger_.i("切换的电话类型结果，CALL_STATE_SWITCH_RESULT："+result);
    			
    				// Reports the new type whatever result was passed.
    				back.onCallReBuildResult(session, callType);
    				
    			break;
    		default:
    			break;
    		
    		}
    	}
    }

    public int onExternalCaptureData(int session, int format, ByteBuffer data, int srcLen, int width, int height)
    {
    	// Frames supplied by the app are passed to native with their format and size; -1 means not
    	// initialised.
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		ret = nativeEngineinterface_.OnExternalCaptureData(session, format, data, srcLen, width, height);
    	}
    	else {
    		logger_.e("onExternalCaptureData, not inited");
    	}
    	return ret;
    }

    public int setFacialSpecialEffectsMode(int session, int mode)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		// Returns 0 whenever initialised; the native call has no return value here.
    		nativeEngineinterface_.SetFacialSpecialEffectsMode(session, mode);
    		ret = 0;
    	}
    	else {
    		logger_.e("setFacialSpecialEffectsMode, not inited");
    	}
    	return ret;
    }

    public int setFaceEnhanceParams(int session, boolean isStartSmoothFace, float degreeOfFaceSmooth)
    {
    	int ret = -1;
    	if(Init_ && nativeEngineinterface_ != null) {
    		// Same contract as the effects mode: 0 when initialised, -1 otherwise.
    		nativeEngineinterface_.SetFaceEnhanceParams(session, isStartSmoothFace, degreeOfFaceSmooth);
    		ret = 0;
    	}
    	else {
    		logger_.e("setFaceEnhanceParams, not inited");
    	}
    	return ret;
    }

    private int GetCameraInfomation()
    {
    	// Logs the facing of each camera and returns the count.
    	int nNum = Camera.getNumberOfCameras();
    	logger_.i("GetCameraInfomation, camera num:" + nNum);
    	for (int i=0; i<nNum; i++)
    	{
    		Camera.CameraInfo info = new Camera.CameraInfo();
    		Camera.getCameraInfo(i, info);
    		logger_.i("GetCameraInfomation, get camera info facing:" + info.facing + ",device:" + i);
    	}
    	return nNum;
    }

    //获取会议信息
    private void getMeetingInfo(CallSession callSession, int session, VoIPConferenceInfoCallBack callBack)
    {
    	// Skips the fetch while accountPhone or conferNum is empty; each call starts a separate
    	// task that reports to callBack.
    	logger_.e("getMeetingInfo, accountPhone " + accountPhone + " " + conferNum + " " + callType_);
    	if(!TextUtils.isEmpty(accountPhone) && !TextUtils.isEmpty(conferNum)) {
    		GetMeetingInfoTask task = new GetMeetingInfoTask(callSession, session, accountPhone, conferNum, callBack);
    		task.execute("");
    	}
    }

	public int SetAssistantServer(String strServer, int port) {
		int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null) {
			// -2 for a null server and -1 when not initialised; otherwise the native connect
			// result.
			if(strServer == null) {
				logger_.e("SetAssistantServer, params null");
				ret = -2;
			}
			else {
				logger_.i("SetAssistantServer.");
				ret = nativeAssistantInterface_.InitSdkAndConnect2Server(strServer, port);
				if(ret != 0) {
					logger_.e("SetAssistantServer, failed to InitSdkAndConnect2Server");
				}
			}
		}
		else {
			logger_.e("SetAssistantServer, not inited");
		}
		return ret;
	}

	// 注册到服务器
	public int RegisterUser2AssistantServer(String strAppkey, String strUser, String sBindTelNumber) {
		int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null) {

			// sAppkey_ is stored before the null check, so it is kept even when -2 is returned.
			sAppkey_ = strAppkey;
			
			if(strAppkey == null || strUser == null || sBindTelNumber == null) {
				logger_.e("RegisterUser2AssistantServer, params null");
				ret = -2;
			}
			else {
				// Sends the stored device identifiers with an empty field in the third position.
				ret = nativeAssistantInterface_.RegisterUser2Server(strAppkey,
                                        strUser, "", android_id_, lanMacAddress_, wifiMacAddress_,
                                        android_serial_, sBindTelNumber);
				if(ret != 0) {
					logger_.e("SetAssistantServer, failed to RegisterUser2Server");
				}
				// Set whatever the native result, so this device counts as the box from here on.
				bRegister2Assistant = true;//TV registe2server
			}
		}
		else {
			logger_.e("RegisterUser2AssistantServer, not inited");
		}
		return ret;
	}

	public int GetBindTokenFromAssistanServer() {
		int ret = -1;

		// No Init_ or null check; it needs init to have created the assistant handle. Build.SERIAL
		// is read again here instead of the stored android_serial_.
		ret = nativeAssistantInterface_.GetBindToken(sAppkey_,
				android_id_, lanMacAddress_, wifiMacAddress_, Build.SERIAL);
		if(ret != 0) {
			logger_.e("GetBindTokenFromAssistanServer, error:" + ret);
		}
		return ret;
	}

	public int BindStbToken(String sStbToken, String sHomeID) {
		int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null && nativeEngineinterface_ != null) {
			
			// The encrypted password comes from native at call time; -2 is returned if it or any
			// argument is null.
			String sPassword = nativeEngineinterface_.GetUserPasswordEncrypted();
			
			if(sPassword == null || sStbToken == null || sHomeID == null || sUserName_ == null) {
				logger_.e("BindStbToken, params null");
				ret = -2;
			}
			else {
				ret = nativeAssistantInterface_.BindStbToken(sUserName_, sPassword,
						sStbToken, sHomeID);
			}
		}
		else {
			logger_.e("BindStbToken, not inited");
		}
		return ret;
	}
	
	public int unBindStbToken(String sUserName) {
		int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null) {
			
			// Reads the password from nativeEngineinterface_, which this method's guard does not
			// check.
			String sPassword = nativeEngineinterface_.GetUserPasswordEncrypted();
			
			if(sPassword == null || sUserName == null || sUserName_ == null) {
				logger_.e("unBindStbToken, params null");
				ret = -2;
			}
			else {
				// Argument order follows the role: a box passes the given user first with an empty
				// password and itself second, while a mobile passes itself first and the given
				// user second.
				if(bRegister2Assistant) {
		        	ret = nativeAssistantInterface_.UnbindStbToken(sUserName, "", sUserName_, sPassword);
		        }
		        else {
		        	ret = nativeAssistantInterface_.UnbindStbToken(sUserName_, sPassword, sUserName, "");
		        }
			}
		}
		else {
			logger_.e("BindStbToken, not inited");
		}
		return ret;
	}
	
	public int sendControlMsg2StbServer(String keyValue, String stbId)	{
        int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null) {
			
			String sPassword = nativeEngineinterface_.GetUserPasswordEncrypted();
			
			if(sPassword == null || sUserName_ == null || keyValue == null || stbId == null) {
				logger_.e("sendControlMsg2StbServer, params null");
				ret = -2;
			}
			else {
		        // A control key is sent with call type -1 and an empty callee.
		        ret = nativeAssistantInterface_.SendKey2StbServer(stbId, sUserName_, sPassword, keyValue, -1, "");
			}
		}
		else {
			logger_.e("sendControlMsg2StbServer, not inited");
		}
        return ret;
    }
	
	public int sendCallMsg2StbServer(String calleeNum, int callType, String stbId)	{
        int ret = -1;
		if (Init_ && nativeAssistantInterface_ != null) {
			
			String sPassword = nativeEngineinterface_.GetUserPasswordEncrypted();
			
			if(sPassword == null || sUserName_ == null || stbId == null) {
				logger_.e("sendCallMsg2StbServer, params null");
				ret = -2;
			}
			else {
		        // A call request is the key "Call" with the call type and callee; the box side
		        // reads it back in onRecvAssistantMsg_RecvSendKeyValue.
		        ret = nativeAssistantInterface_.SendKey2StbServer(stbId, sUserName_, sPassword, "Call", callType, calleeNum);
			}
		}
		else {
			logger_.e("sendCallMsg2StbServer, not inited");
		}
        return ret;
    }
	
	public int RegisterAssistantObserver(VoIPAssistantObserver observer) {
		int ret = 0;
		if(assistantMsgObserver_ != null) {
			logger_.w("RegisterAssistantObserver, replace the old oberver!");
		}
		// Replaces any earlier observer; only a warning is logged.
		assistantMsgObserver_ = observer;
		return ret;
	}

	public int DeregisterAssistantObserver() {
		int ret = 0;
		if(assistantMsgObserver_ == null) {
			logger_.w("RegisterAssistantObserver, oberver already is null!");
		}
		// Always returns 0; clearing an already empty observer only logs a warning.
		assistantMsgObserver_ = null;
		return ret;
	}

	//20、21为sip呼叫类型
	private boolean checkIsImsType(int type)
	{
		// Only 20 and 21 count as SIP/IMS types.
		if(type == 20
		|| type == 21)
		{
			return true;
		}
		return false;
	}

	public int GetCallOutType(){
		int type = 0;
		// Maps SIP types for callers: 20 becomes 0, 21 becomes 1, and others are unchanged; for
		// example callOutType_ 8 returns 8.
		switch (callOutType_){
			case 20:
				type = 0;
				break;
			case 21:
				type = 1;
				break;
			default:
				type = callOutType_;
				break;
		}
		return type;
	}

	public int GetPickUpType(){
		int type = 0;
		// Same mapping as GetCallOutType, applied to the answered type.
		switch (pickUpType_){
			case 20:
				type = 0;
				break;
			case 21:
				type = 1;
				break;
			default:
				type = pickUpType_;
				break;
		}
		return type;
	}

	/**
	 * One HTTPS fetch of conference details. The URL is built in doInBackground and the JSON is
	 * read in onPostExecute, which builds MediaMember objects with views and notifies callBack.
	 * creatorSsrc and normalVideoSsrc carry state from one member to the next within one response,
	 * and isDataChange starts false for each task. As an inner class, it reads and writes the
	 * engine's lockState and callType_.
	 */
	private class GetMeetingInfoTask extends HttpGetTask{
		private static final String TAG = "GetMeetingInfoTask";
		/**
		 * normalVideoSsrc is rewritten by addSsrcToMap for every member and then given to that
		 * member; creatorSsrc keeps the creator's SSRC for members that follow in the same
		 * response.
		 */
		private String creatorSsrc = CREATOR_DEFAULT_SSRC;
		private String normalVideoSsrc = DEFAULT_SSRC;
		/**
		 * Set by compareMemberData when any member differs from the stored list; it decides
		 * whether the list is sent.
		 */
		private boolean isDataChange = false;

		private CallSession callSession;
		private int session;
		private String accountPhone;
		private String conferNum;
		private VoIPConferenceInfoCallBack callBack;

		/**
		 * Copies the session, number, account and access code at creation, so later changes to the
		 * engine's fields do not affect a running task.
		 */
		private GetMeetingInfoTask(CallSession callSession, int session,String accountPhone,String conferNum,VoIPConferenceInfoCallBack callBack){
	        this.callSession = callSession;
            this.session = session;
            this.accountPhone = accountPhone;
            this.callBack = callBack;
            this.conferNum = conferNum;
        }

		private String getUrl(){
			// Access code and member number (with appkey appended) are Base64 encoded without line
			// wrapping; the token is the engine's stored encrypted password, added as it is.
			String accessCodeEncode = Base64.encodeToString(conferNum.getBytes(), Base64.NO_WRAP);
			String memberEncode = Base64.encodeToString(StringUtils.getStringWithAppkey(accountPhone).getBytes(), Base64.NO_WRAP);

			String addressConfer = VoIPConfig.getAddressConfer();
			String s = "/conference/api/getMeetInfo.action?" + "member="
					+ memberEncode + "&accessCode=" + accessCodeEncode+"&token="+VoIPEngine.getInstance().getUserPasswordEncrypted();
			return "https://" + addressConfer + s;
		}
		@Override
		protected String doInBackground(String... params) {
			// Replaces the first argument, the empty string passed to execute, with the URL before
			// the parent performs the GET; at least one argument is needed.
			params[0]=getUrl();
			return super.doInBackground(params);
		}
		@Override
		protected void onPostExecute(String result) {

			// Runs on the thread that delivers the result; every outcome ends in exactly one path:
			// an error callback or the data callbacks.
			super.onPostExecute(result);

			// Null or empty body reports an error and nothing else.
			if (TextUtils.isEmpty(result)){
				callBack.onResponseError("会议详情获取失败，无返回值");
			}else{
				logger_.d("会场返回数据:" + result);
				try {
					org.json.JSONObject obj = new org.json.JSONObject(result);

					// Only code 0 is a success; any other code is reported with its number.
					int code = obj.getInt("code");
					if (code == 0){
						// The access code and creator arrive Base64 encoded and are decoded here;
						// this conferNum is local and does not change the engine's field.
						String conferNum = new String(Base64.decode(obj
								.optString("accessCode"), Base64.DEFAULT));
						String creator = new String(Base64.decode(obj
								.optString("creator"), Base64.DEFAULT));
						String conferName = obj.optString("subject");
						int isLock = obj.optInt("lock"); // 获取会议锁状态
						String startTime = obj.optString("startTime"); // 会议开始时间

						JSONArray membersArray = obj.getJSONArray("members");

						List<MediaMember> conferMemberList = new ArrayList<MediaMember>();

						// Each member is decoded, given an SSRC and a view, and compared with the
						// stored member at the same index, in server order.
						for (int i = 0; i < membersArray.length(); i++) {
							org.json.JSONObject memberObject = membersArray
									.getJSONObject(i);

							String status = memberObject.optString("status");
							int audio_mute = memberObject.optInt("mute");
							int cs_call = memberObject.optInt("cs_call");
							String video_ssrc = memberObject
									.optString("videossrc");
							String memberWithKeyPhone = new String(Base64
									.decode(memberObject.optString("phone"),
											Base64.DEFAULT));

							// add ssrc to map
							addSsrcToMap(memberWithKeyPhone, creator,
									video_ssrc);

							// The display name drops the appkey, while the full number is kept as
							// the last argument; the SSRC is whatever addSsrcToMap just chose.
							MediaMember member = new MediaMember(
									StringUtils
											.getStringWithOutAppKey(memberWithKeyPhone),
									status, audio_mute, cs_call, normalVideoSsrc,memberWithKeyPhone);
                            // The view is the local preview for a local marker, the mapped remote
                            // channel's view, or null.
                            member.setVideoView(getMemberVideoView(callSession,session,member));
                            // compare new data with older data
							compareMemberData(callSession,i,member,membersArray.length());

							conferMemberList.add(member);
						}

						// 会议锁状态变化时重新通知界面
						if (lockState != isLock) {
							//conferenceNumber, creator, subject, lock, type,startTime
							callBack.onResponseConferenceData(conferNum,creator,conferName,isLock,  callType_,startTime);
							// lockState lives in the engine, so the last reported lock survives
							// across tasks; the conference data callback fires only when the
							// fetched lock differs.
							lockState = isLock;
						}
						// 如果会议人员有变化，重新通知界面更新列表
						if (isDataChange || conferMemberList.isEmpty() ) {
							// The member list is sent when any member changed or when the list is
							// empty; the stored list is replaced either way.
							callBack.onResponseMemberList(conferMemberList);

						}
                        //记录成员信息
                        callSession.setCurrentMembers(conferMemberList);

					}else{
						callBack.onResponseError("error code: " + code);
					}
				} catch (JSONException e) {
					// A malformed body, including missing code or members, is reported as an error
					// and the stored list is left unchanged.
					e.printStackTrace();

					callBack.onResponseError("parser exception : " + e);
				}
			}
		}

		/**
		 * Cases, after stripping the appkey: a local user who is the creator gets the self-creator
		 * marker; a local user only gets SELF_SSRC; the creator gets the server SSRC converted
		 * from hex, or the remembered creatorSsrc when empty; anyone else gets the converted SSRC
		 * or DEFAULT_SSRC. Example: videossrc "0x1f" becomes "31".
		 */
		private void addSsrcToMap(String memberPhone,String creatorPhone,String memberSSRC){
			String member_phone = StringUtils.getStringWithOutAppKey(memberPhone);
			String creator_phone = StringUtils.getStringWithOutAppKey(creatorPhone);
			//如果本人在会议，设置SSRC默认值，防止动态协议包未达提前显示其他号码画面
            if(member_phone.equals(accountPhone)) {
				// The self-creator marker is stored in creatorSsrc too, so later members of this
				// response see it as the creator's SSRC.
				if (member_phone.equals(creator_phone)) { //本人是创建者
					creatorSsrc = SELF_CREATOR_SSRC;
					normalVideoSsrc = SELF_CREATOR_SSRC;
				}else{
					normalVideoSsrc = SELF_SSRC;
				}

			} else {
                if(member_phone.equals(creator_phone)) {

					if(TextUtils.isEmpty(memberSSRC))
					{
						normalVideoSsrc = creatorSsrc;
					}else{
						// The hex value, with any "0x" removed, is converted to a decimal string
						// before it is compared with keys in the session's SSRC map.
						normalVideoSsrc =  String.valueOf(Long.parseLong(memberSSRC.replace("0x", ""),16));//mediaserver下发的是16进制ssrc
						creatorSsrc = normalVideoSsrc;
					}

				} else {
					if(TextUtils.isEmpty(memberSSRC))
					{
						normalVideoSsrc = DEFAULT_SSRC;
					}else{
						String ssrc = String.valueOf(Long.parseLong(
								memberSSRC.replace("0x", ""),16));//mediaserver下发的是16进制ssrc
						normalVideoSsrc = ssrc;
					}

				}
			}
		}

		/**
		 * Marks member i changed (state 1) unless it matches the stored member at i in name,
		 * status, mute, CS flag, SSRC and view identity. A different list size marks a change at
		 * once without indexing, which avoids reading past the stored list.
		 */
		private void compareMemberData(CallSession callSession,int i, MediaMember member,int dataLength){
			//先比较member列表大小是否相同，防止下标越界
			if(callSession.getCurrentMembers().size() != dataLength) {
				isDataChange = true;
			}
			else if(callSession.getCurrentMembers().get(i).getUserName().equals(member.getUserName())
					&& callSession.getCurrentMembers().get(i).getCallStatus().equals(member.getCallStatus())
					&& (callSession.getCurrentMembers().get(i).getMute() == member.getMute()) //
					&& (callSession.getCurrentMembers().get(i).getCsStatus() == member.getCsStatus()) //
					&& callSession.getCurrentMembers().get(i).getSsrc().equals(member.getSsrc())
					&& ((callSession.getCurrentMembers().get(i).getVideoView() == null //参会人如果没有视频画面，而且以前也是没有视频画面数据没有变化；
					&& member.getVideoView() == null)
					|| (callSession.getCurrentMembers().get(i).getVideoView() != null //参会人有视频画面，且与以前是同一个画面；
					&& member.getVideoView() != null
					&& (callSession.getCurrentMembers().get(i).getVideoView() == member.getVideoView()))
					)
					){
				member.setChangeState(0);
			}else{
				logger_.d("---->compare: type " + callType_ + " current_status: " + callSession.getCurrentMembers().get(i).getCallStatus() + " member_status: " + member.getCallStatus()
						+ " cur_ssrc : " + callSession.getCurrentMembers().get(i).getSsrc()+ " member_ssrc: " + member.getSsrc());
				// For call type 3, a member in status "3" with the same status and mute, whose new
				// view is null or the same view, counts as unchanged even if its SSRC or CS flag
				// differs.
				if(callType_ == 3 && callSession.getCurrentMembers().get(i).getCallStatus().equals(member.getCallStatus())
						&& member.getCallStatus().equals("3")
						&& callSession.getCurrentMembers().get(i).getMute() == member.getMute()
						&& (member.getVideoView() == null || (callSession.getCurrentMembers().get(i).getVideoView() != null
								&& member.getVideoView() != null
								&& (callSession.getCurrentMembers().get(i).getVideoView() == member.getVideoView()))
						)){
					member.setChangeState(0);
				}else{
					isDataChange = true;
					member.setChangeState(1);
				}
			}
		}
	}

    //update video window
    private void updateSurfaceView(CallSession callSession, int iSession, boolean bIsSwitchCamera, VoIPConferenceInfoCallBack callBack){
        // Only members in status "3" can be updated: the local user when a camera switch triggered
        // the update, or any member without a view whose SSRC now has a channel in the map. Those
        // get a new view and state 1, all others state 0, and the list is sent only when at least
        // one changed.
        boolean isNeedCallBack = false;
        for(int index = 0; index < callSession.getCurrentMembers().size(); index ++){
            if(callSession.getCurrentMembers().get(index).getCallStatus().equals("3")) { //状态等于3才重新设置SurfaceView
                // use for update view when switch camera
                if(bIsSwitchCamera && callSession.getCurrentMembers().get(index).getUserName().equals(accountPhone) ||
                        (callSession.getCurrentMembers().get(index).getVideoView() == null
                        && callSession.getSsrcKey().containsKey(callSession.getCurrentMembers().get(index).getSsrc()))) {
                    callSession.getCurrentMembers().get(index).setVideoView(getMemberVideoView(callSession,iSession, callSession.getCurrentMembers().get(index)));
                    logger_.e("----> isNeedCallBack "+callSession.getCurrentMembers().get(index).getUserName());
                    isNeedCallBack = true;
                    callSession.getCurrentMembers().get(index).setChangeState(1);
                }else {
                    callSession.getCurrentMembers().get(index).setChangeState(0);
                }
            }else {
                callSession.getCurrentMembers().get(index).setChangeState(0);
            }
        }
        if(isNeedCallBack) {

            logger_.e("----> updateSurfaceView callback list");

            callBack.onResponseMemberList(callSession.getCurrentMembers());
        }
	}

    private SurfaceView getMemberVideoView(CallSession callSession, int iSession, MediaMember mediaMember){
        // Local markers get channel -1 and the local preview; a mapped SSRC gets its channel and
        // that channel's remote view; anything else returns null with the channel unchanged.
        SurfaceView sv = null;
        if(mediaMember.getSsrc().equals(SELF_SSRC) || mediaMember.getSsrc().equals(SELF_CREATOR_SSRC)) { //本端
            mediaMember.setChannel(-1);
            sv = getLocalCameraPreviewView(iSession);
        }
        else if(callSession.getSsrcKey().containsKey(mediaMember.getSsrc())) {//分配通道
            // The map value is cast to int and used as the render channel index.
            int iChannel = (int)callSession.getSsrcKey().get(mediaMember.getSsrc());
            mediaMember.setChannel(iChannel);
            sv = getRemoteRenderView(iSession, iChannel);
        }
        return sv;
    }

	/**
	 * Runs cat on the eth0 address file and joins the trimmed output lines; an IOException leaves
	 * the empty string, and the process is closed in finally on both paths.
	 */
	private static String getLanMac(){
		String macSerial = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/eth0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";

			while ((line = input.readLine()) != null) {
				macSerial += line.trim();
			}

			input.close();
			return macSerial;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pp != null) {
				closeProcess(pp);
			}
		}

		return macSerial;
	}

	/**
	 * Same as getLanMac but for the wlan0 address file.
	 */
	private static String getWifiMac(){
		String macSerial = "";
		Process pp = null;
		try {
			pp = Runtime.getRuntime().exec(
					"cat /sys/class/net/wlan0/address");
			InputStreamReader ir = new InputStreamReader(pp.getInputStream());
			LineNumberReader input = new LineNumberReader(ir);
			String line = "";

			while ((line = input.readLine()) != null) {
				macSerial += line.trim();
			}

			input.close();
			return macSerial;

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (pp != null) {
				closeProcess(pp);
			}
		}

		return macSerial;
	}

	/**
	 * Closes all three process streams, then destroys the process; destroy still runs if closing
	 * throws.
	 */
	private static void closeProcess(Process pp) {
		try {
			pp.getInputStream().close();
			pp.getOutputStream().close();
			pp.getErrorStream().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		pp.destroy();
	}

	/**
	 * No Init_ or null check: init calls it right after Create, and after dispose it needs a new
	 * init first.
	 */
	public int RefreshCameraInfo(int session) {
		cameraNum = nativeEngineinterface_.RefreshCameraInfo(session);
		return cameraNum;
	}
	/**
	 * Passed straight to native without an Init_ check, like the TV and render helpers below.
	 */
	public int PauseVideoRender(int session)
	{
		return nativeEngineinterface_.PauseVideoRender(session);
	}
	public int SetScreenRotationDegrees(int degrees)
	{
		return nativeEngineinterface_.SetScreenRotationDegrees(degrees);
	}
	public int ResumeVideoRender(int session, SurfaceView localSv, SurfaceView remoteSv)
	{
		return nativeEngineinterface_.ResumeVideoRender(session, localSv, remoteSv);
	}
	
	
	
	/**
	 * isOpenCamera is passed straight through as the native flag; the result is 0 whenever
	 * initialised, whatever native does.
	 */
	public int toggleLiveCamera(int session, boolean isOpenCamera){
		int nRet = -1;
		if(Init_ && nativeEngineinterface_ != null)
		{
			if(isOpenCamera){
				logger_.e("live open Camera");
				nativeEngineinterface_.CloseLiveCamera(session, true);
			}else{
				logger_.e("live close Camera");
				nativeEngineinterface_.CloseLiveCamera(session, false);
			}
			nRet = 0;
		}else{
			logger_.e("toggleLiveCamera, not inited");
		}
		return nRet;
	}
	
	public int StopTVLocalVideoAndInfoRemote(){
		return nativeEngineinterface_.StopTVLocalVideoAndInfoRemote();
	}
	
	public int StartTVLocalVideoAndInfoRemote(){
		return nativeEngineinterface_.StartTVLocalVideoAndInfoRemote();
	}

	/**
	 * Native trace lines arrive here after init registers this object; all levels are logged at
	 * info with their level number.
	 */
	@Override
	public void onPrint(int level, final String trace) {
		logger_.i("level:"+level + ",trace:"+trace);
	}
}
