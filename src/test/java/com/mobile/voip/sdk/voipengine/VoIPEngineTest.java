/*
 * Exercises VoIPEngine through the facade: init and destroy, login and IMS registration, calls and
 * their state changes, DTMF and mute, conference member lists, and the assistant's bind token.
 * Signalling is injected by handing JSON strings to VoIPEngine.onSignalingMsg.
 * NativeEngineInterface.last exposes what the engine was told, such as DTMF codes, per-call mute
 * flags and the forwarding flag. Callbacks are recorded as text through record(...), and
 * asynchronous ones are waited for with await.
 */
package com.mobile.voip.sdk.voipengine;

import static com.mobile.voip.sdk.SdkTestSupport.ACCOUNT;
import static com.mobile.voip.sdk.SdkTestSupport.APPKEY;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static com.mobile.voip.sdk.SdkTestSupport.events;
import static com.mobile.voip.sdk.SdkTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIPAssistantObserver;
import com.mobile.voip.sdk.callback.VoIPCallStateCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPDialCallBack;
import com.mobile.voip.sdk.callback.VoIPInComingCallListener;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.model.MediaMember;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The engine's jobs as the facade and the engine's signalling carry them (SDK-1 to SDK-4, SDK-6, SDK-8). */
@RunWith(RobolectricTestRunner.class)
public class VoIPEngineTest extends SdkTestSupport {
    // SDK-1: init creates the engine, destroy disposes of it.
    @Test
    public void initStartsTheEngineAndDestroyDisposesIt() {
        // Init is not called here, so a non-empty version shows the engine was started before the
        // test body. After destroy, the engine reports an empty version.
        assertEquals("native-stand-in-1.0", VoIPEngine.getInstance().GetVersion());
        sdk.destroy();
        assertEquals("", VoIPEngine.getInstance().GetVersion());
    }

    // SDK-2: behind the appkey check, the engine's login reports connect and login to the listeners.
    @Test
    public void loginReportsConnectAndLoginToTheListeners() {
        List<String> events = events();
        // The listener is added before login so that both login events reach it. The exact-list
        // check after await means any extra event fails the test.
        sdk.addServerConnectListener(record(VoIPServerConnectListener.class, events));
        SdkTestSupport.login();
        await(() -> events.size() >= 2);
        assertEquals(Arrays.asList("onConnectSucceed()", "onLoginSucceed(0)"), events);
        // Login leaves a non-empty encrypted password on the engine.
        assertTrue(VoIPEngine.getInstance().getUserPasswordEncrypted().length() > 0);
    }

    // SDK-2: a login the server refuses leaves calls refused.
    @Test
    public void refusedLoginRefusesCalls() {
        SdkTestSupport.login();
        List<String> events = events();
        sdk.addServerConnectListener(record(VoIPServerConnectListener.class, events));
        // A login message with sipFlag 0 and result 3 reaches the listener as onLoginFailed(7, 0).
        // The second value matches the sipFlag, as onLoginSucceed(0) and onLoginSucceed(1) do for
        // the two kinds of login.
        VoIPEngine.getInstance().onSignalingMsg("{\"type\":\"login\",\"sipFlag\":0,\"result\":3,\"reason\":\"auth\"}");
        assertEquals(Arrays.asList("onLoginFailed(7, 0)"), events);
        List<String> dial = events();
        // Once login is refused, callOut returns -102 at once and the dial callback receives
        // onHandleDialError(2) synchronously.
        assertEquals(-102, sdk.callOut("13900000002", 0, record(VoIPDialCallBack.class, dial)));
        assertEquals(Arrays.asList("onHandleDialError(2)"), dial);
    }

    // SDK-3: IMS login (the engine's login with sipFlag 1) opens IMS calls; the forwarding flag reaches the engine.
    @Test
    public void imsLoginOpensImsCallsAndForwardingReachesTheEngine() {
        SdkTestSupport.login();
        List<String> events = events();
        sdk.addServerConnectListener(record(VoIPServerConnectListener.class, events));
        // Before IMS registration, a type 20 call to this number is refused with -103; no callback
        // is passed, so only the return value is checked.
        assertEquals(-103, sdk.callOut("02151234567", 20, null));
        // register2Ims returns 0 when accepted, and the IMS login result arrives later as
        // onLoginSucceed(1).
        assertEquals(0, sdk.register2Ims("sip:ims.example", "ims.example", 5060, "+8613800000001", "me",
                "+8613800000001@ims.example", "secret"));
        await(() -> events.contains("onLoginSucceed(1)"));
        assertTrue(sdk.callOut("02151234567", 20, null) >= 0);

        // Both values are read back from the latest native engine object, so setting the flag off
        // is checked as well as setting it on.
        sdk.setCallForwardingFlag(true);
        assertTrue(NativeEngineInterface.last.callForwarding);
        sdk.setCallForwardingFlag(false);
        assertFalse(NativeEngineInterface.last.callForwarding);
    }

