package selrilin.conference.base.data;

import java.util.ArrayList;

/**
 * A command to SelriLinService over EventBus; code picks the action (8000 audio call, 8001 video
 * call, 8002 create conference, 8003 join conference, 8005 logout, 8006 stop ringback, 99 stop
 * timer, 22 released), the fields carry what that action needs.
 */
public class BackGroundCallState {
    public int code;
    public boolean isFromMemberSelectionActivity;
    public String callNumber;
    public String callShowName;
    public int callType;
    /** Conference members to invite. */
    public ArrayList<String> conMember;
    public boolean isFor1V1;
    public ArrayList<String> groupChatMemList;
    public String groupId;
    /** An automatic rejoin rather than the user's own. */
    public boolean auto;

    public BackGroundCallState(int code) {
        this.code = code;
    }
}
