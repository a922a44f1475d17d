package com.obvalin.digitallife.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.digitallife.FreshProcess;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.robolectric.Robolectric;

import replacement.server.StubServer;

/**
 * What the app's screen and tab tests share, as their base: each test starts as in a new process, with the
 * server's app data emptied and the guide of this version seen; and the app's logins, waiting, finding.
 */
public abstract class AppTestSupport {
    public static final String MOBILE = "13912345678";

    @Rule
    public final FreshProcess process = new FreshProcess();
    protected StubServer server;

    @Before
    public final void startServer() {
        server = StubServer.ensureStarted();
        server.app.reset();
        guideSeen();
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity that the given one starts, waited for. */
    public static Intent nextStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Marks the guide of this version as seen, as a run after the first one finds it. */
    public static void guideSeen() {
        DLApplication app = DLApplication.getInstance();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("VERSION_KEY", Consts.getVersionString(app)).commit();
    }

    public static byte[] png(int color) {
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * Logs the SIM's number in with one-key login on the login screen that the intent opens (or a new one);
     * returns the finished login screen.
     */
    public static LoginActivity logIn(String mobile, Intent toLogin) {
        DLApplication app = DLApplication.getInstance();
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(mobile);
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_SMS,
                Manifest.permission.ACCESS_NETWORK_STATE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        login.findViewById(R.id.act_login_auto_login_tv).performClick();
        await(login::isFinishing);
        return login;
    }

    /** Logs the number in as the app does on its own: the one-key sign-in token, then the app server's login. */
    public static void logInByToken(String mobile) {
        DLApplication app = DLApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(mobile);
        AtomicReference<Boolean> done = new AtomicReference<>();
        DLCMCCLoginUtils.getAccessTokenAuto(token -> DlHttpProcessor.login(token, done::set));
        await(() -> done.get() != null);
        assertTrue(done.get());
        assertEquals(Long.parseLong(mobile), LoginInfo.getInstance().userInfo.mobile);
    }

    public static MainFrameActivity startMain() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    public static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }

    /** The shown TextView with this text under the root, or null. */
    public static TextView text(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the item (the text's parent) that shows this text. */
    public static void tapItem(Activity activity, String text) {
        ((View) text(activity.getWindow().getDecorView(), text).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
