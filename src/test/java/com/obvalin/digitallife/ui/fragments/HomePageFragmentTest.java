/*
 * Seeds the test server before each test with nine home shortcuts, three app: links followed by
 * six web pages, and four subjects of subtypes 1, 3, 4 and 2, with four items each. Tests start
 * the main screen with startMain. They check the shortcut pager, the subject list and the home
 * data kept in DlInfoDataDb with its version in HomePageVersionSp, which is re-read when the
 * server has more. They also check what each shortcut starts, depending on login, granted
 * permissions and installed packages. Entries are found and tapped by their labels through
 * AppTestSupport's text and tapItem.
 */
package com.obvalin.digitallife.ui.fragments;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.MOBILE;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.logInByToken;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.startMain;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.started;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.tapItem;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.evrerel.moudleapp.moudlevoip.demo.DialActivity;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.db.DlInfoDataDb;
import com.obvalin.digitallife.network.DlHttpProcessor;
import com.obvalin.digitallife.ui.activities.AppTestSupport;
import com.obvalin.digitallife.ui.activities.LoginActivity;
import com.obvalin.digitallife.ui.activities.MainFrameActivity;
import com.obvalin.digitallife.ui.activities.WebviewActivity;
import com.obvalin.digitallife.ui.dialogs.CheckUpdateDialog;
import com.obvalin.digitallife.ui.holders.SubjectDefaultHolder;
import com.obvalin.digitallife.ui.holders.SubjectFourHolder;
import com.obvalin.digitallife.ui.holders.SubjectNormalHolder;
import com.obvalin.digitallife.ui.holders.SubjectTwoHolder;
import com.obvalin.digitallife.ui.models.ContentModel;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.ui.models.SubjectModel;
import com.obvalin.digitallife.utils.HomePageVersionSp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicReference;

import replacement.server.AppBackend;
import sdk.mobliepartner.mway.suntek.com.sdk.SdkInitApi;
import sdk.mobliepartner.mway.suntek.com.sdk.activity.ChatListActivity;

/** APP-3: the Home tab from the server's home data, and its shortcuts. */
@RunWith(RobolectricTestRunner.class)
public class HomePageFragmentTest extends AppTestSupport {
    /**
     * Compared with assertArrayEquals against the permissions actually requested, so the order
     * matters.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.READ_CONTACTS};
    private String h5;

    @Before
    public void setUp() {
        h5 = server.baseUrl() + "/dl/h5/";
        AppBackend app = server.app;
        // Shortcut i+1 gets links[i]: shortcuts 1 to 3 are dial, SMS and NFC card, and shortcut 4
        // opens the page ending in "a".
        String[] links = {"app:{dail}", "app:{sms}", "app:{nfc_card}", h5 + "a", h5 + "b", h5 + "c", h5 + "d",
                h5 + "e", h5 + "f"};
        for (int i = 0; i < links.length; i++) app.addHomeApp(i + 1, "应用" + (i + 1), "icon.png", links[i]);
        // Subjects are added in the order 1, 3, 4, 2; the list then shows them with the normal,
        // two, four and default holders in that order.
        for (int subtype : new int[]{1, 3, 4, 2}) {
            app.addHomeSubject(subtype, "专题" + subtype, new String[]{"", "甲" + subtype, h5 + "s1", "一"},
                    new String[]{"", "乙" + subtype, h5 + "s2", "二"}, new String[]{"", "丙" + subtype, h5 + "s3", "三"},
                    new String[]{"", "丁" + subtype, h5 + "s4", "四"});
        }
    }

    /** APP-3: shortcuts eight a page, the four subject subtypes, kept with the version and re-read on a new one. */
    @Test
    public void homePagesAndSubjectsFromServerByVersion() {
        MainFrameActivity main = startMain();
        ViewPager pager = main.findViewById(R.id.frag_home_vp);
        // Nine shortcuts at eight a page make two pages.
        await(() -> pager.getAdapter().getCount() == 2);
        RecyclerView subjects = main.findViewById(R.id.frag_home_subject_rv);
        await(() -> subjects.getChildCount() == 4);
        Class<?>[] holders = new Class<?>[4];
        for (int i = 0; i < 4; i++) holders[i] = subjects.findViewHolderForAdapterPosition(i).getClass();
        assertArrayEquals(new Class<?>[]{SubjectNormalHolder.class, SubjectTwoHolder.class, SubjectFourHolder.class,
                SubjectDefaultHolder.class}, holders);
        // The version is recorded before a tenth shortcut is added, so a later rise shows the home
        // data was read again.
        long version = HomePageVersionSp.getVersion();
        assertEquals(9, DlInfoDataDb.getData(DlInfoDataDb.TYPE_HOMEPAGE).getAppinfos().size());

        server.app.addHomeApp(10, "应用10", "icon.png", h5 + "g");
        MainFrameActivity again = startMain();
        // Ten shortcuts still make two pages at eight a page.
        assertEquals(2, ((ViewPager) again.findViewById(R.id.frag_home_vp)).getAdapter().getCount());
        await(() -> HomePageVersionSp.getVersion() > version);
        assertEquals(10, DlInfoDataDb.getData(DlInfoDataDb.TYPE_HOMEPAGE).getAppinfos().size());
        assertNotNull(text(again.getWindow().getDecorView(), "应用10"));

        tapItem(again, "应用4");
        Intent web = nextStarted(again);
        assertEquals(WebviewActivity.class.getName(), web.getComponent().getClassName());
        // The web screen gets the shortcut's link unchanged in its "URL" extra.
        assertEquals(h5 + "a", web.getStringExtra("URL"));
    }

