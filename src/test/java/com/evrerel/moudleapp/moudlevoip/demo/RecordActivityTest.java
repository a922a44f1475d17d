/*
 * Tests the call records screen. setUp starts the host and creates the service. add writes each
 * record through ICmccManager.insertCallRecord, and open then builds RecordActivity and lays out
 * its list so rows exist as child views. Records are inserted before open, except in the
 * conference test, which adds one while the list is open. That test idles the looper and lays the
 * list out again so the reload shows. tearDown destroys the screen only if a test opened it, then
 * the service, then stops the host.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.nextScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.VoipTestHost;
import com.evrerel.moudleapp.moudlevoip.bean.CallRecordBean;
import com.evrerel.moudleapp.moudlevoip.bean.PersonalInfo;
import com.evrerel.moudleapp.moudlevoip.demo.adapter.TabRecordAdapter;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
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

import java.util.Calendar;
import java.util.GregorianCalendar;

import selrilin.conference.talk.activity.CallActivity;

/** The call records (VOIP-2). */
@RunWith(RobolectricTestRunner.class)
public class RecordActivityTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    /**
     * One minute in milliseconds. For example, 31 * 24 * 60 * MINUTE is 31 days.
     */
    private static final long MINUTE = 60 * 1000L;
    private Application app;
    private ServiceController<SelriLinService> service;
    private ActivityController<RecordActivity> records;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
        service = Robolectric.buildService(SelriLinService.class).create();
    }

    @After
    public void tearDown() {
        // The date-format test never opens the screen, so records can still be null.
        if (records != null) {
            records.destroy();
        }
        service.destroy();
        VoipTestHost.stop();
    }

    private static void add(String number, long startTime, int direction, int callType) {
        CallRecordBean bean = new CallRecordBean();
        bean.setCallNumber(number);
        bean.setStartTime(startTime);
        bean.setDirection(direction);
        bean.setCallType(callType);
        ICmccManager.getInstance().insertCallRecord(bean);
    }

    /**
     * After setup the list has no children until it is measured and laid out at 480x800. Any later
     * data change needs another layout.
     */
    private RecyclerView open() {
        records = Robolectric.buildActivity(RecordActivity.class).setup();
        RecyclerView list = (RecyclerView) records.get().findViewById(R.id.calllog_rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static TextView text(RecyclerView list, int row, int id) {
        return (TextView) list.getChildAt(row).findViewById(id);
    }

    // VOIP-2: the last 30 days newest first, adjacent calls of one number and direction folded into
    // one row, a missed call in red, and a tap calls the number back.
    @Test
    public void recordsListedFoldedAndCalledBack() {
        long now = System.currentTimeMillis();
        // This record is 31 days old, outside the 30-day window, so it is neither listed nor
        // counted in the fold below.
        add("13800000002", now - 31 * 24 * 60 * MINUTE, 2, 1);
        // Newest first, the order is 02 (1 min ago), 02 (2 min), 03 (3 min). The two adjacent 02
        // calls fold into the row "13800000002（2）", giving 2 rows in all.
        add("13800000003", now - 3 * MINUTE, 3, 1);
        add("13800000002", now - 2 * MINUTE, 2, 1);
        add("13800000002", now - MINUTE, 2, 1);

        RecyclerView list = open();
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("13800000002（2）", text(list, 0, R.id.call_name_tv).getText().toString());
        assertEquals("13800000003", text(list, 1, R.id.call_name_tv).getText().toString());
        // The direction-3 row's name is drawn in #FF4C4C red.
        assertEquals(Color.parseColor("#FF4C4C"), text(list, 1, R.id.call_name_tv).getCurrentTextColor());

        // Tapping the folded row calls its number back.
        list.getChildAt(0).performClick();
        Intent call = nextScreen(app, CallActivity.class);
        assertEquals("13800000002", call.getStringExtra("callNumber"));
    }

    // VOIP-2: on the 1st of a month, a call of the evening before is shown as yesterday's.
    @Test
    public void callOfDayBeforeTheFirstShownAsYesterday() {
        // Trace: Jan 1, 10:00 local time minus 12 hours is 22:00 on Dec 31. That crosses both the
        // month and the year, and must still read "昨天 22:00".
        long jan1 = new GregorianCalendar(2025, Calendar.JANUARY, 1, 10, 0).getTimeInMillis();
        SystemClock.setCurrentTimeMillis(jan1);
        assertEquals("昨天 22:00", TabRecordAdapter.getDetailFormattedTime(jan1 - 12 * 60 * MINUTE));
    }

    // VOIP-2: a conference row names its members (the user as 我), shows 多方通话, and a tap does
    // not dial; a new record reloads the open list.
    @Test
    public void conferenceRowNamesMembersAndIsNotCalledBack() {
        // Sets the user's number, so a member equal to ME is shown as 我.
        PersonalInfo.getInstance().setPhoneNo(VoipTestHost.ME);
        RecyclerView list = open();
        // With no records, the list is empty and the no_one_hint view is visible.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, records.get().findViewById(R.id.no_one_hint).getVisibility());

        // Members are joined with a full-width "，", and callType 2 marks a conference. Expected
        // display: ME becomes 我 and the separators become ASCII commas.
        add(VoipTestHost.ME + "，13800000004，13800000005", System.currentTimeMillis(), 2, 2);
        // Runs the reload the insert posted to the main looper. The layout on the next line then
        // turns the new row into a child view.
        shadowOf(Looper.getMainLooper()).idle();
        list.layout(0, 0, 480, 800);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("我,13800000004,13800000005", text(list, 0, R.id.call_name_tv).getText().toString());
        assertEquals("多方通话", text(list, 0, R.id.call_number_tv).getText().toString());

        list.getChildAt(0).performClick();
        // After the tap and an idle, no activity was started, so a conference row is not dialled.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
