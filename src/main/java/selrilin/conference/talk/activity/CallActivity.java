/*
 * Reads the call's type, direction, number, name and session from the intent. It then either dials
 * at once for an outgoing call or shows the answer button for an incoming one. Progress arrives
 * through onCallState on the main thread; on answer it records the time and, for a video call,
 * moves the SDK's remote and local surface views into this screen. Every exit, whether hangup,
 * dial error, release or failure state, goes through endCall, which stores one record and
 * finishes.
 */
package selrilin.conference.talk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;

import selrilin.conference.base.activity.BaseActivity;
import selrilin.conference.talk.util.VoIPUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The 1v1 call screen that SelriLinService opens: dials an outgoing call or offers to answer an
 * incoming one, follows the call states that the service relays (Integer events), shows the video
 * views of a video call, and stores the call's record when it ends.
 */
public class CallActivity extends BaseActivity implements View.OnClickListener {
    private int callType;
    private boolean incoming;
    private String callNumber;
    private String callShowName;
    /**
     * SDK session id: taken from the intent for an incoming call or from callOut's return value,
     * and -1 otherwise; hangup is skipped while it is negative.
     */
    private int session;
    /**
     * Set when the screen is created, not when the call connects; the talk time is measured from
     * answerTime instead.
     */
    private long startTime;
    private long answerTime;
    private boolean answered;
    /**
     * Makes endCall run once, so a hangup click followed by a release event stores one record.
     */
    private boolean ended;
    private TextView stateView;
    private View answerButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voip_activity_call);
        Intent intent = getIntent();
        // Without the extra, the call is treated as a 1v1 video call.
        callType = intent.getIntExtra("call_type", VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO));
        incoming = intent.getBooleanExtra("call_incoming", false);
        callNumber = intent.getStringExtra("callNumber");
        callShowName = intent.getStringExtra("callShowName");
        session = intent.getIntExtra("callSession", -1);
        startTime = System.currentTimeMillis();

        ((TextView) findViewById(R.id.voip_call_name)).setText(TextUtils.isEmpty(callShowName) ? callNumber : callShowName);
        stateView = (TextView) findViewById(R.id.voip_call_state);
        answerButton = findViewById(R.id.voip_call_answer);
        answerButton.setOnClickListener(this);
        findViewById(R.id.voip_call_hangup).setOnClickListener(this);
        VoIPUtil.setSpeakerOn(this, intent.getBooleanExtra("callSpeakerOn", false));

        if (incoming) {
            stateView.setText(R.string.voip_state_incoming);
            answerButton.setVisibility(View.VISIBLE);
        } else {
            stateView.setText(R.string.voip_state_calling);
            // The session comes from callOut's return value before any state event, so hangup can
            // target it even while the call is still ringing.
            session = CMVoIPManager.getInstance().callOut(callNumber, callType, new VoIPDialCallBack() {
                @Override
                public void onHandleDialSuccess(int callId) {
                }

                @Override
                public void onHandleDialError(int code) {
                    stateView.setText(R.string.voip_state_failed);
                    endCall();
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.voip_call_answer) {
            // Answering changes nothing on screen here; the screen switches to talking only when
            // state 3 arrives.
            CMVoIPManager.getInstance().pickUpCall(session);
        } else if (v.getId() == R.id.voip_call_hangup) {
            // The screen closes even when there is no session to hang up.
            if (session >= 0) {
                CMVoIPManager.getInstance().hangUpCall(session);
            }
            endCall();
        }
    }

    /**
     * Call states as SelriLinService posts them: 5 ringing, 3 answered, 0 released, 4/80/81/82
     * failed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCallState(Integer state) {
        switch (state) {
            case 5:
                stateView.setText(R.string.voip_state_ringing);
                break;
            case 3:
                answered = true;
                answerTime = System.currentTimeMillis();
                stateView.setText(R.string.voip_state_talking);
                answerButton.setVisibility(View.GONE);
                // Only a 1v1 video call gets views; an audio call leaves both containers empty.
                if (callType == VoIP.CallType.toInt(VoIP.CallType.CALLTYPE_1V1_VIDEO)) {
                    showVideo((ViewGroup) findViewById(R.id.voip_call_remote),
                            CMVoIPManager.getInstance().getRemoteRenderSurfaceView(session), 0);
                    SurfaceView local = CMVoIPManager.getInstance().getLocalPreviewSurfaceView(session);
                    if (local != null) {
                        // Lets the local preview draw over the remote surface.
                        local.setZOrderMediaOverlay(true);
                    }
                    // Index -1 appends to the container, while the remote view goes in at index 0.
                    showVideo((ViewGroup) findViewById(R.id.voip_call_local), local, -1);
                }
                break;
            case 0:
                endCall();
                break;
            case 4:
            case 80:
            case 81:
            case 82:
                stateView.setText(R.string.voip_state_failed);
                endCall();
                break;
        }
    }

    private void showVideo(ViewGroup container, SurfaceView view, int index) {
        if (view == null) {
            return;
        }
        // addView throws for a view that already has a parent, so the SDK's surface is detached
        // first.
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view, index, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Stores the record once (1 answered incoming, 3 incoming not answered, 2 outgoing; the
     * duration in seconds from the answer) and closes the screen.
     */
    private void endCall() {
        if (ended) {
            return;
        }
        ended = true;
        CallRecordBean bean = new CallRecordBean();
        // Call type 1 marks a 1v1 call; the conference screen stores 2.
        bean.setCallType(1);
        bean.setCallNumber(callNumber);
        bean.setName(callShowName);
        bean.setStartTime(startTime);
        // Talk seconds by integer division, for example 95.4 s after the answer gives 95; an
        // unanswered call gives 0.
        bean.setLastTime(answered ? (System.currentTimeMillis() - answerTime) / 1000 : 0);
        // Example: an incoming call that was never answered is stored with direction 3, and every
        // outgoing call with 2.
        bean.setDirection(incoming ? (answered ? 1 : 3) : 2);
        ICmccManager.getInstance().insertCallRecord(bean);
        finish();
    }
}
