/*
 * Runs the app as a device start would and records each screen it reaches. It starts the server,
 * registers the device providers, grants every permission the manifest requests and creates every
 * content provider the manifest declares. It then opens the launcher activity, or the one named by
 * the activity property. Each screen is set up, given settle.ms of looper time, printed as its
 * visible texts and drawn to a PNG. The activity that screen started with an explicit component
 * becomes the next screen, for at most hops + 1 screens.
 */
package com.obvalin.digitallife;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import replacement.server.StubServer;
import standin.device.DeviceStandIns;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's driver (the host's part only): starts the server replacement, registers the device's
 * stand-in providers, grants the manifest's permissions, opens the manifest's
 * MAIN/LAUNCHER activity (or the Activity named by -Dactivity=...), follows the activities that it starts,
 * and for each screen prints its texts and writes target/screens/&lt;Activity&gt;.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Permissions are granted and providers created before any activity is built, so code that
     * checks either while it is being created already finds them in place.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        StubServer.ensureStarted();
        DeviceStandIns.register();
        android.app.Application app = RuntimeEnvironment.getApplication();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), android.content.pm.PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(app).grantPermissions(permissions);
        // Android creates the app's own providers as its process starts (Robolectric only on first use).
        for (android.content.pm.ProviderInfo provider : app.getPackageManager().getPackageInfo(app.getPackageName(),
                android.content.pm.PackageManager.GET_PROVIDERS).providers) {
            // create(provider) is given the manifest's ProviderInfo, so the provider is attached
            // under its declared authority and not only as a bare object.
            Robolectric.buildContentProvider((Class<? extends android.content.ContentProvider>) Class.forName(provider.name))
                    .create(provider);
        }
        // An empty value, the default, selects the manifest's MAIN/LAUNCHER activity.
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The first match is taken; if the manifest declares no launcher activity,
            // found.get(0) throws IndexOutOfBoundsException.
            List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
            intent = main.setClassName(found.get(0).activityInfo.packageName, found.get(0).activityInfo.name);
        } else {
            String pkg = RuntimeEnvironment.getApplication().getPackageName();
            // A name with a leading dot is relative to the package: with package p, ".ui.X"
            // becomes "p.ui.X"; any other name is used as a full class name.
            intent = new Intent().setClassName(pkg, name.startsWith(".") ? pkg + name : name);
        }
        // With the default of 3, the loop runs for i = 0 to 3, so at most four screens are shown;
        // it stops earlier once a screen starts nothing.
        int hops = Integer.getInteger("hops", 3);
        for (int i = 0; intent != null && i <= hops; i++) {
            Activity activity = show(intent);
            intent = shadowOf(activity).getNextStartedActivity();
            // A permission request is the host's own dialog, not one of the app's screens.
            while (intent != null && intent.getComponent() == null) {
                // Each call removes one intent from the started queue, so this drains intents
                // without a component until an explicit one, or null, is left.
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    @SuppressWarnings("unchecked")
    private Activity show(Intent intent) throws Exception {
        // The component's class has to be loadable on the test classpath, or Class.forName throws
        // ClassNotFoundException.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idling happens before the texts are read, so views filled by background work or posted
        // callbacks show their loaded state.
        idle();
        View decor = activity.getWindow().getDecorView();
        System.out.println("== " + type.getName());
        printTexts(decor);
        // A decor view that has not been laid out reports a size of 0; a 720 by 1280 bitmap is
        // used then, so createBitmap still gets a positive size.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 720;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 1280;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Only the simple class name is used, so two activities with the same simple name in
        // different packages write the same file, and the later one is kept.
        File png = new File(dir, type.getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   screen: " + png.getPath());
        return activity;
    }

    /** Lets the app's background work and its callbacks run for a bounded time. */
    private static void idle() throws InterruptedException {
        // The loop always runs for the whole period, even when nothing is pending, so each screen
        // costs about 3 s by default.
        long end = System.currentTimeMillis() + Long.getLong("settle.ms", 3000);
        while (System.currentTimeMillis() < end) {
            // idle() runs only the main-looper tasks that are due now; the sleep that follows
            // gives background threads time to post their results.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * The walk is depth-first, in child order; an INVISIBLE or GONE view is skipped together with
     * all of its children.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // Null and empty texts are skipped, so blank TextViews add no lines.
            if (text != null && text.length() > 0) System.out.println("   " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
