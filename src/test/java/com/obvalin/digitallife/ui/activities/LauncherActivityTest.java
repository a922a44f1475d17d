/*
 * Tests the app's start path from the launcher. Unlike the screen tests, it does not mark the
 * guide as seen in setup, so a run starts as a first run unless the test itself calls guideSeen.
 * The tests cover the guide and its exits, going straight to the main screen, and the operation
 * splash with its skip and countdown. Two of them check that one action opens the main screen only
 * once.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evrerel.moudleapp.moudlevoip.utils.CommonResource;
import com.obvalin.digitallife.FreshProcess;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.OperationVersionSp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import replacement.server.StubServer;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;

/** APP-1: the start from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Each test starts as in a new process, so preferences and static state from an earlier test
     * don't decide where the launcher goes.
     */
    @Rule
    public final FreshProcess process = new FreshProcess();

    private StubServer server;

    @Before
    public void setUp() {
        server = StubServer.ensureStarted();
        // Server data is emptied, so an operation picture is offered only when a test sets one.
        server.app.reset();
    }

    /** APP-1: the app starts with both modules; a first run goes to the guide, and the guide to the main screen. */
    @Test
    public void firstRunOpensGuideThenMain() {
        DLApplication app = DLApplication.getInstance();
        // By the time the test runs, the application has started both modules and given them its
        // context.
        assertSame(app, CommonResource.getInstance().getAppContext());
        assertNotNull(SdkInitApi.getSdkInitApi().getContext());

        // The controller is kept so the test can check, once the main screen exists, that the
        // launcher finished.
        ActivityController<LauncherActivity> launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        Intent guide = nextStarted(launcher.get());
        assertEquals(DirectionalPagerActivity.class.getName(), guide.getComponent().getClassName());
        // The launcher stores the current version already when it opens the guide.
        assertEquals(Consts.getVersionString(app),
                PreferenceManager.getDefaultSharedPreferences(app).getString("VERSION_KEY", null));

        DirectionalPagerActivity guideActivity = Robolectric.buildActivity(DirectionalPagerActivity.class, guide).setup().get();
        ViewPager pager = guideActivity.findViewById(R.id.viewPager);
        // Page index 2 is the guide's last image; the smooth scroll is turned off so the page
        // changes at once.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The search does not skip hidden views, so it can find the button on a pager page that is
        // laid out but not yet shown.
        View enter = findText(pager, "进入首页");
        assertNotNull(enter);
        enter.performClick();
        Intent main = nextStarted(guideActivity);
        assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(guideActivity.isFinishing());

        Robolectric.buildActivity(MainFrameActivity.class, main).setup();
        // The launcher finishes only after the main screen has been set up.
        await(() -> launcher.get().isFinishing());
    }

    /** Dragging on past the guide's last image opens the main screen once, however many scroll callbacks follow. */
    @Test
    public void dragPastLastGuideImageOpensMainOnce() {
        Intent guide = nextStarted(Robolectric.buildActivity(LauncherActivity.class).setup().get());
        DirectionalPagerActivity guideActivity = Robolectric.buildActivity(DirectionalPagerActivity.class, guide).setup().get();
        ViewPager pager = guideActivity.findViewById(R.id.viewPager);
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Two drags of -40 pixels each move past the last page and produce more than one scroll
        // callback.
        pager.beginFakeDrag();
        pager.fakeDragBy(-40);
        pager.fakeDragBy(-40);
        assertEquals(MainFrameActivity.class.getName(), nextStarted(guideActivity).getComponent().getClassName());
        // The queue holds nothing after the first intent, so the repeated callbacks started no
        // second main screen.
        assertNull(shadowOf(guideActivity).getNextStartedActivity());
        assertTrue(guideActivity.isFinishing());
    }

    /** APP-1: once the guide was seen, the launcher goes straight to the main screen. */
    @Test
    public void secondRunGoesStraightToMain() {
        // Storing the current version marks the guide as seen, so the launcher skips it.
        AppTestSupport.guideSeen();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(MainFrameActivity.class.getName(), nextStarted(launcher).getComponent().getClassName());
    }

    /** Leaving the guide with back blanks the stored version, so the next start shows the guide again. */
    @Test
    public void guideLeftWithBackShowsAgain() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent guide = nextStarted(launcher);
        // Leaving the guide with back blanks the stored version, so the new launcher below opens
        // the guide again.
        Robolectric.buildActivity(DirectionalPagerActivity.class, guide).setup().get().onBackPressed();

        LauncherActivity again = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(DirectionalPagerActivity.class.getName(), nextStarted(again).getComponent().getClassName());
    }

    /**
     * APP-1: the main screen downloads the server's operation picture; the next start shows it on the
     * splash, whose skip leads to the main screen, and so does its countdown.
     */
    @Test
    public void cachedOperationPictureOpensSplashAndSkip() {
        AppTestSupport.guideSeen();
        // An 8 by 8 red PNG is offered as the operation picture.
        server.app.setOperation(AppTestSupport.png(Color.RED), "");
        LauncherActivity first = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent main = nextStarted(first);
        assertEquals(MainFrameActivity.class.getName(), main.getComponent().getClassName());
        Robolectric.buildActivity(MainFrameActivity.class, main).setup();
        File dir = new File(Consts.getOperationPath());
        // The wait holds until exactly one non-empty file is in the operation folder and the
        // operation record is stored. Only then does the next launcher find a cached picture.
        await(() -> dir.listFiles().length == 1 && dir.listFiles()[0].length() > 0 && OperationVersionSp.getOperation() != null);

        LauncherActivity second = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Intent splash = nextStarted(second);
        assertEquals(OperationActivity.class.getName(), splash.getComponent().getClassName());
        OperationActivity operation = Robolectric.buildActivity(OperationActivity.class, splash).setup().get();
        TextView skip = operation.findViewById(R.id.act_skip_tv);
        // Either 5 or 6 is accepted, depending on whether a countdown tick has run yet.
        assertTrue(skip.getText().toString(), skip.getText().toString().matches("[56]S跳过"));
        skip.performClick();
        assertEquals(MainFrameActivity.class.getName(), nextStarted(operation).getComponent().getClassName());
        assertTrue(operation.isFinishing());

        // A second splash built from the same intent checks the countdown alone; idleFor moves the
        // looper clock 6 s ahead, past the countdown.
        OperationActivity waited = Robolectric.buildActivity(OperationActivity.class, splash).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(MainFrameActivity.class.getName(), nextStarted(waited).getComponent().getClassName());
        assertTrue(waited.isFinishing());
    }

    /** A second tap on the splash's skip, before the splash is gone, opens nothing more. */
    @Test
    public void operationSkipTappedTwice() throws Exception {
        // The picture is written straight into the operation folder, so the splash has one to show
        // without the server.
        Files.write(new File(Consts.getOperationPath(), "operation.png").toPath(), AppTestSupport.png(Color.RED));
        OperationActivity operation = Robolectric.buildActivity(OperationActivity.class).setup().get();
        TextView skip = operation.findViewById(R.id.act_skip_tv);
        skip.performClick();
        skip.performClick();
        assertEquals(MainFrameActivity.class.getName(), nextStarted(operation).getComponent().getClassName());
        // The second tap started nothing more.
        assertNull(shadowOf(operation).getNextStartedActivity());
    }

    /**
     * Unlike AppTestSupport.text, this does not skip hidden views and compares with contentEquals,
     * so styled text and off-screen pager pages are searched too.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
