/*
 * Constants shared across the SDK: integer codes for call states, init and login results,
 * conference and call types, H.264 encoder choice, trace levels, face effects, video resolutions
 * and voice modes, plus preference key names and parallel groups of numeric error codes and
 * Chinese error messages. Nested static classes group related codes so that each group keeps its
 * own number space. The five top-level fields before LOG_OUT are static but not final, so they act
 * as process-wide settings that any code can change at runtime. All other fields are compile-time
 * constants.
 */
package com.mobile.voip.sdk.constants;

public class VoIPConstant {

    /**
     * Defaults to false and is not final, so its value depends on whatever assignment runs before
     * it is read.
     */
    public static boolean DEVICE_TYPE_TV = false;
    /**
     * The two hardware-encode flags are independent booleans, so both can be true at the same time
     * unless the code that sets them prevents it.
     */
    public static boolean HW264_ENCODE_SURFACE = false;
	public static boolean HW264_ENCODE_SEMIYUV = false;
    /**
     * Not final, so the SDK version string can be replaced at runtime.
     */
    public static String VOIP_SDK_VERSION = "1.3.4.50-20180131";
    /**
     * Starts as an empty string and is not final, so readers see "" until some code assigns a
     * model name.
     */
    public static String VOIP_PHONE_MODEL = "";

	//加入LOGCAT日志 true:打印;false:不打印
	public static final boolean LOG_OUT = true;

	//来电状态
	public static final int CALL_STATE_RELEASED = 0;			//通话结束
	/**
	 * Call state codes are not contiguous; they run 0 to 6, then 12 to 18, then 22. A switch over
	 * them needs explicit cases rather than a range check.
	 */
	public static final int CALL_STATE_PROCEEDING = 1;		//通话建立中
	public static final int CALL_STATE_INCOMING = 2;			//收到来电
	public static final int CALL_STATE_ANSWERED = 3;			//接通会议
	public static final int CALL_STATE_MAKE_FAILED = 4;		//建立会话发送失败
	public static final int CALL_STATE_ALERTING = 5;			//收到180，振铃
	public static final int CALL_STATE_STOP_ALERTING = 6;
	public static final int CALL_STATE_EARLY_MEDIA	= 12; //收到183
	public static final int CALL_STATE_SWITCH_RECEIVE = 13;
	public static final int CALL_STATE_SWITCH_CALLOUT = 14;
	public static final int CALL_STATE_RECEIVE_CALL_SWITCH = 15; //在等待对端呼叫SWITCH事件通知到达
	public static final int CALL_STATE_MEDIAUPDATE_SEND = 16; //media update 发送情况
	public static final int CALL_STATE_SWITCH_RESULT = 17; //收到switch后，返回 200 ok、183或者180后，切换已经开始
	public static final int CALL_STATE_PREPARING = 18; // 保留状态
	/**
	 * Separate from CALL_STATE_RELEASED (0), so code that detects the end of a call may need to
	 * test both values.
	 */
	public static final int CALL_STATE_DISCONNECT_RELEASED = 22; //通话结束，callid释放
	
	/**
	 * Init, login and network result codes share the 51 to 58 band, well apart from the call state
	 * values.
	 */
	public static final int VOIP_INIT_FAIL = 51;
	public static final int VOIP_LOGIN_INVALID_USER = 52;
	public static final int VOIP_LOGIN_TIMEOUT = 55;      // 登录超时
    public static final int VOIP_NET_ERROR = 54;  //网络错误
    public static final int VOIP_LOGIN_INVALID_APPKY = 56; //appkey校验结果失败
    public static final int VOIP_GET_SERVER_CONFIG_ERROR = 57; //获取服务器配置出错

    public static final int  VOIP_STATE_CALL_FORWARD = 58; // 呼叫转移


    //会议创建类型
    public static final int CONFERENCE_TYPE_INSTANT = 1; //即时会议
    /**
     * The RESERVERATION spelling is part of the field name and must be kept as written wherever it
     * is referenced.
     */
    public static final int CONFERENCE_TYPE_RESERVERATION = 2; //预约会议
    public static final int CONFERENCE_TYPE_CALL = 3;

	//Sharepreference
	//voip接口host地址
	public static final String  SERVER_ADD= "serveradd";
	//VoIP 账号
	public static final String  ACCOUNT= "account";
	//VoIP 密码
	public static final String  PASSWORD= "password";
	/**
	 * Like the entries around it, this is the name of a stored entry, not its value.
	 */
	public static final String  ACCOUNTTOKEN= "accounttoken";
	//存储sdk版本类型
	public static final String  ACCOUNTTYPE= "accounttype";
	//存储appkey
	public static final String  APPKEY= "appkey";
	/**
	 * A reserved conference's start time is saved as five separate entries, one each for year,
	 * month, day, hour and minute, under these keys.
	 */
	public static final String  CONFERENCE_START_YEAR = "year";
	public static final String  CONFERENCE_START_MONTH = "month";
	public static final String  CONFERENCE_START_DAY = "day";
	public static final String  CONFERENCE_START_HOUR = "hour";
	public static final String  CONFERENCE_START_MINUTE = "minute";

