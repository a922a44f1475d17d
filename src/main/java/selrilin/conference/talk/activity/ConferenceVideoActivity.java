/*
 * Chooses one of three paths from the intent. With call_create it creates a conference from the
 * invited members. Otherwise it joins the given conference number, or shows the answer button for
 * an incoming one. The member list starts from the invitation and is replaced by names from the
 * conference server's meeting info, which is fetched once the conference number is known and again
 * on a members-changed event. Call-state and conference events on the main thread, hangup and
 * errors all end in endCall, which stores one record and finishes.
 */
package selrilin.conference.talk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.model.ConferenceData;
import com.mobile.voip.sdk.model.MediaMember;

import java.util.ArrayList;
import java.util.List;

import selrilin.conference.base.activity.BaseActivity;
import selrilin.conference.base.data.EventState;
import selrilin.conference.util.PreferenceUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The conference screen that SelriLinService opens: creates a conference with the given members
 * (call_create), joins one by its number, or offers to answer an incoming one; lists the members
 * from the conference server's meeting info, hangs up, and stores the call's record.
 */
public class ConferenceVideoActivity extends BaseActivity implements View.OnClickListener {
    private int callType;
    private boolean incoming;
    private String conferenceNumber;
    /**
     * -1 until the intent gives one for an incoming call or a create or join success replaces it;
     * hangup is skipped while it is negative.
     */
    private int session;
    private long startTime;
    private long answerTime;
    private boolean answered;
    private boolean ended;
    /**
     * Starts as the invited numbers, then is replaced by the server's member names on each
     * meeting-info reply; endCall writes it into the record.
     */
    private List<String> members = new ArrayList<>();
    private TextView stateView;
    private TextView membersView;
    private View answerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_activity_conference);
        Intent intent = getIntent();
        // Without the extra, the call is treated as a video conference.
        callType = intent.getIntExtra("call_type", VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_CONFERENCE_VIDEO));
        incoming = intent.getBooleanExtra("call_incoming", false);
        session = intent.getIntExtra("callSession", -1);
        String title = intent.getStringExtra("callShowName");
        startTime = System.currentTimeMillis();

        ((TextView) findViewById(R.id.voip_conf_title)).setText(TextUtils.isEmpty(title) ? getString(R.string.voip_conference) : title);
        stateView = (TextView) findViewById(R.id.voip_conf_state);
        membersView = (TextView) findViewById(R.id.voip_conf_members);
        answerButton = findViewById(R.id.voip_conf_answer);
        answerButton.setOnClickListener(this);
        findViewById(R.id.voip_conf_hangup).setOnClickListener(this);

        // VoIPUtil sets call_create to false for incoming conferences, so those always take the
        // join or incoming branch.
        if (intent.getBooleanExtra("call_create", false)) {
            @SuppressWarnings("unchecked")
            ArrayList<String> invited = (ArrayList<String>) intent.getSerializableExtra("call_member");
            if (invited != null) {
                members.addAll(invited);
            }
            showMembers();
            stateView.setText(R.string.voip_state_calling);
            CMVoIPManager.getInstance().createConference(new VoIPInstantConferenceCallBack() {
                @Override
                public void onSuccess(int callId, String accessCode, String confId, int csTime) {
                    // The SDK's access code becomes the conference number that member requests and
                    // the record fall back on.
                    session = callId;
                    conferenceNumber = accessCode;
                    // Members can only be requested after success, because the request needs the
                    // access code.
                    requestMembers();
                }

                @Override
                public void onError(String error) {
                    // A failed creation stores an unanswered record and closes the screen.
                    showToast(error);
                    endCall();
                }
            }, callType, title, members);
        } else {
            // Joined or incoming: the number is the conference's.
            conferenceNumber = intent.getStringExtra("callNumber");
            // Here the number is known from the intent, so members are requested right away.
            requestMembers();
            if (incoming) {
                stateView.setText(R.string.voip_state_incoming);
                answerButton.setVisibility(View.VISIBLE);
            } else {
                stateView.setText(R.string.voip_state_calling);
                CMVoIPManager.getInstance().joinConference(conferenceNumber, callType, new VoIPDialCallBack() {
                    @Override
                    public void onHandleDialSuccess(int callId) {
                        // For a join, the session arrives only through this callback.
                        session = callId;
                    }

                    @Override
                    public void onHandleDialError(int code) {
                        endCall();
                    }
                });
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voip_conf_answer) {
            // Answering changes nothing on screen here; the screen switches to talking only when
            // state 3 arrives.
            CMVoIPManager.getInstance().pickUpCall(session);
        } else if (v.getId() == R.id.voip_conf_hangup) {
            if (session >= 0) {
                CMVoIPManager.getInstance().hangUpCall(session);
            }
            endCall();
        }
    }

    /**
     * Asks the conference server for the meeting's members, as the user the service logged in.
     */
    private void requestMembers() {
        // Uses the username stored in the default preferences, or null if none is stored.
        String userName = PreferenceUtils.getPrefString(this, "username", null);
        CMVoIPManager.getInstance().requestMeetingInfo(userName, conferenceNumber, new VoIPConferenceDataCallBack() {
            @Override
            public void onSuccess(ConferenceData data) {
                // A null member list keeps the current names. A non-null one replaces them
                // completely, and an empty one clears them.
                if (data.getMediaMembers() != null) {
                    members.clear();
                    for (Object member : data.getMediaMembers()) {
                        // Each element is cast to MediaMember.
                        members.add(((MediaMember) member).getUserName());
                    }
                    showMembers();
                }
            }

            // On failure the last shown list stays.
            @Override
            public void onFailed(int code, String error) {
            }
        });
    }

    private void showMembers() {
        // One member per line.
        membersView.setText(TextUtils.join("\n", members));
    }

    /**
     * Call states as SelriLinService posts them (3 answered, 0 released, 4/80/81/82 failed).
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(Integer state) {
        // There is no ringing state here, and failures end the call the same way as a release,
        // without setting a failure text.
        switch (state) {
            case 3:
                answered = true;
                answerTime = System.currentTimeMillis();
                stateView.setText(R.string.voip_state_talking);
                answerButton.setVisibility(View.GONE);
                break;
            case 0:
            case 4:
            case 80:
            case 81:
            case 82:
                endCall();
                break;
        }
    }

    /**
     * Conference events: 90006 the members changed, 90004 the conference was closed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConferenceState(EventState event) {
        // A 90006 event only triggers a fresh request to the server; its content is not read.
        // Other codes are ignored.
        if (event.code == 90006) {
            requestMembers();
        } else if (event.code == 90004) {
            endCall();
        }
    }

    /**
     * Stores the record once: call type 2, the members joined with "，" (as CallRecordMgr splits
     * them), and closes the screen.
     */
    private void endCall() {
        if (ended) {
            return;
        }
        ended = true;
        CallRecordBean bean = new CallRecordBean();
        // Call type 2 marks a conference; the 1v1 screen stores 1.
        bean.setCallType(2);
        // Members joined with a full-width comma, for example ["a", "b"] gives "a，b"; with no
        // members the conference number is stored instead, which is still null if creation never
        // succeeded.
        bean.setCallNumber(members.isEmpty() ? conferenceNumber : TextUtils.join("，", members));
        bean.setStartTime(startTime);
        bean.setLastTime(answered ? (System.currentTimeMillis() - answerTime) / 1000 : 0);
        // Same rule as the 1v1 screen: 1 for an answered incoming call, 3 for an unanswered one, 2
        // for an outgoing call.
        bean.setDirection(incoming ? (answered ? 1 : 3) : 2);
        ICmccManager.getInstance().insertCallRecord(bean);
        finish();
    }
}
