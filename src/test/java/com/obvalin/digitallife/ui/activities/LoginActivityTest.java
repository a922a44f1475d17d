/*
 * Robolectric tests of the SMS-code login screen, driven through the real activities and the test
 * server. Before each test, setUp calls DeviceStandIns.register() and grants READ_SMS,
 * READ_PHONE_STATE and ACCESS_NETWORK_STATE on the application. The main test goes from the My tab
 * to the login screen and lets the code arrive and fill itself in. It then logs in and checks the
 * stored login, the session cookie and the VoIP service start. The static helper signedInCall is
 * package-visible and is also used by MySettingsActivityTest.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.db.DLLoginInfoDB;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlOkHttpClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.time.Duration;

import okhttp3.Request;
import okhttp3.Response;

import replacement.server.AppBackend;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import standin.device.DeviceStandIns;

/** APP-7: log in with the number and the SMS code, the code read from the inbox. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTestSupport {
    @Before
    public void setUp() {
        DeviceStandIns.register();
        // Granted on the application object before any activity is built, so the screens find
        // these permissions already granted when they start.
        shadowOf(DLApplication.getInstance()).grantPermissions(Manifest.permission.READ_SMS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE);
    }

    /** APP-7: code fetched, filled from the inbox, login stores the user and the session cookie is replayed. */
    @Test
    public void smsCodeLoginFromMyTab() {
        // setup() takes the activity through create, start and resume. The login screen is then
        // reached the way a user reaches it, from the My tab's info row.
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        main.findViewById(R.id.frag_my_info_rl).performClick();
        // nextStarted gives the intent the main screen started. Building LoginActivity from it
        // hands the screen the same extras a real launch would.
        Intent toLogin = nextStarted(main);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        EditText code = login.findViewById(R.id.act_login_sms_code_et);
        TextView getCode = login.findViewById(R.id.act_login_get_sms_code_tv);
        ((EditText) login.findViewById(R.id.act_login_mobile_number_et)).setText("13912345678");
        // With 13912345678 in the field the get-code button is enabled. In
        // codeCountdownAndInvalidNumber, 12345678901 leaves it disabled.
        assertTrue(getCode.isEnabled());
        getCode.performClick();
        // The app fills the code box itself from the inbox, so the test waits for exactly six
        // characters instead of typing a code.
        await(() -> code.getText().length() == 6);
        assertFalse(getCode.isEnabled());
        // While the countdown runs, the button is disabled and its label starts with 重新获取(
        // followed by more text.
        assertTrue(getCode.getText().toString().startsWith("重新获取("));

        login.findViewById(R.id.act_login_login_tv).performClick();
        await(login::isFinishing);
        // The server's user record for the number is the reference: its userId must match the one
        // the app saved in DLLoginInfoDB.
        AppBackend.User user = server.app.user("13912345678");
        assertEquals(user.userId, DLLoginInfoDB.getLoginInfo().userId);
        // mobile is held as a long, so the string 13912345678 is compared as 13912345678L.
        assertEquals(13912345678L, LoginInfo.getInstance().userInfo.mobile);
        // A 200 from a path that needs the session shows that the login cookie was kept and is
        // sent by the app's cookie client.
        assertEquals(200, signedInCall());

        // The VoIP join: MainFrame hears the login and the VoIP module starts its service for the number.
        assertVoipStartedFor("13912345678");
    }

    /** The countdown gives the get-code button back after 30 s; an invalid number can't ask for a code. */
    @Test
    public void codeCountdownAndInvalidNumber() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        EditText mobile = login.findViewById(R.id.act_login_mobile_number_et);
        TextView getCode = login.findViewById(R.id.act_login_get_sms_code_tv);
        mobile.setText("12345678901");
        // 12345678901 fails the screen's number check, so the get-code button stays disabled and
        // no code can be asked for.
        assertFalse(getCode.isEnabled());
        mobile.setText("13912345678");
        getCode.performClick();
        await(() -> !getCode.isEnabled());
        // Idling the main looper for 31 seconds runs every delayed step of the 30-second
        // countdown, with one second to spare. The button then comes back and its label resets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isEnabled());
        assertEquals("获取验证码", getCode.getText().toString());
    }

    /** A wrong code gets no token: the screen says so and stays, logged out. */
    @Test
    public void wrongCodeRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.act_login_mobile_number_et)).setText("13912345678");
        login.findViewById(R.id.act_login_get_sms_code_tv).performClick();
        EditText code = login.findViewById(R.id.act_login_sms_code_et);
        await(() -> code.getText().length() == 6);
        // Picks a six-digit code that differs from the one received: 000000, unless that was the
        // real code, in which case 111111.
        code.setText(code.getText().toString().equals("000000") ? "111111" : "000000");
        login.findViewById(R.id.act_login_login_tv).performClick();
        // The refusal is shown in a CheckUpdateDialog. Waiting on the latest dialog's type keeps
        // the assertions from running before the server's reply arrives.
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        assertEquals("验证码错误", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv)).getText().toString());
        assertFalse(login.isFinishing());
        // A refused login leaves no login info behind.
        assertNull(LoginInfo.getInstance());
    }

    /** Waits for the VoIP module to start its service for the number. */
    static void assertVoipStartedFor(String mobile) {
        // getNextStartedService takes each intent off Robolectric's list, so services started
        // before the VoIP one are passed over on later checks. The wait ends on a SelriLinService
        // intent whose account extra equals the number.
        await(() -> {
            Intent started = shadowOf(DLApplication.getInstance()).getNextStartedService();
            return started != null && started.getComponent().getClassName().equals(SelriLinService.class.getName())
                    && mobile.equals(started.getStringExtra("account"));
        });
    }

    /** A request of the app's client with its kept cookie to a path that needs the session. */
    static int signedInCall() {
        // try-with-resources closes the Response, since only the status code is needed.
        try (Response response = DlOkHttpClient.getOkHttpClientWithCookie()
                .newCall(new Request.Builder().url(Consts.GET_MESSAGE_URL).build()).execute()) {
            return response.code();
        } catch (IOException e) {
            // A network failure becomes a test failure instead of a checked exception, so callers
            // can pass the result straight to assertEquals.
            throw new AssertionError(e);
        }
    }
}
