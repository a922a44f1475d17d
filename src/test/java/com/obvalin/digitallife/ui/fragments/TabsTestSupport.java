package com.obvalin.digitallife.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.network.DLCMCCLoginUtils;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;

import org.robolectric.Robolectric;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import replacement.server.StubServer;

/** What the tab tests share: the server, the main screen after the guide, the app's login. */
final class TabsTestSupport {
    static final String MOBILE = "13912345678";

    private TabsTestSupport() {
    }

    static StubServer server() {
        StubServer server = StubServer.ensureStarted();
        server.app.reset();
        DLApplication app = DLApplication.getInstance();
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("VERSION_KEY", Consts.getVersionString(app)).commit();
        return server;
    }

    /** Logs the number in as the app does: the one-key sign-in token, then the app server's login. */
    static void login(String mobile) {
        DLApplication app = DLApplication.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(mobile);
        AtomicReference<Boolean> done = new AtomicReference<>();
        DLCMCCLoginUtils.getAccessTokenAuto(token -> DlHttpProcessor.login(token, done::set));
        await(() -> done.get() != null);
        assertTrue(done.get());
        assertEquals(Long.parseLong(mobile), LoginInfo.getInstance().userInfo.mobile);
    }

    static MainFrameActivity startMain() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(BooleanSupplier condition) {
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

    /** The next activity that the given one starts (skipping the ad pop-up), waited for. */
    static Intent nextStarted(Activity activity) {
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** The shown TextView with this text under the root, or null. */
    static TextView text(View root, String text) {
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
    static void tapItem(Activity activity, String text) {
        ((View) text(activity.getWindow().getDecorView(), text).getParent()).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String started(Activity activity) {
        return nextStarted(activity).getComponent().getClassName();
    }
}
