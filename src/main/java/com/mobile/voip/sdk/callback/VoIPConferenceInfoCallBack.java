/*
 * Receives the parts of a conference query: its fields and its member list as separate calls, or
 * an error string.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.MediaMember;
import java.util.List;

public interface VoIPConferenceInfoCallBack {
    void onResponseError(String error);

    void onResponseConferenceData(String confNum, String creator, String subject, int lock, int type, String startTime);

    void onResponseMemberList(List<MediaMember> members);
}
