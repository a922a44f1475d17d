/*
 * Drives the My tab and the invite dialog in Robolectric. The first test checks the logged-out
 * login prompt, then logs in by token with a nickname and avatar set on the server and follows the
 * avatar, help and About rows, down to the update check dialog. The second test taps each invite
 * item on a fresh dialog, using invite to open a ShareBottomDialog from the invite row and share
 * to tap an item, check the dialog closed and return the started intent. Order matters there: QQ
 * is tapped before any client package is installed, to get the missing-client toast, and only then
 * are the three client packages installed.
 */
package com.obvalin.digitallife.ui.fragments;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.MOBILE;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.logInByToken;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.startMain;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.widget.TextView;

import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.ui.activities.AboutActivity;
import com.obvalin.digitallife.ui.activities.AppTestSupport;
import com.obvalin.digitallife.ui.activities.AvatarDisplayActivity;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.dialogs.ShareBottomDialog;
import com.obvalin.digitallife.utils.Consts;
import com.sina.weibo.sdk.share.WbShareHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** APP-6: the My tab. */
@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest extends AppTestSupport {
    /** APP-6: logged out the login prompt; logged in the nickname and the avatar view; help and About. */
    @Test
    public void loggedOutThenInAvatarHelpAbout() {
        // This screen starts before any login, so it shows the login prompt and hides the content.
        MainFrameActivity out = startMain();
        out.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        assertEquals(View.VISIBLE, out.findViewById(R.id.frag_my_login_tv).getVisibility());
        assertEquals(View.GONE, out.findViewById(R.id.frag_my_content_rl).getVisibility());
        // While logged out, tapping the info row opens the login screen.
        out.findViewById(R.id.frag_my_info_rl).performClick();
        assertEquals(LoginActivity.class.getName(), started(out));

        // The profile is set on the server before logging in, so the main screen started next
        // shows it.
        server.app.user(MOBILE).nickName = "小明";
        server.app.user(MOBILE).avatar = "a.jpg";
        logInByToken(MOBILE);
        // A second main screen, started after the login.
        MainFrameActivity main = startMain();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.frag_my_login_tv).getVisibility());
        // The nickname is shown in the view whose id names the phone.
        assertEquals("小明", ((TextView) main.findViewById(R.id.frag_my_phone_tv)).getText().toString());
        main.findViewById(R.id.frag_my_icon_iv).performClick();
        assertEquals(AvatarDisplayActivity.class.getName(), started(main));
        main.findViewById(R.id.frag_my_help_rl).performClick();
        assertEquals(Consts.MY_HELP_URL, nextStarted(main).getStringExtra("URL"));
        main.findViewById(R.id.frag_my_about_rl).performClick();
        Intent toAbout = nextStarted(main);
        assertEquals(AboutActivity.class.getName(), toAbout.getComponent().getClassName());
        // Robolectric records started activities without launching them, so About is built from
        // the captured intent.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, toAbout).setup().get();
        about.findViewById(R.id.act_about_update_rl).performClick();
        // The update check answers asynchronously, so the test waits for its dialog.
        await(() -> ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        assertEquals("当前已是最新版本，无需更新", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv))
                .getText().toString());
    }

    /** APP-6: invite friends: SMS invite, QR page, QQ with its result toast, Weibo, WeChat; a missing client is told. */
    @Test
    public void shareDialogItems() {
        // The controller is kept so a new intent can later deliver the Weibo result.
        ActivityController<MainFrameActivity> controller = Robolectric.buildActivity(MainFrameActivity.class).setup();
        MainFrameActivity main = controller.get();
        // The SMS invite opens an smsto: address with no recipient.
        assertEquals("smsto:", share(main, R.id.dialog_sms_rl).getData().toString());
        assertEquals(Consts.SHARE_QR_URL, share(main, R.id.dialog_qr_rl).getStringExtra("URL"));

        // No client package is installed yet, so the QQ item only shows a toast.
        invite(main).findViewById(R.id.dialog_qq_friend_rl).performClick();
        assertEquals("未检测到腾讯QQ应用", ShadowToast.getTextOfLatestToast());
        // Installs QQ, Weibo and WeChat package entries with a signature, so the share paths find
        // a client.
        for (String pkg : new String[]{"com.tencent.mobileqq", "com.sina.weibo", "com.tencent.mm"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            info.signatures = new Signature[]{new Signature("3082")};
            shadowOf(DLApplication.getInstance().getPackageManager()).installPackage(info);
        }
        Intent qq = share(main, R.id.dialog_qq_friend_rl);
        assertEquals("com.tencent.mobileqq", qq.getPackage());
        // Hands main a RESULT_OK for the QQ share, as if QQ had returned; main answers with the
        // success toast.
        shadowOf(main).receiveResult(qq, Activity.RESULT_OK, new Intent());
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("com.sina.weibo", share(main, R.id.dialog_wb_rl).getPackage());
        // The Weibo result comes back as a new intent carrying EXTRA_RESULT, not as an activity
        // result.
        controller.newIntent(new Intent().putExtra(WbShareHandler.EXTRA_RESULT, WbShareHandler.RESULT_SUCCESS));
        await(() -> "微博分享成功".equals(ShadowToast.getTextOfLatestToast()));

        // WeChat goes through the served SDK, which sends nothing to a client without WeChat's own signature.
        Dialog dialog = invite(main);
        // The WeChat item closes the dialog yet starts no activity.
        dialog.findViewById(R.id.dialog_wx_rl).performClick();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /**
     * Opens the invite dialog from the My tab and checks that it is a ShareBottomDialog.
     */
    private static Dialog invite(MainFrameActivity main) {
        main.findViewById(R.id.frag_my_invite_rl).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareBottomDialog);
        return dialog;
    }

    /** Taps an item of a new invite dialog: it closes and starts the share. */
    private static Intent share(MainFrameActivity main, int item) {
        // Each share opens a fresh dialog, because tapping an item closes the previous one.
        Dialog dialog = invite(main);
        dialog.findViewById(item).performClick();
        assertFalse(dialog.isShowing());
        return nextStarted(main);
    }
}
