package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SentSms;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.GroupTemplateMemberDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.ThreadDbHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SPUtil;
import standin.device.DeviceStandIns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentSms.class, qualifiers = SmsTestSupport.PHONE_SCREEN)
public class NewChatActivityTest {

    @Before
    public void setUp() throws Exception {
        SmsTestSupport.setUp();
        DeviceStandIns.addContact("张三", "13900000001");
        DeviceStandIns.addContact("李四", "13900000002", "13900000003");
    }

    /** Types a name and picks the result row that shows this number. */
    private static void pick(NewChatActivity activity, String typed, String number) {
        EditText input = activity.findViewById(R.id.input_number);
        RecyclerView results = activity.findViewById(R.id.contactListView);
        input.setText(typed);
        SmsTestSupport.waitFor(() -> results.getVisibility() == android.view.View.VISIBLE && results.getChildCount() > 1);
        for (int i = 0; i < results.getChildCount(); i++) {
            TextView phone = results.getChildAt(i).findViewById(R.id.contantphone_item);
            if (phone != null && phone.getText().toString().equals(number)) {
                results.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError("no row for " + number);
    }

    /** SMS-3: two numbers of one contact picked by search, surname greetings, first-send confirmation. */
    @Test
    public void sms3_newChatSendsEachRecipientItsGreeting() throws Exception {
        NewChatActivity activity = SmsTestSupport.follow(SmsTestSupport.openChatList());
        pick(activity, "李", "13900000002");
        pick(activity, "李", "13900000003");
        ListView greetings = activity.findViewById(R.id.name_user_defined);
        SmsTestSupport.waitFor(() -> greetings.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            greetings.getChildAt(i).findViewById(R.id.family_name_selected).performClick();
            SmsTestSupport.waitFor(() -> true);
        }
        TextView preview = greetings.getChildAt(1).findViewById(R.id.sms_priview_name);
        assertEquals("李", preview.getText().toString());

        ((EditText) activity.findViewById(R.id.chatInput)).setText("新年好");
        activity.findViewById(R.id.chatSend).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SmsTestSupport.waitFor(() -> SentSms.SENT.size() == 2);
        ArrayList<String> sent = new ArrayList<>(SentSms.SENT);
        sent.sort(null);
        assertEquals(Arrays.asList("13900000002: 李，新年好", "13900000003: 李，新年好"), sent);
        assertTrue(SPUtil.getInstance().getBoolean(SPUtil.KEY_FIRST_SEND));
        assertEquals("13900000002;13900000003", ThreadDbHelper.queryAll().get(0).getAddress());

        Intent conversation = shadowOf(activity).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), conversation.getComponent().getClassName());
        ArrayList<GroupTemplateMemberDB> members = conversation.getParcelableArrayListExtra("temp_data");
        assertEquals(2, members.size());
        assertTrue(activity.isFinishing());
    }
}
