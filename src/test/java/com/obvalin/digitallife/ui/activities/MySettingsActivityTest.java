/*
 * Robolectric test of the settings screen, reached from the My tab while logged in as the password
 * test's number. It sets a password through the forget-password form, opened with the number
 * locked, and proves the password works. It then logs out and checks the login info, the saved
 * cookie and the server's 401. Finally it resumes the main screen so the My tab redraws in its
 * logged-out state. setUp logs in through AppTestSupport.logIn before each test.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.ui.models.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicReference;

import standin.device.DeviceStandIns;

/** APP-10: my settings, set the password with the number locked, and log out. */
@RunWith(RobolectricTestRunner.class)
public class MySettingsActivityTest extends AppTestSupport {
    /**
     * The same number as in LoginWithPasswordActivityTest. Its resetPassword fills in the number
     * only when the field is empty, so here the locked value is used.
     */
    private static final String MOBILE = LoginWithPasswordActivityTest.MOBILE;

    @Before
    public void setUp() {
        DeviceStandIns.register();
        AppTestSupport.logIn(MOBILE, null);
    }

    /** APP-10: from the My tab: 设置密码 for the signed-in number, then log out; the tab shows the prompt again. */
    @Test
    public void setPasswordThenLogOut() {
        ActivityController<MainFrameActivity> mainController = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = mainController.get();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        main.findViewById(R.id.frag_my_set_rl).performClick();
        MySettingsActivity settings = Robolectric.buildActivity(MySettingsActivity.class, nextStarted(main)).setup().get();

        settings.findViewById(R.id.act_mysettings_modify_rl).performClick();
        // The settings screen reuses ForgetPasswordActivity. Opened from here, it holds the
        // signed-in number in a field that is not focusable, and its toolbar title is 设置密码.
        ForgetPasswordActivity form = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(settings)).setup().get();
        EditText mobile = form.findViewById(R.id.act_forget_password_mobile_number_et);
        assertEquals(MOBILE, mobile.getText().toString());
        assertFalse(mobile.isFocusable());
        assertEquals("设置密码", ((TextView) form.findViewById(R.id.act_forget_password_toolbar)
                .findViewById(R.id.toolbar_mid_tv)).getText().toString());
        LoginWithPasswordActivityTest.resetPassword(form, "secret-10");
        AtomicReference<String> token = new AtomicReference<>();
        // A direct password login through DLCMCCLoginUtils proves the new password is accepted.
        // The callback stores the token, and the wait ends once it is non-null.
        DLCMCCLoginUtils.getAccessTokenByPassword(MOBILE, "secret-10", token::set);
        await(() -> token.get() != null);

        // 200 before logout and 401 after, from the same cookie client, shows that logout removed
        // the session the client sends.
        assertEquals(200, LoginActivityTest.signedInCall());
        settings.findViewById(R.id.act_settings_logoff_tv).performClick();
        await(settings::isFinishing);
        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertNull(LoginInfo.getInstance());
        // The cookie preference is left as an empty string rather than removed, so getString
        // returns "" and not the null default.
        assertEquals("", DLApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE).getString("cookie", null));
        assertEquals(401, LoginActivityTest.signedInCall());

        // The tab redraws on resume. Afterwards the login prompt is visible, the content row is
        // gone, and the settings row leads to LoginActivity.
        mainController.pause().resume();
        assertEquals(View.VISIBLE, main.findViewById(R.id.frag_my_login_tv).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.frag_my_content_rl).getVisibility());
        main.findViewById(R.id.frag_my_set_rl).performClick();
        Intent next = nextStarted(main);
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
