/*
 * Tests the contacts screen under Robolectric. Each test runs in a fresh process. setUp brings up
 * the shared host and creates the login service. Each test then seeds the device's contacts
 * through DeviceStandIns before it builds ContactActivity, so the screen's first load sees them.
 * It reads rows out of the laid-out RecyclerView and checks the intent of the call screen that a
 * tap starts. tearDown destroys the screen, then the service, and stops the host last. Every test
 * must assign contacts, because tearDown destroys it without a null check.
 */
package com.evrerel.moudleapp.moudlevoip.demo;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.nextScreen;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.R;
import com.evrerel.moudleapp.moudlevoip.VoipTestHost;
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

import java.time.Duration;

import selrilin.conference.talk.activity.CallActivity;
import standin.device.DeviceStandIns;

/** The contacts screen (VOIP-3). */
@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    private Application app;
    private ServiceController<SelriLinService> service;
    private ActivityController<ContactActivity> contacts;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
        // Only onCreate runs here. Unlike VoipTestHost.startService, there is no startCommand and
        // no loginVoip.
        service = Robolectric.buildService(SelriLinService.class).create();
    }

    @After
    public void tearDown() {
        // Order matters: the screen and the service go before VoipTestHost.stop, which destroys
        // the SDK and closes the record database.
        contacts.destroy();
        service.destroy();
        VoipTestHost.stop();
    }

    /**
     * A RecyclerView creates child views only when measured and laid out, so without the 480x800
     * pass getChildAt returns null. The row is a child index, so it matches the adapter position
     * only while every row fits on screen.
     */
    private static String text(RecyclerView list, int row, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
    }

    // VOIP-3: the device's contacts in sort-key order with their numbers as digits, a search by
    // number, and a tap on a found contact calls it.
    @Test
    public void contactsListedFilteredAndCalled() {
        DeviceStandIns.addContact("张三", "139 0000 0001");
        // The stored form is "13900000002", so the "+86" prefix, spaces and dashes are all dropped
        // from the number.
        DeviceStandIns.addContact("李四", "+86 139-0000-0002");
        contacts = Robolectric.buildActivity(ContactActivity.class).setup();
        Activity screen = contacts.get();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.contact_rv);
        // The list may fill after setup returns. await idles the main looper until both contacts
        // show, failing after 10 s.
        await(() -> list.getAdapter().getItemCount() == 2);
        // 李四 comes before 张三 because rows follow the contacts' sort key, not their insertion
        // order.
        assertEquals("李四", text(list, 0, R.id.item_contact_name));
        assertEquals("13900000002", text(list, 0, R.id.item_contact_mobile));
        assertEquals("张三", text(list, 1, R.id.item_contact_name));

        ((EditText) screen.findViewById(R.id.contact_list_select_search_input)).setText("0001");
        // Moves the main looper's clock 300 ms forward, so filter work posted with a delay runs
        // before the search panel is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.fl_search).getVisibility());
        RecyclerView found = (RecyclerView) screen.findViewById(R.id.search_tree_list);
        assertEquals(1, found.getAdapter().getItemCount());
        assertEquals("张三", text(found, 0, R.id.item_contact_name));

        // The expected callNumber 13900000001 is the digit form of "139 0000 0001", the only
        // contact matching "0001".
        found.getChildAt(0).performClick();
        assertEquals("13900000001", nextScreen(app, CallActivity.class).getStringExtra("callNumber"));
    }

    // VOIP-3: a phone row without a number is left out, and the contacts after it are still listed.
    @Test
    public void contactWithoutNumberLeavesTheRestListed() {
        // The cast picks the String overload of addContact for a contact with no number.
        DeviceStandIns.addContact("安娜", (String) null);
        DeviceStandIns.addContact("张三", "139 0000 0001");
        contacts = Robolectric.buildActivity(ContactActivity.class).setup();
        RecyclerView list = (RecyclerView) contacts.get().findViewById(R.id.contact_rv);
        // The numberless 安娜 is skipped, so one row remains and it is 张三, the contact added after
        // it.
        await(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("张三", text(list, 0, R.id.item_contact_name));
        assertEquals("13900000001", text(list, 0, R.id.item_contact_mobile));
    }
}
