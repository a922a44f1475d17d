package com.obvalin.digitallife;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.evrerel.moudleapp.moudlevoip.ICmccManager;
import com.evrerel.moudleapp.moudlevoip.demo.db.VoipDataBase;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.db.DLLoginInfoDB;
import com.obvalin.digitallife.db.DlInfoDataDb;
import com.obvalin.digitallife.db.DlMessageDb;
import com.obvalin.digitallife.db.DlServiceDb;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.DlCookieJar;
import com.obvalin.digitallife.utils.DlOkHttpClient;

import io.reactivex.subjects.PublishSubject;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.rules.TestRule;
import org.junit.runner.Description;
import org.junit.runners.model.Statement;
import org.robolectric.RuntimeEnvironment;

import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.MessageManager;
import sdk.mobliepartner.mway.suntek.com.sdk.manager.PersonManager;
import sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.RetrofitHelper;
import sdk.mobliepartner.mway.suntek.com.sdk.rxbus.RxBus;
import sdk.mobliepartner.mway.suntek.com.sdk.util.SPUtil;
import sdk.mobliepartner.mway.suntek.com.sdk.views.dialog.LoadingDialog;

/**
 * Every test of the JVM gets a new application, but the app's static state (and the library singletons
 * it fills) would outlive the test, where a real process starts clean each time. With this rule each
 * test starts as in a new process: it begins once its application's own start is over (the VoIP setup
 * thread that DLApplication starts); at its end, its background work is waited for and the
 * process-wide state is dropped, so that the next test's application starts on none of it.
 */
public final class FreshProcess implements TestRule {
    /** Packages whose threads are the app's background work (the VoIP engine's own threads aside). */
    private static final String[] BACKGROUND = {"com.obvalin.digitallife.", "sdk.mobliepartner.",
            ICmccManager.class.getName() + "$"};

    @Override
    public Statement apply(Statement test, Description description) {
        return new Statement() {
            @Override
            public void evaluate() throws Throwable {
                started();
                try {
                    test.evaluate();
                } catch (Throwable failure) {
                    try {
                        finish();
                    } catch (Throwable also) {
                        failure.addSuppressed(also);
                    }
                    throw failure;
                }
                finish();
            }
        };
    }

    private static void started() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        await("the VoIP setup of DLApplication", () -> CMVoIPManager.getInstance().getApplicationContext() == app
                && running(ICmccManager.class.getName() + "$") == null);
        // The SMS module's preferences are opened when SPUtil is first used, on that process's context.
        set(SPUtil.class, "mSharePres", app.getSharedPreferences("system_share", Context.MODE_PRIVATE));
    }

    private static void finish() throws Exception {
        await("the test's background work", FreshProcess::quiet);
        // the app's
        DLLocalBroadcast._listeners.clear();
        set(LocalBroadcastManager.class, "mInstance", null);
        set(LoginInfo.class, "_instance", null);
        for (Class<?> store : new Class<?>[]{DLLoginInfoDB.class, DlInfoDataDb.class, DlServiceDb.class, DlMessageDb.class}) {
            SQLiteDatabase db = get(store, "db");
            if (db != null) db.close();
            set(store, "db", null);
        }
        DlCookieJar.Instance.clear();
        // the SMS module's
        set(SdkInitApi.class, "mSdkInitApi", null);
        set(SdkInitApi.class, "mContext", null);
        set(PersonManager.class, "instance", null);
        set(MessageManager.class, "instance", null);
        set(RetrofitHelper.class, "instance", null);
        LoadingDialog.cancelDialogForLoading();
        Field bus = RxBus.class.getDeclaredField("bus");
        bus.setAccessible(true);
        bus.set(RxBus.getInstance(), PublishSubject.create().toSerialized());
        // the VoIP module's: its call records' handle, the subscribers of its screens and service
        VoipDataBase records = get(VoipDataBase.class, "INSTANCE");
        if (records != null) records.closeDb();
        set(VoipDataBase.class, "INSTANCE", null);
        set(EventBus.class, "defaultInstance", null);
    }

    /** Whether no thread runs the app's background work (its requests and the modules' loaders) now. */
    public static boolean quiet() {
        OkHttpClient client = get(DlOkHttpClient.class, "_client");
        return running(BACKGROUND) == null && (client == null || client.dispatcher().runningCallsCount() == 0);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) {
                Thread thread = running(BACKGROUND);
                throw new AssertionError("timed out waiting for " + what
                        + (thread == null ? "" : ": " + thread + " at " + thread.getStackTrace()[0]));
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * A thread other than this one that runs code of these class name prefixes, or null; a thread that
     * waits with no time limit (a queue's or a looper's idle loop) is not running.
     */
    private static Thread running(String... prefixes) {
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (thread.getKey() == Thread.currentThread() || thread.getKey().getState() == Thread.State.WAITING) continue;
            for (StackTraceElement frame : thread.getValue()) {
                for (String prefix : prefixes) {
                    if (frame.getClassName().startsWith(prefix)) return thread.getKey();
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static <T> T get(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
