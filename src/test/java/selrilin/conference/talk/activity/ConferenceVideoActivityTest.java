/*
 * Robolectric tests of starting a video conference through ICmccManager. setUp starts the VoIP
 * test host and its service, tearDown destroys the service and stops the host, and the
 * FreshProcess rule wraps each test. With a login, the start request makes the service open
 * ConferenceVideoActivity with call_create set; the built screen fills its members text from the
 * conference server, and hang-up finishes it and stores one call record. Without a login no screen
 * is started and a toast shows instead.
 */
package selrilin.conference.talk.activity;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.ME;
import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.nextScreen;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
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
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Conferences (VOIP-5). */
@RunWith(RobolectricTestRunner.class)
public class ConferenceVideoActivityTest {
    /**
     * JUnit applies this rule around each test method.
     */
    @Rule
    public final FreshProcess process = new FreshProcess();

    /**
     * The two callee numbers; the screen and the record list the current user ME ahead of them, in
     * this order.
     */
    private static final ArrayList<String> MEMBERS = new ArrayList<>(Arrays.asList("13800000004", "13800000005"));
    private Application app;
    private ServiceController<SelriLinService> service;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
        // Kept in a field so tearDown can destroy this service.
        service = VoipTestHost.startService(app);
    }

    @After
    public void tearDown() {
        // Service first, then the host, the reverse of the order setUp starts them in.
        service.destroy();
        VoipTestHost.stop();
    }

    // VOIP-5: a conference created with two members opens the conference screen from the service;
    // the screen creates it on the conference server, lists the server's members, and its hang-up
    // stores a conference record.
    @Test
    public void createdConferenceListsTheMembersFromTheServer() {
        // Login comes first; without it the start request only shows a toast, as the second test
        // checks.
        SdkTestSupport.login();
        ICmccManager.getInstance().actionStartVideoConf(app, MEMBERS);
        // nextScreen gives the intent that was started for this activity class.
        Intent intent = nextScreen(app, ConferenceVideoActivity.class);
        assertTrue(intent.getBooleanExtra("call_create", false));
        ActivityController<ConferenceVideoActivity> controller =
                Robolectric.buildActivity(ConferenceVideoActivity.class, intent).setup();
        Activity screen = controller.get();
        TextView members = (TextView) screen.findViewById(R.id.voip_conf_members);
        // await polls until the members text is ME, then each member, one per line.
        await(() -> members.getText().toString().equals(ME + "\n13800000004\n13800000005"));

        screen.findViewById(R.id.voip_conf_hangup).performClick();
        assertTrue(screen.isFinishing());
        // The test expects exactly one record, with call type 2 and a number that joins ME and the
        // members with the full-width comma "，".
        List<CallRecordBean> records = CallRecordMgr.getInstance(app).queryDistinctCords();
        assertEquals(1, records.size());
        assertEquals(2, records.get(0).getCallType());
        assertEquals(ME + "，13800000004，13800000005", records.get(0).getCallNumber());
        controller.destroy();
    }

    // VOIP-5: without the VoIP server login a conference is not created.
    @Test
    public void noConferenceWithoutTheServerLogin() {
        ICmccManager.getInstance().actionStartVideoConf(app, MEMBERS);
        // Idling the main looper runs the posted work, so any started activity or toast is in
        // place before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals("网络异常，服务正在重连，请稍后再试", ShadowToast.getTextOfLatestToast());
    }
}
