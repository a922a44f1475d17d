package com.evrerel.moudleapp.moudlevoip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.evrerel.moudleapp.moudlevoip.demo.db.RecordProvider;
import com.evrerel.moudleapp.moudlevoip.demo.db.VoipDataBase;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import com.mobile.voip.sdk.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.device.DeviceStandIns;

/**
 * What the VoIP module's tests share: the application as DLApplication started it (initCmcc and its
 * setup thread), the SDK pointed at the server replacement, the device state, and an empty call
 * history.
 */
public final class VoipTestHost {
    public static final String ME = SdkTestSupport.ACCOUNT;

    private VoipTestHost() {
    }

    public static Application start() {
        // DLApplication.onCreate ran initCmcc, whose setup thread is over by now (FreshProcess).
        final Application app = RuntimeEnvironment.getApplication();
        SdkTestSupport.start();
        // Android creates the app's providers as its process starts; Robolectric does so only on first use.
        Robolectric.setupContentProvider(RecordProvider.class, app.getPackageName() + ".demo.db.RecordProvider");
        DeviceStandIns.register();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS);
        app.getContentResolver().delete(VoipDataBase.CallRecord.CONTENT_URI, null, null);
        return app;
    }

    /** What the application's end does, and the record database closed with this test's files. */
    public static void stop() {
        ICmccManager.getInstance().destroyCmcc();
        VoipDataBase.getInstance().closeDb();
    }

    /** The service as the user's login (loginVoip) starts it; its SDK login stops at the appkey check. */
    public static ServiceController<SelriLinService> startService(Application app) {
        ICmccManager.getInstance().loginVoip(app, ME, "pwd");
        SdkTestSupport.await(() -> shadowOf(app).peekNextStartedService() != null);
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(SelriLinService.class.getName(), intent.getComponent().getClassName());
        assertEquals(ME, intent.getStringExtra("account"));
        ServiceController<SelriLinService> service = Robolectric.buildService(SelriLinService.class, intent).create();
        try {
            service.startCommand(0, 1);
            fail("the placeholder appkey passed the SDK's check");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("app key"));
        }
        return service;
    }

    public static void click(View root, int id) {
        root.findViewById(id).performClick();
    }

    /** The next screen started, checked to be the given one. */
    public static Intent nextScreen(Application app, Class<?> screen) {
        SdkTestSupport.await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }
}
