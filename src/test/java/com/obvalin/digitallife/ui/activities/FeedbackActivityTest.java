/*
 * Tests the feedback screen against the server, with a number logged in before each test. One test
 * reaches the screen from the My tab. It checks that the counter follows the typed text, that send
 * is enabled only for non-blank text, and that the sent text is stored on the server under that
 * number. The other test empties the server after the login and checks the 401 path back to the
 * login screen.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.models.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** APP-11: feedback. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest extends AppTestSupport {
    /**
     * Hides the base class's number; the server's records for this test are looked up under this
     * one.
     */
    private static final String MOBILE = "13500005555";

    @Before
    public void setUp() {
        // A null intent makes logIn build a fresh login screen.
        AppTestSupport.logIn(MOBILE, null);
    }

    /** APP-11: from the My tab: the counter follows the text, send only with text, the text reaches the server. */
    @Test
    public void feedbackSent() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        main.findViewById(R.id.frag_my_feedback_rl).performClick();
        // The feedback screen is built from the intent the main screen started, because
        // Robolectric records started activities without creating them.
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, nextStarted(main)).setup().get();
        EditText text = feedback.findViewById(R.id.act_feedback_et);
        TextView send = feedback.findViewById(R.id.act_feedback_send_tv);
        TextView counter = feedback.findViewById(R.id.act_feedback_tv);

        // Three spaces count as 3 in the counter but leave send disabled, so the counter counts
        // raw characters while send needs non-blank text.
        text.setText("   ");
        assertFalse(send.isEnabled());
        assertEquals("3/200", counter.getText().toString());
        text.setText("希望增加夜间模式");
        assertTrue(send.isEnabled());
        assertEquals("8/200", counter.getText().toString());
        send.performClick();
        await(feedback::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("希望增加夜间模式"), server.app.user(MOBILE).feedback);
    }

    /** A 401 (the session gone on the server) logs the user out and opens the login screen. */
    @Test
    public void unauthorizedSendsToLogin() {
        // Emptying the server after the login drops the session the client still holds, so the
        // next request is answered with 401.
        server.app.reset();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.act_feedback_et)).setText("还在吗");
        feedback.findViewById(R.id.act_feedback_send_tv).performClick();
        assertEquals(LoginActivity.class.getName(), nextStarted(feedback).getComponent().getClassName());
        assertTrue(feedback.isFinishing());
        assertNull(LoginInfo.getInstance());
    }
}
