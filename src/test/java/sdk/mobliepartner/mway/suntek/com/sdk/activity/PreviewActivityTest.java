/*
 * One Robolectric test: it stores a template, opens the compose screen's template grid through
 * `btnMore`, opens the only template's preview, checks the shown body and closes it with the back
 * button.
 */
package sdk.mobliepartner.mway.suntek.com.sdk.activity;

import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import sdk.mobliepartner.mway.suntek.com.sdk.R;
import sdk.mobliepartner.mway.suntek.com.sdk.SmsTestSupport;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDB;
import sdk.mobliepartner.mway.suntek.com.sdk.database.MessageTempLateDbHelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = SmsTestSupport.PHONE_SCREEN)
public class PreviewActivityTest extends SmsTestSupport {
    /** SMS-8: a downloaded template previewed from the compose screen's template grid; back closes it. */
    @Test
    public void previewShowsTheTemplateAndGoesBack() throws Exception {
        // The image path does not exist; only the body text is checked.
        MessageTempLateDbHelper.insert(new MessageTempLateDB("T1", "新春快乐", "/tmp/none.png", "", "春节"));
        NewChatActivity compose = SmsTestSupport.follow(SmsTestSupport.openChatList());
        compose.findViewById(R.id.btnMore).performClick();
        GridView grid = compose.findViewById(R.id.template_message_grid_view);
        // The grid gets its cells after a delay, so the test waits for the one stored template.
        SmsTestSupport.waitFor(() -> grid.getChildCount() == 1);
        grid.getChildAt(0).findViewById(R.id.preview_btn).performClick();

        // The preview button starts `PreviewActivity`, which is followed from the compose screen.
        PreviewActivity preview = SmsTestSupport.follow(compose);
        assertEquals("新春快乐", ((TextView) preview.findViewById(R.id.tv_content)).getText().toString());
        preview.findViewById(R.id.chatBtnBack).performClick();
        assertTrue(preview.isFinishing());
    }
}
