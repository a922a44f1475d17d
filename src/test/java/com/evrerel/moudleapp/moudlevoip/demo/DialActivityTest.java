/*
 * Tests the dial pad and the outgoing call screen it opens. setUp starts the host, creates the
 * service without starting it, and runs DialActivity through setup. The first test types on the
 * pad and checks the extras of the started CallActivity intent. The second logs the engine in
 * through SdkTestSupport.login and builds CallActivity from that intent. It then waits for the
 * talking state, hangs up, and reads the stored record back through CallRecordMgr. tearDown
 * destroys the pad, then the service, and stops the host last.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.click;
import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.nextScreen;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.VoipTestHost;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.manager.CallRecordMgr;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import com.mobile.voip.sdk.SdkTestSupport;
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

import selrilin.conference.talk.activity.CallActivity;

/** The dial pad and the outgoing 1v1 call it places (VOIP-1). */
@RunWith(RobolectricTestRunner.class)
public class DialActivityTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    private Application app;
    private ServiceController<SelriLinService> service;
    private ActivityController<DialActivity> dial;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
        service = Robolectric.buildService(SelriLinService.class).create();
        dial = Robolectric.buildActivity(DialActivity.class).setup();
    }

    @After
    public void tearDown() {
        dial.destroy();
        service.destroy();
        VoipTestHost.stop();
    }

    // VOIP-1: digits, '+' from a long press on 0, delete and clear, then the call button opens the
    // call screen with the number through ICmccManager and SelriLinService.
    @Test
    public void dialledNumberReachesTheCallScreen() {
        // The decor view is the root, so click and findViewById search the whole window.
        View pad = dial.get().getWindow().getDecorView();
        EditText digits = (EditText) pad.findViewById(R.id.digitsText);
        View call = pad.findViewById(R.id.callButton);
        // The call button stays disabled while the digits field is empty.
        assertFalse(call.isEnabled());

        // Trace: a long press on 0 gives "+", then 8, 6 and * give "+86*". One delete removes the
        // "*", and a long press on delete clears the field to "".
        pad.findViewById(R.id.button0).performLongClick();
        click(pad, R.id.button8);
        click(pad, R.id.button6);
        click(pad, R.id.buttonStar);
        assertEquals("+86*", digits.getText().toString());
        click(pad, R.id.deleteButton);
        assertEquals("+86", digits.getText().toString());
        pad.findViewById(R.id.deleteButton).performLongClick();
        assertEquals("", digits.getText().toString());
        assertFalse(call.isEnabled());

        // These keys type "13902", the number the call screen must receive.
        for (int key : new int[]{R.id.button1, R.id.button3, R.id.button9, R.id.button0, R.id.button2}) {
            click(pad, key);
        }
        assertTrue(call.isEnabled());
        call.performClick();

        Intent screen = nextScreen(app, CallActivity.class);
        assertEquals("13902", screen.getStringExtra("callNumber"));
        // The defaults (true, -1) differ from the expected values, so each assert proves the extra
        // was really set.
        assertFalse(screen.getBooleanExtra("call_incoming", true));
        assertEquals(1, screen.getIntExtra("call_type", -1));
    }

    // VOIP-1: the call screen dials through the engine, shows the answered video call, and its
    // hang-up stores an outgoing record.
    @Test
    public void callScreenDialsShowsVideoAndRecordsTheCall() {
        // Logs the engine in against the stub server, so the call screen can actually dial.
        SdkTestSupport.login();
        dial.get().findViewById(R.id.button5).performClick();
        dial.get().findViewById(R.id.callButton).performClick();
        ActivityController<CallActivity> controller =
                Robolectric.buildActivity(CallActivity.class, nextScreen(app, CallActivity.class)).setup();
        Activity screen = controller.get();
        assertEquals("5", ((TextView) screen.findViewById(R.id.voip_call_name)).getText().toString());

        TextView state = (TextView) screen.findViewById(R.id.voip_call_state);
        // Waits until the state text reads "通话中", idling the main looper for up to 10 s.
        await(() -> "通话中".equals(state.getText().toString()));
        ViewGroup remote = (ViewGroup) screen.findViewById(R.id.voip_call_remote);
        ViewGroup local = (ViewGroup) screen.findViewById(R.id.voip_call_local);
        // A SurfaceView as the first child of both the remote and the local container shows that
        // video is rendered both ways.
        assertTrue(remote.getChildAt(0) instanceof SurfaceView);
        assertTrue(local.getChildAt(0) instanceof SurfaceView);

        screen.findViewById(R.id.voip_call_hangup).performClick();
        assertTrue(screen.isFinishing());
        // Reads the records the hang-up wrote. There must be exactly one, for "5", with direction
        // 2.
        List<CallRecordBean> records = CallRecordMgr.getInstance(app).queryDistinctCords();
        assertEquals(1, records.size());
        assertEquals("5", records.get(0).getCallNumber());
        assertEquals(2, records.get(0).getDirection());
        // Destroyed here, because tearDown knows only the dial controller.
        controller.destroy();
    }
}
