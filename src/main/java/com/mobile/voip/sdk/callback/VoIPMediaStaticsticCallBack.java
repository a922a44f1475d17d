/*
 * Receives call statistics, such as rates, losses, frame rate, RTT and byte counts, or a member
 * list for conferences.
 */
package com.mobile.voip.sdk.callback;

import com.mobile.voip.sdk.model.MediaMember;
import java.util.List;

public interface VoIPMediaStaticsticCallBack {
    void onUpdateStaticstic(int videoRtt, int audioBitrate, int audioLost, int bytesSent, long audioBytesRecv, int videoBitrate, int videoLost, int videoFps, long videoBytesSent, long videoBytesRecv);

    void onUpdateConferenceStaticstic(List<MediaMember> members);
}
