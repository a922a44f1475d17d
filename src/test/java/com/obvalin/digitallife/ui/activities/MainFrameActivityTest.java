/*
 * Robolectric tests of what the main screen does when it starts: it checks the server for a
 * release and, depending on the answer, opens the ad screen. Each test publishes versions and ads
 * on the shared test server before building MainFrameActivity, because the checks run during
 * setup. A forced release keeps the ad screen from starting and downloads the apk from its dialog.
 * An optional release holds back the ads until its dialog is cancelled. With no release the ads go
 * to HomePageAdActivity, which shows them in turn.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.models.AdModel;
import com.obvalin.digitallife.utils.Consts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** APP-2: the main screen's start: update check, then the ads. */
@RunWith(RobolectricTestRunner.class)
public class MainFrameActivityTest extends AppTestSupport {
    /** APP-2: a forced release on the server brings the update dialog instead of the ads; it downloads the apk. */
    @Test
    public void forcedUpdateDialogFromServerVersion() throws Exception {
        // The apk content is known bytes, so the downloaded file can be compared byte for byte.
        byte[] apk = "apk of 9.0.0".getBytes("UTF-8");
        // The final true marks the release as forced. putFile returns the file reference that
        // publishVersion and addAd take.
        server.app.publishVersion("9.0.0", server.app.putFile("digitallife-9.0.0.apk", apk), "新版本说明", true);
        server.app.addAd(server.app.putFile("ad1.png", AppTestSupport.png(Color.RED)), server.baseUrl() + "/dl/h5/ad1.html");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();

        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("新版本说明", text(dialog, R.id.dialog_content_tv));
        // A forced release shows the two-button row and hides the dialog_know_tv button.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.dialog_double_ll).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_know_tv).getVisibility());

        dialog.findViewById(R.id.dialog_ok_tv).performClick();
        // The OK click starts the download. The OK label changing to 立即安装 marks it finished, and
        // the content text then names the version.
        await(() -> "立即安装".equals(text(dialog, R.id.dialog_ok_tv)));
        assertEquals("最新版本V 9.0.0已经下载完成，是否立即安装？", text(dialog, R.id.dialog_content_tv));
        // The file lands under Consts.getDownloadPath() with the name it was published under.
        assertArrayEquals(apk, Files.readAllBytes(new File(Consts.getDownloadPath(), "digitallife-9.0.0.apk").toPath()));
        // No activity has been started while the forced dialog is up, the ad screen included.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** No update: the server's ads are shown one after the other; a tap opens the current ad's link. */
    @Test
    public void adsShownInTurn() {
        String link1 = server.baseUrl() + "/dl/h5/ad1.html";
        String link2 = server.baseUrl() + "/dl/h5/ad2.html";
        server.app.addAd(server.app.putFile("ad1.png", AppTestSupport.png(Color.RED)), link1);
        server.app.addAd(server.app.putFile("ad2.png", AppTestSupport.png(Color.BLUE)), link2);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();

        // With no release, the first activity started is the ad screen. Its list extra carries
        // both ads, in the order they were added, as the two links below confirm.
        Intent adIntent = nextStarted(main);
        assertEquals(HomePageAdActivity.class.getName(), adIntent.getComponent().getClassName());
        ArrayList<AdModel> ads = adIntent.getParcelableArrayListExtra("list");
        assertEquals(2, ads.size());

        ActivityController<HomePageAdActivity> controller = Robolectric.buildActivity(HomePageAdActivity.class, adIntent).setup();
        HomePageAdActivity ad = controller.get();
        // A tap on the image opens the current ad's link through the URL extra. With another ad
        // still to come, the screen stays open.
        ad.findViewById(R.id.dialog_iv).performClick();
        assertEquals(link1, nextStarted(ad).getStringExtra("URL"));
        assertFalse(ad.isFinishing());
        // The pause and resume brings up the second ad. A tap on that last ad makes the screen
        // finish.
        controller.pause().resume();
        ad.findViewById(R.id.dialog_iv).performClick();
        assertEquals(link2, nextStarted(ad).getStringExtra("URL"));
        assertTrue(ad.isFinishing());

        // A fresh ad screen from the same intent: the first close moves past the first ad, and the
        // second close, on the last ad, finishes it.
        HomePageAdActivity closed = Robolectric.buildActivity(HomePageAdActivity.class, adIntent).setup().get();
        closed.findViewById(R.id.dialog_close_iv).performClick();
        assertFalse(closed.isFinishing());
        closed.findViewById(R.id.dialog_close_iv).performClick();
        assertTrue(closed.isFinishing());
    }

    /** An optional update dialog, once closed, lets the ad check run. */
    @Test
    public void optionalUpdateClosedThenAds() {
        server.app.publishVersion("9.0.0", server.app.putFile("digitallife-9.0.0.apk", new byte[]{1}), "可选更新", false);
        server.app.addAd(server.app.putFile("ad1.png", AppTestSupport.png(Color.RED)), server.baseUrl() + "/dl/h5/ad1.html");
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        // Idling runs any work already posted, so a queued start of the ad screen would have
        // happened before the null check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());

        // Cancelling the optional dialog lets the ad check run, which starts HomePageAdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_cancel_tv).performClick();
        assertEquals(HomePageAdActivity.class.getName(), nextStarted(main).getComponent().getClassName());
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
