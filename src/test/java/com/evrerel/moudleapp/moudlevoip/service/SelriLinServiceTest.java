package com.evrerel.moudleapp.moudlevoip.service;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.ME;
import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.nextScreen;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.VoipTestHost;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.demo.DialActivity;
import com.evrerel.moudleapp.moudlevoip.manager.CallRecordMgr;
import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.voipengine.NativeEngineInterface;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import com.obvalin.digitallife.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import selrilin.conference.base.data.ConnectionState;
import selrilin.conference.talk.activity.CallActivity;
import selrilin.conference.util.PreferenceUtils;

/** The VoIP login service (VOIP-4). */
@RunWith(RobolectricTestRunner.class)
public class SelriLinServiceTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    private Application app;
    private ServiceController<SelriLinService> service;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        VoipTestHost.stop();
    }

    private void startService() {
        service = VoipTestHost.startService(app);
        assertEquals(ME, PreferenceUtils.getPrefString(app, "username", null));
    }

    private static void invite(int session, String from) {
        NativeEngineInterface.invite(session, from, ME, 1);
    }

    // VOIP-4: the user's login starts the service, whose login is tried behind the appkey check;
    // behind it the engine logs in, and an incoming call opens the incoming call screen. The password
    // is not kept in the preferences.
    @Test
    public void loginStartsTheServiceAndAnIncomingCallOpensTheScreen() {
        startService();
        assertNull(PreferenceUtils.getPrefString(app, "password", null));
        SdkTestSupport.login();
        invite(4, "13800000009");
        Intent screen = nextScreen(app, CallActivity.class);
        assertTrue(screen.getBooleanExtra("call_incoming", false));
        assertEquals("13800000009", screen.getStringExtra("callNumber"));
        assertEquals(4, screen.getIntExtra("callSession", -1));
    }

    // VOIP-4: an incoming call answered on the call screen that the service opens reaches the talking state.
    @Test
    public void incomingCallAnsweredOnTheScreenIsTalking() {
        startService();
        SdkTestSupport.login();
        invite(4, "13800000009");
        ActivityController<CallActivity> call =
                Robolectric.buildActivity(CallActivity.class, nextScreen(app, CallActivity.class)).setup();
        VoipTestHost.click(call.get().getWindow().getDecorView(), R.id.voip_call_answer);
        TextView state = call.get().findViewById(R.id.voip_call_state);
        await(() -> app.getString(R.string.voip_state_talking).contentEquals(state.getText()));
        call.destroy();
    }

    // VOIP-4: a call that comes while another rings is refused and stored as missed.
    @Test
    public void incomingCallWhileBusyBecomesAMissedRecord() {
        startService();
        SdkTestSupport.login();
        invite(4, "13800000009");
        nextScreen(app, CallActivity.class);
        invite(5, "13800000008");
        assertNull(shadowOf(app).getNextStartedActivity());
        List<CallRecordBean> records = CallRecordMgr.getInstance(app).queryDistinctCords();
        assertEquals(1, records.size());
        assertEquals("13800000008", records.get(0).getCallNumber());
        assertEquals(3, records.get(0).getDirection());
    }

    // VOIP-4: a call the user starts during a phone call is refused with a toast and leaves the
    // service free, so the next incoming call still opens its screen.
    @Test
    public void callRefusedDuringAPhoneCallLeavesTheServiceFree() {
        startService();
        SdkTestSupport.login();
        TelephonyManager phone = (TelephonyManager) service.get().getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        ICmccManager.getInstance().actionStartAudio1V1(app, "13800000007", "13800000007");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        shadowOf(phone).setCallState(TelephonyManager.CALL_STATE_IDLE);
        invite(4, "13800000009");
        assertTrue(nextScreen(app, CallActivity.class).getBooleanExtra("call_incoming", false));
    }

    // VOIP-4: the server's logout of the account (signed in elsewhere) is the account conflict: an
    // open VoIP screen clears the stored user and logs the engine out.
    @Test
    public void serverLogoutIsAnAccountConflictThatLogsOut() {
        startService();
        SdkTestSupport.login();
        assertTrue(VoIPEngine.getInstance().getUserPasswordEncrypted().length() > 0);
        ActivityController<DialActivity> screen = Robolectric.buildActivity(DialActivity.class).setup();
        NativeEngineInterface.logout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("CONNECT_ACCOUNT_CONFLICT_FLAG", PreferenceUtils.getPrefString(app, ConnectionState.CONNECT_ACCOUNT_CONFLICT_FLAG, ""));
        assertNull(PreferenceUtils.getPrefString(app, "username", null));
        assertEquals("", VoIPEngine.getInstance().getUserPasswordEncrypted());
        screen.destroy();
    }
}
