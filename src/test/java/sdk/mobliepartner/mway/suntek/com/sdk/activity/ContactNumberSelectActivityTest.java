package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import standin.device.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SmsTestSupport.PHONE_SCREEN)
public class ContactNumberSelectActivityTest extends SmsTestSupport {
    /**
     * Contact ids returned by addContact, needed to make these two the group's members.
     */
    private long zhang, li;

    @Before
    public void setUp() throws Exception {
        zhang = DeviceStandIns.addContact("张三", "13900000001");
        li = DeviceStandIns.addContact("李四", "13900000002", "13900000003");
        DeviceStandIns.addContact("Alice", "13900000004");
        DeviceStandIns.addContact("王五", "13900000005");
        // i runs from 10 to 24, adding 15 contacts with 11-digit numbers such as 13700000010.
        for (int i = 10; i < 25; i++) DeviceStandIns.addContact("Yan" + i, "137000000" + i);
        DeviceStandIns.addGroup("System Group: Family", zhang, li);
    }

    /** From the compose screen's add button: choice 0 is the contact picker, 1 the groups. */
    static Activity openPicker(NewChatActivity compose, int choice) throws Exception {
        // The dialog's two rows must be laid out before performItemClick, which needs the child
        // view; position and id are both passed as choice.
        compose.findViewById(R.id.btnAdd).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        SmsTestSupport.waitFor(() -> choices.getChildCount() == 2);
        choices.performItemClick(choices.getChildAt(choice), choice, choice);
        return SmsTestSupport.follow(compose);
    }

    /**
     * Searches only the laid-out children, so a row scrolled off screen is not found and raises an
     * AssertionError.
     */
    static void tapRow(RecyclerView list, String number) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView shown = list.getChildAt(i).findViewById(R.id.number);
            if (shown.getText().toString().equals(number)) {
                list.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + number);
    }

    /** Saves the picker's selection and hands the result to the compose screen; returns the numbers. */
    static String save(Activity picker, Activity caller) {
        // iv_right is the confirm button. receiveResult uses the request recorded when the caller
        // started the picker, so the caller's onActivityResult receives the data. The "datas"
        // extra holds the chosen numbers joined by ';'.
        picker.findViewById(R.id.iv_right).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent data = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(new Intent(caller, picker.getClass()), Activity.RESULT_OK, data);
        return data.getStringExtra("datas");
    }

    /** SMS-5: numbers picked in the address book by search and through the letter bar. */
    @Test
    public void pickNumbersBySearchAndByLetter() throws Exception {
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        ContactNumberSelectActivity picker = (ContactNumberSelectActivity) openPicker(compose, 0);
        RecyclerView list = picker.findViewById(R.id.contactSelectListView);
        // 19 contacts give 20 rows, because one contact has two numbers. The first row's index
        // letter is A, so the sorted list starts with Alice.
        SmsTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20 && list.getChildCount() > 0);
        assertEquals("A", ((TextView) list.getChildAt(0).findViewById(R.id.tv_index)).getText().toString());

        EditText search = picker.findViewById(R.id.main_search);
        // The search narrows the list to the single row holding 13900000001. Clearing the text
        // brings all 20 rows back.
        search.setText("zhang");
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        tapRow(list, "13900000001");
        search.setText("");
        SmsTestSupport.waitFor(() -> list.getAdapter().getItemCount() == 20);

        View bar = picker.findViewById(R.id.main_side_bar);
        // 22.5/27 places the touch at the centre of slot 22 (counting from 0) of 27 equal slots on
        // the bar. The list is then expected to scroll so that row 3 is the first visible one.
        float y = bar.getHeight() * (22.5f / 27);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 5, y, 0));
        // waitFor(() -> true) idles the main looper once for 20 ms and returns, which lets posted
        // scroll work run before the check.
        SmsTestSupport.waitFor(() -> true);
        assertEquals(3, ((LinearLayoutManager) list.getLayoutManager()).findFirstVisibleItemPosition());
        tapRow(list, "13900000005");

        // Both picks come back in one string joined by ';', and the compose screen then lists two
        // recipients.
        assertEquals("13900000001;13900000005", save(picker, compose));
        ListView recipients = compose.findViewById(R.id.name_user_defined);
        SmsTestSupport.waitFor(() -> recipients.getAdapter().getCount() == 2);
    }

    /** SMS-5: a contact group's members picked through the group list. */
    @Test
    public void pickAGroupsMembers() throws Exception {
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        // Choice 1 opens the groups. The single group row shows a count of 2, from its two
        // members.
        ContactGroupActivity groups = (ContactGroupActivity) openPicker(compose, 1);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        assertEquals("家人", ((TextView) list.getChildAt(0).findViewById(R.id.group_item_name)).getText().toString());
        assertEquals("2人", ((TextView) list.getChildAt(0).findViewById(R.id.group_item_count)).getText().toString());
        list.getChildAt(0).performClick();

        // Tapping the group starts the picker with only its members, two rows. Only the first
        // number of the contact with two numbers is tapped.
        ContactNumberSelectActivity members = SmsTestSupport.follow(groups);
        RecyclerView rows = members.findViewById(R.id.contactSelectListView);
        SmsTestSupport.waitFor(() -> rows.getChildCount() == 2);
        tapRow(rows, "13900000001");
        tapRow(rows, "13900000002");
        // The result goes through two steps: save hands it to the group screen, which finishes.
        // The group screen's own result is then passed to the compose screen by hand.
        save(members, groups);
        assertEquals(true, groups.isFinishing());
        Intent result = shadowOf(groups).getResultIntent();
        shadowOf(compose).receiveResult(new Intent(compose, ContactGroupActivity.class), Activity.RESULT_OK, result);
        ListView recipients = compose.findViewById(R.id.name_user_defined);
        SmsTestSupport.waitFor(() -> recipients.getAdapter().getCount() == 2);
    }

    /** SMS-5: the address book's load finishing while a group's members are shown keeps those members and the ticks. */
    @Test
    public void aLoadFinishingKeepsTheGroupsMembersAndTicks() throws Exception {
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        ContactGroupActivity groups = (ContactGroupActivity) openPicker(compose, 1);
        RecyclerView list = groups.findViewById(R.id.recyclerView);
        SmsTestSupport.waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).performClick();

        ContactNumberSelectActivity members = SmsTestSupport.follow(groups);
        RecyclerView rows = members.findViewById(R.id.contactSelectListView);
        SmsTestSupport.waitFor(() -> rows.getChildCount() == 2);
        tapRow(rows, "13900000002");
        // The broadcast simulates the address book finishing a reload. The list must still hold
        // only the group's two rows rather than all 20, and save must return just the earlier
        // tick.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PersonManager.ACTION_LOAD_SUCCESS));
        SmsTestSupport.waitFor(() -> true);
        assertEquals(2, ((BaseQuickAdapter<?, ?>) rows.getAdapter()).getData().size());
        assertEquals("13900000002", save(members, groups));
    }
}
