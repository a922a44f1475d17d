package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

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
        DeviceStandIns.addContact("李四", "13900000002", "13900000003");
    }

    /** SMS-3: two numbers of one contact picked by search, surname greetings, first-send confirmation. */
    @Test
    public void sms3_newChatSendsEachRecipientItsGreeting() throws Exception {
        NewChatActivity activity = SmsTestSupport.sendNewChat("新年好", "李", "13900000002", "李", "13900000003");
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
    }
}
