/*
 * Drives the SDK facade (the inherited sdk field) through login, instant and reserved conferences,
 * conference status and detail queries, and live streams. It checks both the callback events and
 * the state the test server keeps in server.sdk. Each test takes a list from events() and passes
 * it to record(...) with a callback interface, so each callback call is appended as text such as
 * onLoginFailed(56). Asynchronous replies are waited for with await. Most tests call
 * SdkTestSupport.login() first; the test for the token check does not, so it sees the logged-out
 * case.
 */
package com.mobile.voip.sdk.api;

import static com.mobile.voip.sdk.SdkTestSupport.ACCOUNT;
import static com.mobile.voip.sdk.SdkTestSupport.APPKEY;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static com.mobile.voip.sdk.SdkTestSupport.events;
import static com.mobile.voip.sdk.SdkTestSupport.record;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.utils.ConferenceUtil;
import com.mobile.voip.sdk.callback.QueryConferenceStatusBack;
import com.mobile.voip.sdk.callback.VoIP;
import com.mobile.voip.sdk.callback.VoIPConferenceDataCallBack;
import com.mobile.voip.sdk.callback.VoIPConferenceDataListCallBack;
import com.mobile.voip.sdk.callback.VoIPInstantConferenceCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveCreateCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveInfoCallBack;
import com.mobile.voip.sdk.callback.VoIPLiveListCallBack;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.callback.VoIPReservationConferenceCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import replacement.server.SdkBackend;

/** The facade's login check, conferences and live streams against the server replacement (SDK-2, SDK-5, SDK-7). */
@RunWith(RobolectricTestRunner.class)
public class CMVoIPManagerTest extends SdkTestSupport {
    // SDK-2: the appkey is a licence key: a malformed one is refused at once, a well-formed one by the config server.
    @Test
    public void loginIsRefusedWithoutAValidAppkey() {
        // The list is reused for both attempts, and the final assertion expects exactly one event.
        // That shows the refused first attempt recorded nothing before throwing.
        Map<String, String> params = new HashMap<>();
        params.put("account", ACCOUNT);
        params.put("appkey", "12345ab");
        params.put("accounttoken", "account-token");
        List<String> login = events();
        try {
            sdk.doLogin(params, record(VoIPLoginCallBack.class, login));
            fail("a malformed appkey passed");
        } catch (RuntimeException expected) {
        }
        // With an adapter address set and the well-formed APPKEY, the call passes the local check.
        // The refusal then arrives asynchronously through the callback, which is why await is
        // needed here but not above.
        sdk.setAdapterServerAddress("adapter.example");
        params.put("appkey", APPKEY);
        sdk.doLogin(params, record(VoIPLoginCallBack.class, login));
        await(() -> !login.isEmpty());
        assertEquals(Arrays.asList("onLoginFailed(56)"), login);
    }

    // SDK-5: an instant conference is created and dialled, members invited and kicked, listed, then closed.
    @Test
    public void instantConferenceCreateInviteKickListClose() {
        SdkTestSupport.login();
        List<String> events = events();
        // The recorded onSuccess text, split on comma-space, has the access code as its second
        // field. The session is the first field, as the engine tests read it.
        sdk.createConference(record(VoIPInstantConferenceCallBack.class, events), 2, "weekly",
                Arrays.asList("13900000002", "13900000003"));
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("onSuccess("));
        String accessCode = events.get(0).split(", ")[1];
        // The server keys conferences by access code and stores each member as account plus
        // appkey. The assertion compares keySet order, so it relies on the members map keeping
        // insertion order with the creator first.
        SdkBackend.Conference conf = server.sdk.conferences.get(accessCode);
        assertEquals(ACCOUNT + APPKEY, conf.creator);
        assertEquals(Arrays.asList(ACCOUNT + APPKEY, "13900000002" + APPKEY, "13900000003" + APPKEY),
                Arrays.asList(conf.members.keySet().toArray()));

