/*
 * Robolectric tests of the new-chat screen. They cover picking recipients by name or number
 * search, the per-recipient greetings sent by `sendNewChat`, and the order of send checks: text,
 * recipient, first-send confirmation, then SIM. They also check the thread stored in
 * `ThreadDbHelper` and the conversation started afterwards. `setUp` adds one contact with two
 * numbers, so a single search gives two results. Sent messages are collected in `SentSms.SENT`,
 * which the configured shadow fills.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SentSms;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.adapter.ContactResultAdapter;
import sdk.mobliepartner.mway.suntek.com.sdk.model.ContactBean;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SPUtil;
import standin.device.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentSms.class, qualifiers = SmsTestSupport.PHONE_SCREEN)
public class NewChatActivityTest extends SmsTestSupport {
    @Before
    public void setUp() throws Exception {
        // One contact holds both numbers, so one name search should list two rows.
        DeviceStandIns.addContact("李四", "13900000002", "13900000003");
    }

    /** SMS-3: two numbers of one contact picked by search, surname greetings, first-send confirmation. */
    @Test
    public void newChatSendsEachRecipientItsGreeting() throws Exception {
        // Both recipients are picked under the greeting name "李", so each message reads "李，新年好".
        NewChatActivity activity = SmsTestSupport.sendNewChat("新年好", "李", "13900000002", "李", "13900000003");
        SmsTestSupport.waitFor(() -> SentSms.SENT.size() == 2);
        ArrayList<String> sent = new ArrayList<>(SentSms.SENT);
        sent.sort(null);
        assertEquals(Arrays.asList("13900000002: 李，新年好", "13900000003: 李，新年好"), sent);
        // The first-send confirmation was accepted, so the flag is now set.
        assertTrue(SPUtil.getInstance().getBoolean(SPUtil.KEY_FIRST_SEND));
        // The thread address joins the recipients' numbers with ";".
        assertEquals("13900000002;13900000003", ThreadDbHelper.queryAll().get(0).getAddress());

        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), conversation.getComponent().getClassName());
        // The conversation receives one group member per recipient under "temp_data".
        ArrayList<GroupTemplateMemberDB> members = conversation.getParcelableArrayListExtra("temp_data");
        assertEquals(2, members.size());
    }

    /** SMS-3: a name search lists each number of a contact with two numbers once. */
    @Test
    public void searchListsEachNumberOnce() throws Exception {
        NewChatActivity activity = SmsTestSupport.follow(SmsTestSupport.openChatList());
        RecyclerView results = activity.findViewById(R.id.contactListView);
        ((EditText) activity.findViewById(R.id.input_number)).setText("李四");
        // More than one child is awaited because a single child would mean only one number has
        // appeared.
        SmsTestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 1);
        ArrayList<String> numbers = new ArrayList<>();
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView phone = results.getChildAt(i).findViewById(R.id.contantphone_item);
            // Rows without a phone field are skipped.
            if (phone != null) numbers.add(phone.getText().toString());
        }
        numbers.sort(null);
        assertEquals(Arrays.asList("13900000002", "13900000003"), numbers);
    }

    /** Sending needs a text, a recipient, a ready SIM and the first-send confirmation. */
    @Test
    public void sendGuards() throws Exception {
        NewChatActivity activity = SmsTestSupport.follow(SmsTestSupport.openChatList());
        EditText text = activity.findViewById(R.id.chatInput);
        activity.findViewById(R.id.chatSend).performClick();
        // Empty text is checked before the recipients, so with both missing only this toast shows.
        assertEquals("短信内容不能为空", ShadowToast.getTextOfLatestToast());
        text.setText("你好");
        activity.findViewById(R.id.chatSend).performClick();
        assertEquals("请添加收件人", ShadowToast.getTextOfLatestToast());

        EditText number = activity.findViewById(R.id.input_number);
        // A number not among the contacts shows an add row, and clicking that row's parent adds
        // the number as a recipient.
        number.setText("10086");
        SmsTestSupport.waitFor(() -> activity.findViewById(R.id.add_number_text) != null
                && activity.findViewById(R.id.add_number_text).isShown());
        ((View) activity.findViewById(R.id.add_number_text).getParent()).performClick();
        activity.findViewById(R.id.chatSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SmsTestSupport.waitFor(() -> true);
        assertFalse(SPUtil.getInstance().getBoolean(SPUtil.KEY_FIRST_SEND));

        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE))
                .setSimState(TelephonyManager.SIM_STATE_ABSENT);
        // With the SIM absent, the send is confirmed and then stopped by the SIM check. Nothing is
        // sent and no thread is stored.
        activity.findViewById(R.id.chatSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTestSupport.waitFor(() -> true);
        assertEquals("未检测到SIM卡", ShadowToast.getTextOfLatestToast());
        assertTrue(SentSms.SENT.isEmpty());
        assertTrue(ThreadDbHelper.queryAll().isEmpty());
    }

    /** SMS-3: a number typed with its +86 prefix finds the contact that has it. */
    @Test
    public void aNumberTypedWithPlus86FindsItsContact() throws Exception {
        NewChatActivity activity = SmsTestSupport.follow(SmsTestSupport.openChatList());
        RecyclerView results = activity.findViewById(R.id.contactListView);
        ((EditText) activity.findViewById(R.id.input_number)).setText("+8613900000002");
        SmsTestSupport.waitFor(() -> results.getVisibility() == View.VISIBLE);
        ArrayList<String> numbers = new ArrayList<>();
        for (ContactBean bean : ((ContactResultAdapter) results.getAdapter()).getData()) numbers.add(bean.getTelephone());
        assertEquals(Arrays.asList("13900000002"), numbers);
    }

    /** SMS-3: deleting a recipient whose number begins another's leaves that other number whole. */
    @Test
    public void deletingARecipientLeavesTheOthersNumbersWhole() throws Exception {
        NewChatActivity activity = SmsTestSupport.follow(SmsTestSupport.openChatList());
        EditText number = activity.findViewById(R.id.input_number);
        TextView add = activity.findViewById(R.id.add_number_text);
        // "10086" is a prefix of "1008611". Removing text from "10086;1008611" would leave ";11",
        // so this is the case to check.
        for (String typed : new String[]{"10086", "1008611"}) {
            number.setText(typed);
            SmsTestSupport.waitFor(() -> add.isShown() && add.getText().toString().contains(typed));
            ((View) add.getParent()).performClick();
        }
        // Each recipient chip carries its number as its tag. The test clicks it twice to delete
        // it.
        View chip = activity.findViewById(R.id.input_layout).findViewWithTag("10086");
        chip.performClick();
        chip.performClick();
        ((EditText) activity.findViewById(R.id.chatInput)).setText("你好");
        activity.findViewById(R.id.chatSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTestSupport.waitFor(activity::isFinishing);
        // Only the remaining recipient is kept, whole, both in the stored thread and in the
        // started conversation's number extra.
        assertEquals("1008611", ThreadDbHelper.queryAll().get(0).getAddress());
        assertEquals("1008611", shadowOf(activity).getNextStartedActivity().getStringExtra(MessageActivity.KEY_NUMBER));
    }
}
