/*
 * Groups the listener interfaces and enums the SDK exposes for call, network and conference events
 * as nested members of one holder class. Several listeners extend the SDK's base callback
 * interfaces, so an implementer must supply both the nested methods and the inherited ones.
 * CallType and ConnectionFailReason translate between enum constants and integer codes, with
 * fromInt and toInt written as mirror switches.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.Member;

import java.util.List;

public class VoIP {

    public interface OnNetChangedListener {
        void onConnected();

        void onDisConnected();
    }

    /**
     * Adds no-argument variants next to the per-callType methods inherited from
     * VoIPCallStateCallBack; onMakeCallFailed(int) here is an overload of the inherited
     * onMakeCallFailed(int, String), and an implementer must provide both.
     */
    public interface OnCallStateListener extends VoIPCallStateCallBack {
        void onCallAlerting();

        void onCallProceeding();

        void onCallAnswered();

        void onCallReleased();

        void onMakeCallFailed(int i);
    }

    public interface OnInComingCallListener extends VoIPInComingCallListener {
        void onInComingCall(String number);
    }

    public interface OnMemberUpdatedListener extends VoIPMsgCallBack {
        void onResult(String meetingId, List<Member> members);

        void onKicked(String myId, String operatorId);
    }

    public interface OnConferenceEndListener extends VoIPMsgCallBack {
        void onEnd(String reason);
    }

    /**
     * onSuccess receives an untyped Object, so the receiver has to know which request it answers
     * before casting it.
     */
    public interface OnConferenceCallBack {
        void onError(int errCode, String errorMsg);

        void onSuccess(Object obj);
    }

    /**
     * Codes 0 to 3 cover one-to-one and conference calls, while 20 and 21 are the one-to-one IMS
     * variants, so the range has a gap.
     */
    public static enum CallType {
        CALLTYPE_1V1_AUDIO(0),
        CALLTYPE_1V1_VIDEO(1),
        CALLTYPE_CONFERENCE_AUDIO(2),
        CALLTYPE_CONFERENCE_VIDEO(3),
        CALLTYPE_1V1_AUDIO_IMS(20),
        CALLTYPE_1V1_VIDEO_IMS(21);

        /**
         * Holds the code given at construction; the conversions below use their own switches
         * rather than this field, so a new constant needs a case in both fromInt and toInt.
         */
        private final int nativeInt;

        private CallType(final int i) {
            this.nativeInt = i;
        }

        /**
         * Maps a code back to a constant after printing it to standard output. The default label
         * shares case 0, so any unknown code, say 7, comes back as CALLTYPE_1V1_AUDIO instead of
         * failing.
         */
        public static CallType fromInt(final int i) {
            System.out.println("value:" + i);
            switch (i) {
                default:
                case 0:
                    return CallType.CALLTYPE_1V1_AUDIO;
                case 1:
                    return CallType.CALLTYPE_1V1_VIDEO;
                case 20:
                    return CallType.CALLTYPE_1V1_AUDIO_IMS;
                case 21:
                    return CallType.CALLTYPE_1V1_VIDEO_IMS;
                case 2:
                    return CallType.CALLTYPE_CONFERENCE_AUDIO;
                case 3:
                    return CallType.CALLTYPE_CONFERENCE_VIDEO;
            }
        }

        /**
         * Inverse of fromInt: CALLTYPE_1V1_VIDEO_IMS gives 21, and fromInt(21) gives it back. A
         * null argument makes the enum switch throw NullPointerException, so the default label is
         * reached by no value.
         */
        public static int toInt(final CallType o) {
            switch (o) {
                default:
                case CALLTYPE_1V1_AUDIO:
                    return 0;
                case CALLTYPE_1V1_VIDEO:
                    return 1;
                case CALLTYPE_1V1_AUDIO_IMS:
                    return 20;
                case CALLTYPE_1V1_VIDEO_IMS:
                    return 21;
                case CALLTYPE_CONFERENCE_AUDIO:
                    return 2;
                case CALLTYPE_CONFERENCE_VIDEO:
                    return 3;
            }
        }
    }

    /**
     * Codes 0 through 6 without gaps, with 0 standing for an unknown failure.
     */
    public static enum ConnectionFailReason {
        ConnectionFail_Unknown(0),
        ConnectionFail_GetLocalIP(1),
        ConnectionFail_RecvError(2),
        ConnectionFail_RecvLenZero(3),
        ConnectionFail_NewSocket(4),
        ConnectionFail_Connect(5),
        ConnectionFail_SendError(6);

        private final int nativeInt;

        private ConnectionFailReason(final int i) {
            this.nativeInt = i;
        }

        /**
         * Same pattern as CallType.fromInt: the code is printed, and unmatched values such as -1
         * or 9 fall to ConnectionFail_Unknown through the shared default label.
         */
        public static ConnectionFailReason fromInt(final int i) {
            System.out.println("value:" + i);
            switch (i) {
                default:
                case 0:
                    return ConnectionFail_Unknown;
                case 1:
                    return ConnectionFail_GetLocalIP;
                case 2:
                    return ConnectionFail_RecvError;
                case 3:
                    return ConnectionFail_RecvLenZero;
                case 4:
                    return ConnectionFail_NewSocket;
                case 5:
                    return ConnectionFail_Connect;
                case 6:
                    return ConnectionFail_SendError;
            }
        }

        /**
         * Returns the code in declaration order, for example ConnectionFail_Connect gives 5; null
         * throws from the switch as in CallType.toInt.
         */
        public static int toInt(final ConnectionFailReason failReason) {
            switch (failReason) {
                default:
                case ConnectionFail_Unknown:
                    return 0;
                case ConnectionFail_GetLocalIP:
                    return 1;
                case ConnectionFail_RecvError:
                    return 2;
                case ConnectionFail_RecvLenZero:
                    return 3;
                case ConnectionFail_NewSocket:
                    return 4;
                case ConnectionFail_Connect:
                    return 5;
                case ConnectionFail_SendError:
                    return 6;
            }
        }
    }

    /**
     * Generic outcome listener: a numeric code and message on failure, no payload on success.
     */
    public interface CallBack {
        void onFailed(int code, String message);

        void onSuccess();
    }
}