    /** APP-3: logged out, each native link opens the login. */
    @Test
    public void nativeLinksLoggedOutOpenLogin() {
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用3") != null);
        for (String name : new String[]{"应用1", "应用2", "应用3"}) {
            tapItem(main, name);
            assertEquals(LoginActivity.class.getName(), started(main));
        }
    }

    /** APP-3: app:{dail} logged in asks for the camera, microphone and contacts, then opens the dial pad. */
    @Test
    public void dialLinkLoggedInAsksPermissionsThenDialPad() {
        logInByToken(MOBILE);
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用1") != null);
        tapItem(main, "应用1");
        await(() -> shadowOf(main).getLastRequestedPermission() != null);
        // Robolectric records the permission request and also records it as a started intent with
        // this action; nextStarted consumes it.
        assertArrayEquals(PERMISSIONS, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());

        shadowOf(DLApplication.getInstance()).grantPermissions(PERMISSIONS);
        // 0 is PERMISSION_GRANTED for each of the three; the dial pad opens only after this result
        // is delivered.
        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{0, 0, 0});
        assertEquals(DialActivity.class.getName(), started(main));
    }

    /** APP-3: app:{dail} with the permissions denied leaves the dial pad closed. */
    @Test
    public void dialLinkPermissionsDeniedNoDialPad() {
        logInByToken(MOBILE);
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用1") != null);
        tapItem(main, "应用1");
        await(() -> shadowOf(main).getLastRequestedPermission() != null);
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", nextStarted(main).getAction());

        main.onRequestPermissionsResult(shadowOf(main).getLastRequestedPermission().requestCode, PERMISSIONS,
                new int[]{-1, -1, -1});
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** APP-3: app:{sms} hands the user's token to the SMS module, which exchanges it, and opens its thread list. */
    @Test
    public void smsLinkOpensChatListWithTokenExchanged() {
        logInByToken(MOBILE);
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用2") != null);
        tapItem(main, "应用2");
        assertEquals(ChatListActivity.class.getName(), started(main));
        // The SMS module learns the user's number only after the token exchange, so it is awaited
        // after the list has opened.
        await(() -> MOBILE.equals(SdkInitApi.getSdkInitApi().getUserNumber()));
    }

    /** app:{sms} when no sign-in token can be had for the user: logged off and sent to the login. */
    @Test
    public void smsLinkWithoutTokenLogsOff() {
        // The server knows this token for another number. Logging in with it directly means no
        // stored sign-in token exists for the SMS link.
        server.app.putToken("server-only-token", "13700000009");
        AtomicReference<Boolean> done = new AtomicReference<>();
        DlHttpProcessor.login("server-only-token", done::set);
        // login reports through the callback, and the test goes on only once it has reported true.
        await(() -> Boolean.TRUE.equals(done.get()));
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用2") != null);
        tapItem(main, "应用2");
        assertEquals(LoginActivity.class.getName(), started(main));
        assertNull(LoginInfo.getInstance());
    }

    /** app:{nfc_card} logged in: the NFC app when installed, else its download dialog. */
    @Test
    public void nfcLinkOpensAppOrDownloadDialog() {
        logInByToken(MOBILE);
        MainFrameActivity main = startMain();
        await(() -> text(main.getWindow().getDecorView(), "应用3") != null);
        tapItem(main, "应用3");
        // Without the NFC app installed, the tap shows a CheckUpdateDialog with its content text
        // visible.
        assertTrue(ShadowDialog.getLatestDialog() instanceof CheckUpdateDialog);
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content_tv).getVisibility());

        android.content.pm.PackageInfo nfc = new android.content.pm.PackageInfo();
        nfc.packageName = "com.obvalin.nfccard";
        shadowOf(DLApplication.getInstance().getPackageManager()).installPackage(nfc);
        tapItem(main, "应用3");
        Intent intent = nextStarted(main);
        // The launch intent may name the package itself or only a component, so both are accepted.
        assertEquals("com.obvalin.nfccard", intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent().getPackageName());
        // The logged-in number goes with the launch in the "mobile" extra.
        assertEquals(MOBILE, intent.getStringExtra("mobile"));
    }

    /** A recycled normal-subject holder that had an empty subject shows the first item of the next one. */
    @Test
    public void normalSubjectHolderShowsFirstItemAfterEmptySubject() {
        MainFrameActivity main = startMain();
        // The holder is inflated on its own with no parent, then bound twice to the same subject
        // to mimic reuse.
        SubjectNormalHolder holder = new SubjectNormalHolder(LayoutInflater.from(main)
                .inflate(R.layout.holder_subject_normal, null, false));
        SubjectModel subject = new SubjectModel();
        subject.subdata = new ArrayList<>();
        holder.setData(subject, main);
        assertEquals(View.GONE, holder._oneRl.getVisibility());
        ContentModel item = new ContentModel();
        item.iconUrl = "";
        item.description = "一";
        subject.subdata.add(item);
        // The item is added to the same list, and binding again must show the first row that the
        // empty bind had hidden.
        holder.setData(subject, main);
        assertEquals(View.VISIBLE, holder._oneRl.getVisibility());
        assertEquals("一", holder._oneSubTitleTv.getText().toString());
    }
}