    // SDK-4: dial, ring, answer and hang up, as the call-state listener sees them.
    @Test
    public void dialRingAnswerHangUp() {
        SdkTestSupport.login();
        List<String> states = events();
        // The state listener is added before dialling so that alerting and answered both reach it.
        // onHandleDialSuccess is recorded by callOut before it returns. The second value of
        // onCallAnswered is the call type passed to callOut: 0 here, 1 in the video call test.
        sdk.addCallStateListener(record(VoIPCallStateCallBack.class, states));
        List<String> dial = events();
        int callId = sdk.callOut("13900000002", 0, record(VoIPDialCallBack.class, dial));
        assertTrue(callId >= 0);
        assertEquals(Arrays.asList("onHandleDialSuccess(" + callId + ")"), dial);
        await(() -> states.size() >= 2);
        // No await precedes the final check, so the release must already be recorded when
        // hangUpCall returns.
        sdk.hangUpCall(callId);
        assertEquals(Arrays.asList("onCallAlerting(" + callId + ")", "onCallAnswered(" + callId + ", 0)",
                "onCallReleased(" + callId + ")"), states);
    }

    // SDK-4: a video call placed right after a hang-up, before the engine's signalling of the earlier call
    // arrives, is not released by that call's hang-up.
    @Test
    public void callAfterHangUpIsNotReleasedByTheEarlierHangUp() {
        SdkTestSupport.login();
        List<String> states = events();
        int callId;
        // The first call's hang-up and the new video call are both issued while its signalling is
        // held. The listener is added between them, so any state it records must belong to the new
        // callId.
        synchronized (NativeEngineInterface.last) { // holds the engine's signalling back
            sdk.hangUpCall(sdk.callOut("13900000002", 0, null));
            sdk.addCallStateListener(record(VoIPCallStateCallBack.class, states));
            callId = sdk.callOut("13900000003", 1, null);
        }
        // Exactly alerting and answered for the new callId are expected. An onCallReleased for it,
        // caused by the first call's hang-up, would break the equality.
        await(() -> states.size() >= 2);
        assertEquals(Arrays.asList("onCallAlerting(" + callId + ")", "onCallAnswered(" + callId + ", 1)"), states);
    }

    // SDK-4: an incoming call reaches the listener without the appkey and can be picked up, whatever the caller's
    // display name holds (here a signalling word, "live").
    @Test
    public void incomingCallIsAnnouncedAndPickedUp() {
        SdkTestSupport.login();
        List<String> calls = events();
        sdk.addInComingCallListener(record(VoIPInComingCallListener.class, calls));
        // Both from and to carry the appkey appended to the number. The listener must get the
        // number without it, then callType 1 and session 4.
        VoIPEngine.getInstance().onSignalingMsg("{\"type\":\"invite\",\"session\":4,\"from\":\"13900000002" + APPKEY
                + "\",\"display\":\"Clive\",\"to\":\"" + ACCOUNT + APPKEY + "\",\"callType\":1}");
        assertEquals(Arrays.asList("onInComingCall(13900000002, 1, 4)"), calls);
        // The invite's session is used as the call id for pickUpCall, which returns 0.
        assertEquals(0, sdk.pickUpCall(4));
    }