	//HTTP错误的统一错误码
	public static final int ERROR_HTTP_REQUEST = 4000;

	//H264编码器类型
	public static class VideoCodecH264Type {
		/**
		 * Selector values for the H.264 encoder implementation, numbered from 0.
		 */
		public static final int kCodecH264_X264 = 0;
		public static final int kCodecH264_openH264 = 1;
		public static final int kCodecH264_HWAndroid = 2;
	}

	//日志级别
	public static class TraceLevel {
		/**
		 * Trace levels are single-bit flags that can be OR-ed together; for example kTraceWarning
		 * | kTraceError gives 2 | 4 = 6.
		 */
		public static final int kTraceNone = 0;
		public static final int kTraceStateInfo = 1;
		public static final int kTraceWarning = 2;
		public static final int kTraceError = 4;
		public static final int kTraceCritical = 8;
		public static final int kTraceApiCall = 16;
		public static final int kTraceModuleCall = 32;
		/**
		 * 255 sets the low eight bits, covering kTraceStateInfo through kTraceModuleCall (1 to
		 * 32), but not kTraceMemory (256) or any higher level.
		 */
		public static final int kTraceDefault = 255;
		public static final int kTraceMemory = 256;
		public static final int kTraceTimer = 512;
		public static final int kTraceStream = 1024;
		public static final int kTraceDebug = 2048;
		public static final int kTraceInfo = 4096;
		public static final int kTraceTerseInfo = 8192;
		/**
		 * 65535 sets all sixteen low bits, so it includes every level above, up to kTraceTerseInfo
		 * (8192).
		 */
		public static final int kTraceAll = 65535;
	}

	//会议呼叫类型
	public static class CallType {
		/**
		 * For codes 0 to 7 each audio/video pair differs only in the lowest bit: audio is even and
		 * video is odd.
		 */
		public static final int CALLTYPE_1V1_AUDIO = 0;
		public static final int CALLTYPE_1V1_VIDEO = 1;
        /**
         * The IMS variants 20 and 21 keep the same even-audio, odd-video pattern.
         */
        public static final int CALLTYPE_1V1_AUDIO_IMS = 20;
		public static final int CALLTYPE_1V1_VIDEO_IMS = 21;
		public static final int CALLTYPE_CONFERENCE_AUDIO = 2;
		public static final int CALLTYPE_CONFERENCE_VIDEO = 3;
		public static final int CALLTYPE_BROADCAST_HOST_AUDIO = 4;
		public static final int CALLTYPE_BROADCAST_HOST_VIDEO = 5;
		public static final int CALLTYPE_BROADCAST_ATTE_AUDIO = 6;
		public static final int CALLTYPE_BROADCAST_ATTE_VIDEO = 7;
		/**
		 * The live codes 8 and 9 split by role (host or viewer), not by audio or video.
		 */
		public static final int CALLTYPE_LIVE_HOSTER = 8;
		public static final int CALLTYPE_LIVE_VIEWER = 9;
    };

	public static class FacialEffect {
		/**
		 * -1 means no effect, so the real effects are numbered from 0.
		 */
		public static final int MODE_NONE = -1;
		public static final int MODE_GLASSES = 0;
		public static final int MODE_RABBIT = 1;
		public static final int MODE_MASK = 2;
	}

	public static class VideoResolutionType {
		/**
		 * Values rise with quality from Basic (0) to Super (3), so they can be compared
		 * numerically.
		 */
		public static final int Basic = 0;
		public static final int Standard = 1;
		public static final int High = 2;
		public static final int Super = 3;
	};

	public static class VoiceMode
	{
		/**
		 * Voice changer modes, where 0 leaves the voice unchanged.
		 */
		public static final int   NORMAL        = 0;      // 正常模式
		public static final int   MAN           = 1;      // 男声
		public static final int   WOMAN         = 2;      // 女声
		public static final int   CHILD         = 3;      // 儿童音
	}

    public static class ErrorCode {
        //generic error
        public static final int ERROR_INVITE_MEMBER_FAILED_DATA_UNAVAILABLE = 1;
        public static final int ERROR_KICK_MEMBER_FAILED_DATA_UNAVAILABLE = 1;
        //特殊的
        public static final int ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = 5;
        public static final int ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = 6;
        //定制的错误码
        public static final int ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = -1000;
        public static final int ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST = -1002;
        public static final int ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE = -1004;

        public static final int ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = -1000;
        public static final int ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = -1003;

        public static final int ERROR_CONRERENCE_CREATE_FAILED_PARAM_ERROR = -1000;
        public static final int ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL = -1001;

        public static final int ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR = -1005;//格式错误
        public static final int ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = -1006; //预约会议的开始时间早于系统当前时间

