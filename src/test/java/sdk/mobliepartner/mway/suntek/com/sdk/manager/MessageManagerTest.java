/*
 * Robolectric tests of `MessageManager`. One checks that `insertsms` writes a row to the device
 * inbox provider and notifies its observers. The other checks that a group send produces one sent
 * report per recipient, and that each report gives exactly one toast. `SentSms`, set as a shadow,
 * records each send and its report intent, which the test then broadcasts with a chosen result
 * code.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.manager;

import android.app.Activity;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sdk.mobliepartner.mway.suntek.com.sdk.SentSms;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SentSms.class)
public class MessageManagerTest extends SmsTestSupport {
    /** SMS-10: insertsms stores the message in the device's inbox, whose observers hear of it. */
    @Test
    public void insertsmsStoresInTheInbox() {
        List<Uri> changes = new ArrayList<>();
        // `true` also observes child URIs, so the insert's own row URI is heard.
        RuntimeEnvironment.getApplication().getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        changes.add(uri);
                    }
                });
        // The returned row id must be positive. The stored type and status come back as the 1 and
        // 7 passed here.
        int id = MessageManager.getInstance().insertsms("10086", "验证码 123456", 0, 1, 7);
        assertTrue(id > 0);
        // The observer posts to the main looper, so it must be idled before `changes` is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("content://sms/" + id), changes.get(0));
        try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"address", "body", "type", "status"}, null, null, "date DESC")) {
            assertTrue(c.moveToFirst());
            // The newest inbox row is read first, and its address, body, type and status are
            // joined for one comparison.
            assertEquals("10086 验证码 123456 1 7", c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getInt(3));
        }
    }

    /** SMS-4: a group send tells each recipient's own sent report once: the first one sent, the second one failed. */
    @Test
    public void groupSendTellsEachRecipientsReport() {
        MessageManager.getInstance().sendSMSV3ByGroup("13900000001;13900000002", "你好", -1);
        // A group of two numbers gives two report intents, one per recipient.
        waitFor(() -> SentSms.SENT_REPORTS.size() == 2);
        int[] results = {Activity.RESULT_OK, SmsManager.RESULT_ERROR_GENERIC_FAILURE};
        List<String> told = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            int shown = ShadowToast.shownToastCount();
            Intent report = shadowOf(SentSms.SENT_REPORTS.get(i)).getSavedIntent();
            // Each report is sent as an ordered broadcast so that its receiver sees the chosen
            // result code: OK for the first, generic failure for the second.
            RuntimeEnvironment.getApplication().sendOrderedBroadcast(report, null, null, null, results[i], null, null);
            shadowOf(Looper.getMainLooper()).idle();
            // The change in toast count shows how many toasts each single report caused. The
            // expected value is 1 per report, with text matching its result.
            told.add((ShadowToast.shownToastCount() - shown) + " " + ShadowToast.getTextOfLatestToast());
        }
        assertEquals(Arrays.asList("1 发送成功", "1 发送失败"), told);
    }
}
