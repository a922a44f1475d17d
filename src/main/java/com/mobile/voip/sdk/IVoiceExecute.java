/*
 * Declares the call, live, mute, conference and DTMF operations a VoIP implementation must carry
 * out. Most take an int call id, and callOut's callback reports a new one through
 * onHandleDialSuccess.
 */
package com.mobile.voip.sdk;

import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;

import java.util.List;
import java.util.Map;

/** The calls, mutes and conferences that the VoIP facade carries out. */
public interface IVoiceExecute {
    int callOut(String number, int callType, VoIPDialCallBack callBack);

    int callLive(String url, int type);

    int pickUpCall(int callId);

    void hangUpCall(int callId);

    /**
     * Each mute has two forms: one without a call id, and one that names a single call.
     */
    void setOutputMute(boolean mute);

    void setOutputMute(int callId, boolean mute);

    void setInputMute(boolean mute);

    void setInputMute(int callId, boolean mute);

    void createConference(VoIPInstantConferenceCallBack callBack, int callType, String subject, List<String> members);

    void createReservationConference(VoIPReservationConferenceCallBack callBack, int callType, String subject,
                                     List<String> members, Map<String, Integer> startTime, int minutes);

    void sendDTMF(int callId, int keyCode);
}