    // SDK-4: DTMF keys and mutes reach the engine for the call.
    @Test
    public void dtmfAndMuteReachTheEngine() {
        SdkTestSupport.login();
        int callId = sdk.callOut("13900000002", 0, null);
        // Keycode 5 reaches the engine as 5 and the pound key as 11, while KEYCODE_A is not passed
        // on, so only two codes are recorded.
        sdk.sendDTMF(callId, KeyEvent.KEYCODE_5);
        sdk.sendDTMF(callId, KeyEvent.KEYCODE_POUND);
        sdk.sendDTMF(callId, KeyEvent.KEYCODE_A);
        sdk.setInputMute(callId, true);
        sdk.setOutputMute(callId, true);
        NativeEngineInterface engine = NativeEngineInterface.last;
        assertEquals(Arrays.asList(5, 11), engine.dtmf);
        // The native engine keeps mute flags per call id, separately for input and output.
        assertEquals(Boolean.TRUE, engine.inputMute.get(callId));
        assertEquals(Boolean.TRUE, engine.outputMute.get(callId));
    }

    // SDK-6: the live member list gives each member the view of the channel its video arrives on.
    @Test
    public void memberListGivesEachMemberTheViewOfItsVideoChannel() {
        SdkTestSupport.login();
        List<String> created = events();
        // A type 3 conference whose creation text gives the session first and the access code
        // second.
        sdk.createConference(record(VoIPInstantConferenceCallBack.class, created), 3, "weekly",
                Arrays.asList("13900000002", "13900000003"));
        await(() -> !created.isEmpty());
        String accessCode = created.get(0).split(", ")[1];
        int session = Integer.parseInt(created.get(0).substring("onSuccess(".length()).split(",")[0]);
        // memberJoined returns the ssrc as hex after a two-character prefix. The signalling
        // carries it in decimal, e.g. hex 1F after the prefix becomes 31.
        String ssrc = server.sdk.memberJoined(accessCode, "13900000002" + APPKEY);
        String decimal = String.valueOf(Long.parseLong(ssrc.substring(2), 16));

        List<List<MediaMember>> lists = new ArrayList<>();
        sdk.addConferenceInfoListener(ACCOUNT, 3, memberLists(lists));
        // The ssrc message ties channel 2 of this session to that member's ssrc. The update
        // message that follows makes the SDK deliver the member list.
        VoIPEngine.getInstance().onSignalingMsg("{\"type\":\"ssrc\",\"session\":" + session
                + ",\"channel\":2,\"ssrc\":\"" + decimal + "\"}");
        VoIPEngine.getInstance().onSignalingMsg("{\"type\":\"message\",\"session\":" + session
                + ",\"content\":\"event=update&accessCode=" + accessCode + "\"}");
        await(() -> !lists.isEmpty());
        List<MediaMember> members = lists.get(lists.size() - 1);
        assertEquals(3, members.size());
        // Members are ordered creator first, then invitees. The creator gets the local preview,
        // 13900000002 gets channel 2's remote view, and 13900000003, who never joined, gets no
        // view.
        assertSame(sdk.getLocalPreviewSurfaceView(session), members.get(0).getVideoView());
        assertSame(VoIPEngine.getInstance().getRemoteRenderView(session, 2), members.get(1).getVideoView());
        assertNotSame(members.get(0).getVideoView(), members.get(1).getVideoView());
        assertEquals(null, members.get(2).getVideoView());
    }

    // SDK-6: a conference call, once answered, brings the listener the members, by the server's update push.
    @Test
    public void answeredConferenceCallBringsTheMemberList() {
        SdkTestSupport.login();
        List<List<MediaMember>> lists = new ArrayList<>();
        // The listener is registered before the conference is created. The first list, brought
        // when the call is answered, is therefore captured without an injected update message.
        sdk.addConferenceInfoListener(ACCOUNT, 3, memberLists(lists));
        List<String> created = events();
        sdk.createConference(record(VoIPInstantConferenceCallBack.class, created), 3, "weekly",
                Arrays.asList("13900000002"));
        await(() -> !lists.isEmpty());
        int session = Integer.parseInt(created.get(0).substring("onSuccess(".length()).split(",")[0]);
        List<MediaMember> members = lists.get(0);
        assertEquals(2, members.size());
        // User names come back without the appkey suffix that the server stores.
        assertEquals(ACCOUNT, members.get(0).getUserName());
        assertSame(sdk.getLocalPreviewSurfaceView(session), members.get(0).getVideoView());
        assertEquals("13900000002", members.get(1).getUserName());
    }

