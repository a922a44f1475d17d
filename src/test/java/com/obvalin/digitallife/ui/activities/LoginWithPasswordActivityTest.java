/*
 * Robolectric tests of the password login and of resetting a password with an SMS code. They run
 * in a fresh process, with the server's app state reset before each test. resetPasswordThenLogIn
 * walks from LoginActivity to LoginWithPasswordActivity to ForgetPasswordActivity, resets the
 * password and logs in. It then feeds the password screen's RESULT_OK back to the first screen so
 * that screen closes too. resetPassword reads the code from the SMS inbox through the content
 * resolver, and MySettingsActivityTest reuses it along with MOBILE.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.content.Intent;
import android.widget.EditText;

import com.obvalin.digitallife.FreshProcess;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.models.LoginInfo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.server.StubServer;
import standin.device.DeviceStandIns;

/** APP-8: forgot password, then log in with it. */
@RunWith(RobolectricTestRunner.class)
public class LoginWithPasswordActivityTest {
    /**
     * This class does not extend AppTestSupport, so it gets its process handling from this rule
     * and sets up the server itself in setUp.
     */
    @Rule
    public final FreshProcess process = new FreshProcess();

    /**
     * Shared with MySettingsActivityTest, which logs in as this number.
     */
    static final String MOBILE = "13800138000";

    @Before
    public void setUp() {
        // Resets the server's app state before each test, so a password set by one test does not
        // carry over into the next.
        StubServer.ensureStarted().app.reset();
        DeviceStandIns.register();
    }

    /** APP-8: from the SMS login to the password login, reset the password with a code, log in; both screens close. */
    @Test
    public void resetPasswordThenLogIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.act_login_use_password_tv).performClick();
        // toPassword is kept so the same intent can be answered back to the login screen at the
        // end.
        Intent toPassword = nextStarted(login);
        LoginWithPasswordActivity password = Robolectric.buildActivity(LoginWithPasswordActivity.class, toPassword).setup().get();
        password.findViewById(R.id.act_login_with_pwd_forgot_pwd_tv).performClick();
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class, nextStarted(password)).setup().get();

        resetPassword(forget, "secret-1");
        // resetPassword has already waited for the form to finish, so the success toast is in
        // place by now.
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        logIn(password, "secret-1");
        await(password::isFinishing);
        // RESULT_OK from the password screen is the signal the SMS login screen finishes on, as
        // the receiveResult below checks.
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals(13800138000L, LoginInfo.getInstance().userInfo.mobile);
        // Robolectric does not pass results between activities built separately, so the result is
        // delivered to the login screen by hand.
        shadowOf(login).receiveResult(toPassword, Activity.RESULT_OK, null);
        assertTrue(login.isFinishing());
    }

    /** A wrong password gets no token; the screen stays. Two passwords that differ are not sent. */
    @Test
    public void wrongPasswordAndMismatchRefused() {
        ForgetPasswordActivity forget = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        type(forget, R.id.act_forget_password_mobile_number_et, MOBILE);
        type(forget, R.id.act_forget_password_sms_code_et, "123456");
        type(forget, R.id.act_forget_password_password_et, "secret-1");
        type(forget, R.id.act_forget_password_confirm_pwd_et, "secret-2");
        forget.findViewById(R.id.act_forget_password_commit_tv).performClick();
        // The mismatch is refused on the form itself: the toast is checked right after the click,
        // with no wait for the server.
        assertEquals("请检查您输入密码是否一致", ShadowToast.getTextOfLatestToast());
        assertFalse(forget.isFinishing());

        LoginWithPasswordActivity password = Robolectric.buildActivity(LoginWithPasswordActivity.class).setup().get();
        logIn(password, "not-the-password");
        // Unlike the mismatch, a wrong password needs the server's reply, hence the wait on the
        // toast text.
        await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());
        assertNull(LoginInfo.getInstance());
    }

    /** Asks a reset code for the number on the form (or the one typed in), reads it from the inbox and sets the password. */
    static void resetPassword(ForgetPasswordActivity forget, String newPassword) {
        EditText mobile = forget.findViewById(R.id.act_forget_password_mobile_number_et);
        // A form opened from the settings screen already holds the locked number, so MOBILE is
        // typed only into an empty field.
        if (mobile.getText().length() == 0) mobile.setText(MOBILE);
        forget.findViewById(R.id.act_forget_password_get_sms_code_tv).performClick();
        // The button turning disabled marks the code request as sent. Only then is the inbox read.
        await(() -> !forget.findViewById(R.id.act_forget_password_get_sms_code_tv).isEnabled());
        type(forget, R.id.act_forget_password_sms_code_et, latestCode());
        type(forget, R.id.act_forget_password_password_et, newPassword);
        type(forget, R.id.act_forget_password_confirm_pwd_et, newPassword);
        forget.findViewById(R.id.act_forget_password_commit_tv).performClick();
        // The form finishes on a successful reset. Callers go on only after it has.
        await(forget::isFinishing);
    }

    /** The code in the newest message of the inbox. */
    static String latestCode() {
        // Ordered by _id descending, so the first row is the newest message. Only the body column
        // is read.
        try (Cursor c = DLApplication.getInstance().getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[]{"body"}, null, null, "_id desc")) {
            assertTrue(c.moveToFirst());
            // The first run of six digits in the body is the code; a body holding 123456 yields
            // 123456. A body with no such run fails the assertion.
            Matcher m = Pattern.compile("\\d{6}").matcher(c.getString(0));
            assertTrue(m.find());
            return m.group();
        }
    }

    /**
     * Always fills in MOBILE; only the password changes between calls.
     */
    private static void logIn(LoginWithPasswordActivity password, String secret) {
        type(password, R.id.act_login_with_pwd_mobile_number_et, MOBILE);
        type(password, R.id.act_login_with_pwd_password_et, secret);
        password.findViewById(R.id.act_login_with_pwd_login_tv).performClick();
    }

    /**
     * setText sets the text directly, with no key events, though the field's text watchers still
     * run.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }
}