        // Invite and kick are sent back to back without waiting between them. Both replies must
        // arrive before the check, which then expects the kicked 13900000002 gone and 13900000004
        // appended last.
        sdk.inviteConferenceMembers(accessCode, Collections.singletonList("13900000004"),
                record(VoIP.CallBack.class, events));
        sdk.kickOutConferenceMember(accessCode, "13900000002", record(VoIP.CallBack.class, events));
        await(() -> events.size() == 3);
        assertEquals(Arrays.asList("onSuccess()", "onSuccess()"), events.subList(1, 3));
        assertEquals(Arrays.asList(ACCOUNT + APPKEY, "13900000003" + APPKEY, "13900000004" + APPKEY),
                Arrays.asList(conf.members.keySet().toArray()));

        // The list reply must contain at least the conference just created, so an empty bracket
        // pair in the text fails the check.
        sdk.requestConferenceList(ACCOUNT, record(VoIPConferenceDataListCallBack.class, events));
        await(() -> events.size() == 4);
        assertTrue(events.get(3), events.get(3).startsWith("onSuccess([") && !events.get(3).contains("[]"));

        // Closing must remove the conference from the server's map, not only answer success.
        sdk.closeConference(ACCOUNT, accessCode, record(VoIP.CallBack.class, events));
        await(() -> events.size() == 5);
        assertEquals("onSuccess()", events.get(4));
        assertFalse(server.sdk.conferences.containsKey(accessCode));
    }

    // SDK-5: a reserved conference is held by the server for its start time and length.
    @Test
    public void reservedConferenceIsHeldForItsTime() {
        SdkTestSupport.login();
        // Two days ahead keeps the reservation in the future whatever day the test runs. Calendar
        // months are zero-based, so MONTH 0 becomes 1.
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 2);
        Map<String, Integer> time = new HashMap<>();
        time.put("year", next.get(Calendar.YEAR));
        time.put("month", next.get(Calendar.MONTH) + 1);
        time.put("day", next.get(Calendar.DAY_OF_MONTH));
        time.put("hour", 9);
        time.put("minute", 30);
        List<String> events = events();
        // Type 3 is passed, but the server is expected to store type 2, video 1 and the 45
        // minutes. Unlike the instant conference, the access code here is the first
        // comma-separated field of the success text.
        sdk.createReservationConference(record(VoIPReservationConferenceCallBack.class, events), 3, "plan",
                Collections.singletonList("13900000002"), time, 45);
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("onSuccess("));
        String accessCode = events.get(0).substring("onSuccess(".length()).split(",")[0];
        SdkBackend.Conference conf = server.sdk.conferences.get(accessCode);
        assertEquals(2, conf.type);
        assertEquals(45, conf.minutes);
        assertEquals(1, conf.video);
        // The stored start is formatted year-month-day hour:minute with zero padding, e.g. 2 days
        // ahead at 09:30 becomes "YYYY-MM-DD 09:30".
        assertEquals(String.format("%04d-%02d-%02d 09:30", next.get(Calendar.YEAR), next.get(Calendar.MONTH) + 1,
                next.get(Calendar.DAY_OF_MONTH)), conf.startTime);

        // Only the year is changed, and the SDK answers onError. No await precedes the size check,
        // so this refusal is reported synchronously.
        time.put("year", 2037);
        sdk.createReservationConference(record(VoIPReservationConferenceCallBack.class, events), 3, "plan",
                Collections.singletonList("13900000002"), time, 45);
        assertEquals(2, events.size());
        assertTrue(events.get(1).startsWith("onError("));
    }

    // SDK-5: the creator's conference operations need the engine's login token.
    @Test
    public void conferenceOperationsNeedTheLoginToken() {
        // No login happens in this test. Both calls are expected to fail synchronously with -2005,
        // before any request, so no await is needed and the access code is never looked up.
        List<String> events = events();
        sdk.closeConference(ACCOUNT, "60000001", record(VoIP.CallBack.class, events));
        sdk.requestConferenceList(ACCOUNT, record(VoIPConferenceDataListCallBack.class, events));
        assertEquals(2, events.size());
        assertTrue(events.get(0).startsWith("onFailed(-2005"));
        assertTrue(events.get(1).startsWith("onFailed(-2005"));
    }

    // SDK-5: the status query of a conference that has been closed reports the failure alone.
    @Test
    public void statusOfAClosedConferenceReportsTheFailureAlone() {
        SdkTestSupport.login();
        List<String> events = events();
        // The helper's creation event is first and the close adds onSuccess(). The status query
        // must then add exactly onFail(-1002) and nothing more, which the sublist comparison
        // enforces.
        String accessCode = createConference(events);
        sdk.closeConference(ACCOUNT, accessCode, record(VoIP.CallBack.class, events));
        await(() -> events.size() == 2);
        ConferenceUtil.queryConferenceStatus(record(QueryConferenceStatusBack.class, events), accessCode);
        await(() -> events.size() > 2);
        assertEquals(Arrays.asList("onSuccess()", "onFail(-1002)"), events.subList(1, events.size()));
    }

    // SDK-5: the conference's details, asked with the login token, come from the conference server over TLS (its only
    // port here).
    @Test
    public void meetingInfoIsFetchedWithTheTokenOverTls() {
        SdkTestSupport.login();
        List<String> events = events();
        // The helper's creation event is events[0], so the meeting details reply is expected as
        // the second event.
        sdk.requestMeetingInfo(ACCOUNT, createConference(events), record(VoIPConferenceDataCallBack.class, events));
        await(() -> events.size() == 2);
        assertTrue(events.get(1), events.get(1).startsWith("onSuccess("));
    }

    /** A conference of the logged-in account with one invitee; its access code, from the first event. */
    private String createConference(List<String> events) {
        // The helper waits only for the first event of the list, so callers must pass an empty
        // list; otherwise an older event would be read as the creation reply.
        sdk.createConference(record(VoIPInstantConferenceCallBack.class, events), 2, "weekly",
                Collections.singletonList("13900000002"));
        await(() -> !events.isEmpty());
        return events.get(0).split(", ")[1];
    }

    // SDK-7: a live stream is created and pushed, listed, praised, queried and deleted.
    @Test
    public void liveCreateListPraiseInfoDelete() {
        SdkTestSupport.login();
        List<String> events = events();
        // The creation reply starts with a non-negative integer. The stream name is then taken as
        // the first key of the server's lives for this appkey, which depends on this being its
        // only live.
        sdk.createLive("evening show", "host", "http://example.invalid/head.png",
                record(VoIPLiveCreateCallBack.class, events));
        await(() -> !events.isEmpty());
        assertTrue(events.get(0), events.get(0).startsWith("onSuccess("));
        assertTrue(Integer.parseInt(events.get(0).substring("onSuccess(".length()).split(",")[0]) >= 0);
        String stream = server.sdk.lives.get(APPKEY).keySet().iterator().next();

        // The list query and the praise go out together; the assertions expect the list reply as
        // events[1] and the praise reply as events[2].
        sdk.queryOnlineLiveList(1, 10, record(VoIPLiveListCallBack.class, events));
        sdk.addPraiseLive(stream, record(VoIP.CallBack.class, events));
        await(() -> events.size() == 3);
        // The info query is sent only after the praise has answered, so the info reply reflects
        // that one praise.
        sdk.queryLiveInfo(stream, record(VoIPLiveInfoCallBack.class, events));
        await(() -> events.size() == 4);
        assertTrue(events.get(1), events.get(1).startsWith("onSuccess([") && !events.get(1).contains("[]"));
        assertEquals(Arrays.asList("onSuccess()", "onSuccess(1, 0)"), events.subList(2, 4));

        // Deleting removes the stream on the server, so the following info query must fail with
        // 404.
        sdk.deleteLive(stream, record(VoIP.CallBack.class, events));
        await(() -> events.size() == 5);
        sdk.queryLiveInfo(stream, record(VoIPLiveInfoCallBack.class, events));
        await(() -> events.size() == 6);
        assertEquals(Arrays.asList("onSuccess()", "onFailed(404, error)"), events.subList(4, 6));
    }
}