    // SDK-6: an update in which one member's mute and a later member's video ssrc changed brings the new list.
    @Test
    public void updateWithAMuteAndAnSsrcChangeBringsTheNewMemberList() {
        SdkTestSupport.login();
        List<List<MediaMember>> lists = new ArrayList<>();
        sdk.addConferenceInfoListener(ACCOUNT, 3, memberLists(lists));
        List<String> created = events();
        sdk.createConference(record(VoIPInstantConferenceCallBack.class, created), 3, "weekly",
                Arrays.asList("13900000002", "13900000003"));
        await(() -> !created.isEmpty());
        String accessCode = created.get(0).split(", ")[1];
        int session = Integer.parseInt(created.get(0).substring("onSuccess(".length()).split(",")[0]);
        // Both invitees join before one update is injected. Waiting for the third member's call
        // status "3" makes sure the baseline list reflects both joins.
        server.sdk.memberJoined(accessCode, "13900000002" + APPKEY);
        server.sdk.memberJoined(accessCode, "13900000003" + APPKEY);
        String update = "{\"type\":\"message\",\"session\":" + session
                + ",\"content\":\"event=update&accessCode=" + accessCode + "\"}";
        VoIPEngine.getInstance().onSignalingMsg(update);
        await(() -> !lists.isEmpty() && "3".equals(lists.get(lists.size() - 1).get(2).getCallStatus()));
        // The number of lists delivered so far, so that the next await waits for a list produced
        // by the second update.
        int delivered = lists.size();

        // Mute is set directly on the server's record of 13900000002. Calling memberJoined again
        // for 13900000003 changes its ssrc, and the new list must show mute 1 for the member at
        // index 1.
        server.sdk.conferences.get(accessCode).members.get("13900000002" + APPKEY).mute = 1;
        server.sdk.memberJoined(accessCode, "13900000003" + APPKEY);
        VoIPEngine.getInstance().onSignalingMsg(update);
        await(() -> lists.size() > delivered);
        assertEquals(1, lists.get(lists.size() - 1).get(1).getMute());
    }

    /**
     * Builds a listener that ignores errors and conference data and stores a shallow copy of each
     * member list. Later changes to the list object it receives do not alter what was recorded.
     */
    private static VoIPConferenceInfoCallBack memberLists(List<List<MediaMember>> lists) {
        return new VoIPConferenceInfoCallBack() {
            @Override
            public void onResponseError(String error) {
            }

            @Override
            public void onResponseConferenceData(String confNum, String creator, String subject, int lock, int type,
                                                 String startTime) {
            }

            @Override
            public void onResponseMemberList(List<MediaMember> members) {
                lists.add(new ArrayList<>(members));
            }
        };
    }

    // SDK-8: the assistant hands out a bind token that binds once.
    @Test
    public void assistantBindTokenBindsOnce() {
        SdkTestSupport.login();
        List<String> events = events();
        sdk.registerVoIPAssistantObserver(record(VoIPAssistantObserver.class, events));
        // The assistant server address comes from the test server's host:port string, split at the
        // colon.
        String[] host = server.host().split(":");
        assertEquals(0, sdk.setVoIPAssistantServer(host[0], Integer.parseInt(host[1])));
        // The login event's last space-separated field, minus the closing parenthesis, is the home
        // id used for binding.
        assertEquals(0, sdk.registerUser2AssistantServer(APPKEY, "stb0001", ACCOUNT));
        await(() -> events.size() == 1);
        assertTrue(events.get(0), events.get(0).startsWith("onLoginServerSucceed(stb0001, " + ACCOUNT + ", "));
        String homeId = events.get(0).substring(events.get(0).lastIndexOf(' ') + 1, events.get(0).length() - 1);

        assertEquals(0, sdk.getBindTokenFromAssistantServer());
        await(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("onReturnBindTokenSucceed("));
        // The bind token is the first comma-separated field of the token event.
        String token = events.get(1).substring("onReturnBindTokenSucceed(".length()).split(",")[0];

        // The same token is used twice and both calls return 0, because results come through the
        // observer. The first bind succeeds; the second is answered with code 2 and "bad token",
        // so the token binds only once.
        assertEquals(0, sdk.bindOtherUser(token, homeId));
        assertEquals(0, sdk.bindOtherUser(token, homeId));
        await(() -> events.size() == 4);
        assertEquals("onBindOtherUserSucceed()", events.get(2));
        assertEquals("onBindOtherUserFailed(2, bad token)", events.get(3));
    }
}
