/*
 * Exercises the thread list screen against rows written straight into the thread and message
 * databases by thread(). The tests cover ordering, opening and deleting a thread, the time format,
 * the redirect when the list is empty, and a denied permission. Most tests build ChatListActivity
 * directly and poll with waitFor, because the list fills only after the main looper runs.
 * Activities started by the screen are inspected through the shadow's next started activity.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.GregorianCalendar;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.SmsDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatListActivityTest extends SmsTestSupport {
    /**
     * Inserts a thread row, then one message row linked to the returned thread id, with the same
     * date, text and address. Returns the id narrowed to int for comparison with the intent's
     * string extra.
     */
    private static int thread(String address, long date) {
        int id = (int) ThreadDbHelper.insert(new ThreadDB(0, date, 0, "hello " + address, address, 0, 0, 0));
        SmsDbHelper.insert(new SmsDB(0, id, date, "hello " + address, address, 0, 2, 5, 0));
        return id;
    }

    /** SMS-2: threads newest first; a tap opens the conversation, a long press deletes it, new chat. */
    @Test
    public void threadListOpensAndDeletesThreads() {
        // Dates 1000 and 2000 ms make the second thread the newer one, so it must be at adapter
        // position 0. Its address holds two numbers joined by ';'.
        int older = thread("13900000001", 1000);
        int newer = thread("13900000002;13900000003", 2000);
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Waits for both the adapter count and the laid-out children, because
        // findViewHolderForAdapterPosition returns a holder only for rows already bound.
        SmsTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        TextView first = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.from);
        assertEquals("13900000002;13900000003", first.getText().toString());

        // Position 0 is the newer thread, so the opened intent carries its id as a string in
        // thread_id and its address in number.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.item_layout).performClick();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(String.valueOf(newer), opened.getStringExtra("thread_id"));
        assertEquals("13900000002;13900000003", opened.getStringExtra("number"));

        // A long press on position 1 targets the older thread. After confirming, idling the looper
        // lets the deletion finish. One thread must remain, and the older thread's messages must
        // be gone as well.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.item_layout).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ThreadDbHelper.queryAll().size());
        assertEquals(0, SmsDbHelper.queryByThreadId(older).size());
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.new_chat).performClick();
        assertEquals(NewChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** SMS-2: a thread's time reads on the 24-hour clock. */
    @Test
    public void threadTimeReadsOnTheTwentyFourHourClock() {
        // 22:16 must read as "22:16", not "10:16", which shows the 24-hour format. The calendar
        // uses the default time zone.
        thread("13900000001", new GregorianCalendar(2024, Calendar.MARCH, 5, 22, 16).getTimeInMillis());
        // openChatList also waits for the contacts to load, so the single row is checked only once
        // loading is over.
        RecyclerView list = SmsTestSupport.openChatList().findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        TextView date = list.getChildAt(0).findViewById(R.id.date);
        assertEquals("2024/03/05 22:16", date.getText().toString());
    }

    @Test
    public void anEmptyListOpensNewChatInstead() {
        // With no threads in the database, the screen finishes itself and starts the compose
        // screen.
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        SmsTestSupport.waitFor(activity::isFinishing);
        assertEquals(NewChatActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aDeniedPermissionClosesTheScreen() {
        // With SEND_SMS denied, the screen requests permissions; the test waits for that request
        // before answering it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.SEND_SMS);
        ChatListActivity activity = Robolectric.buildActivity(ChatListActivity.class).setup().get();
        SmsTestSupport.waitFor(() -> shadowOf(activity).getLastRequestedPermission() != null);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Only the first entry is set to denied. The others stay 0, which equals
        // PERMISSION_GRANTED, so a single denial is enough to close the screen. The request code
        // is passed back unchanged.
        int[] results = new int[asked.length];
        results[0] = PackageManager.PERMISSION_DENIED;
        activity.onRequestPermissionsResult(shadowOf(activity).getLastRequestedPermission().requestCode, asked, results);
        SmsTestSupport.waitFor(activity::isFinishing);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("权限被拒绝"));
    }
}