        /**
         * The -2000 band is for empty identifier or token arguments.
         */
        public static final int ERROR_ACCESS_CODE_EMPTY = -2001;
        public static final int ERROR_MEMBER_ID_EMPTY = -2002;
        public static final int ERROR_USER_ID_EMPTY = -2003;
        public static final int ERROR_CREATOR_ID_EMPTY = -2004;
        public static final int ERROR_TOKEN_EMPTY = -2005;

        /**
         * The -3000 band is for empty app key, stream, remark or nickname arguments.
         */
        public static final int ERROR_APPKEY_EMPTY = -3001;
        public static final int ERROR_STREAM_EMPTY = -3002;
        public static final int ERROR_REMARK_EMPTY = -3003;
        public static final int ERROR_NICK_EMPTY = -3004;

    };

    public static class ErrorDesc {

        //会议创建错误描述
        //特殊的
        public static final String ERROR_CONFERENCE_CREATE_DEFAULT_FAILED = "会议创建失败";
        /**
         * These messages pair with the ErrorCode entries of similar names, but the two classes are
         * not linked by value, so changing one does not change the other.
         */
        public static final String ERROR_CONFERENCE_CREATE_FAILED_CREATOR_EMPTY = "会议创建失败，没有创建者";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_SUBJECT_ERROR = "会议创建失败，会议主题出错";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_STARTIME_FORMAT_ERROR = "会议创建失败,会议开始的时间格式不对";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_RESERVATION_STARTIME_EARLY = "会议创建失败，预约的开始时间早于当前网络时间";
        public static final String ERROR_CONFERENCE_CREATE_FAILED_DATA_PARSE = "会议创建失败，字符串解析出错";

        /**
         * The numbers in brackets are part of the message text itself.
         */
        public static final String ERROR_CONFERENCE_CREATE_NOT_INIT = "会议创建失败,未初始化(-5)";
        public static final String ERROR_CONFERENCE_CREATE_NOT_CONNECTED = "会议创建失败,未连接成功(-3)";
        public static final String ERROR_CONFERENCE_CREATE_NONE_IDLE = "会议创建失败,非空闲状态(-2)";
        public static final String ERROR_CONFERENCE_CREATE_CALL_FAILED = "会议创建失败,接口调用失败";
        public static final String ERROR_CONRERENCE_CREATE_FAILED_NOFREE_CHANNEL = "无空闲接入号";


        //===================================================
        //邀请会议成员
        //定制的错误描述
        public static final String ERROR_INVITE_MEMBER_FAILED_DEFAULT = "邀请会议成员失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_PARAMS_UNAVAILABLE = "邀请会议成员失败，参数校检失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_CONFERENCE_NOT_EXIST = "邀请会议成员失败,指定的会议不存在 ";

        public static final String ERROR_INVITE_MEMBER_FAILED_OUTOF_RANGE = "邀请会议成员失败,会议成员人数达到最大值 ";
        public static final String ERROR_INVITE_MEMBER_FAILED_DOWNLOAD_FAILED = "邀请会议成员失败，下载失败";
        public static final String ERROR_INVITE_MEMBER_FAILED_NO_RESULT = "邀请会议成员失败，无返回值";
        /**
         * Both parse-failure messages, for invite and for kick, use the same text.
         */
        public static final String ERROR_INVITE_MEMBER_FAILED_DATA_PARSE = "解析出错";

        //剔除会议成员
        public static final String ERROR_KICK_MEMBER_FAILED_DEFAULT = "剔除会议成员失败";
        public static final String ERROR_KICK_MEMBER_FAILED_PARAMS_UNAVAILABLE = "剔除会议成员失败，参数校检失败";

        public static final String ERROR_KICK_MEMBER_FAILED_NO_PERMISSION = "剔除会议成员失败，只有会议创建者才有权限";

        public static final String ERROR_KICK_MEMBER_FAILED_DOWNLOAD_FAILED = "剔除会议成员失败，下载失败";
        public static final String ERROR_KICK_MEMBER_FAILED_NO_RESULT = "剔除会议成员失败，无返回值";
        public static final String ERROR_KICK_MEMBER_FAILED_DATA_PARSE = "解析出错";


        //token必选参数校验错误
        public static final String ERROR_ACCESS_CODE_FAILED = "会议号为空";
        public static final String ERROR_MEMBER_ID_FAILED = "成员id为空";
        public static final String ERROR_USER_ID_FAILED = "用户id为空";
        public static final String ERROR_CREATOR_ID_FAILED = "创建者id为空";
        public static final String ERROR_TOKEN_FAILED = "token为空";

        //应用参数相关
        public static final String ERROR_APPKEY_CODE_FAILED = "appkey为空";
        public static final String ERROR_STREAM_CODE_FAILED = "直播流为空";
        public static final String ERROR_REMARK_CODE_FAILED = "直播主题为空";
        public static final String ERROR_NICK_CODE_FAILED = "昵称为空";
    };


}
