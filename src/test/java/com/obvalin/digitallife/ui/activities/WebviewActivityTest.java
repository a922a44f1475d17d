/*
 * Exercises WebviewActivity's filling of placeholders in page addresses, its two JavaScript
 * interfaces and the WeChat share round trip. Pages are opened either from a home shortcut added
 * on the test server or through gotoWebviewActivity. The checks read the ShadowWebView's last
 * loaded URL, which also records the javascript: calls the activity makes back into the page.
 * Login is simulated with AppTestSupport.logIn; where the activity asked for it with a request
 * code, it is answered with receiveResult and RESULT_OK. WeChat's reply is rebuilt by sending the
 * SDK's own message to WXEntryActivity and building that activity from the captured intent.
 */
package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static com.obvalin.digitallife.ui.activities.AppTestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** APP-12: web pages with the app's placeholders, the JS bridge and the WeChat share result. */
@RunWith(RobolectricTestRunner.class)
public class WebviewActivityTest extends AppTestSupport {
    /**
     * The number logged in with; AuthnHelper.phoneOfToken later maps the filled-in token back to
     * it.
     */
    private static final String MOBILE = "13800138000";

    /**
     * APP-12: a home shortcut's page with {$token}: logged out it sends to login and closes; logged in the
     * token is filled in, the page's getToken is answered and a WeChat share's result comes back to the page; a page
     * of another site reached by a link gets no token.
     */
    @Test
    public void tokenPageBridgeAndShare() {
        String page = server.baseUrl() + "/dl/h5/card.html?t={$token}";
        // Adds shortcut 1 with a green PNG icon stored on the test server and the page with the
        // token placeholder as its link.
        server.app.addHomeApp(1, "一卡通", server.app.putFile("card.png", AppTestSupport.png(Color.GREEN)), page);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        await(() -> main.findViewById(R.id.rl_one) != null);

        main.findViewById(R.id.rl_one).performClick();
        // Logged out, opening the page starts the login screen and finishes the web screen instead
        // of loading it.
        WebviewActivity loggedOut = Robolectric.buildActivity(WebviewActivity.class, nextStarted(main)).setup().get();
        Intent toLogin = nextStarted(loggedOut);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertTrue(loggedOut.isFinishing());
        AppTestSupport.logIn(MOBILE, toLogin);

        main.findViewById(R.id.rl_one).performClick();
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, nextStarted(main)).setup().get();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.act_webview));
        await(() -> !shadow.getLastLoadedUrl().contains("{$token}"));
        // The text before the placeholder is the same in the loaded URL, so everything from the
        // placeholder's index onward is the token. This works because the placeholder ends the
        // address.
        String token = shadow.getLastLoadedUrl().substring(page.indexOf("{$token}"));
        assertEquals(MOBILE, AuthnHelper.phoneOfToken(token));

        ((WebviewActivity.NativeJavaScriptInterface) shadow.getJavascriptInterface("jsObj")).getToken();
        await(() -> shadow.getLastLoadedUrl().startsWith("javascript:setToken('TOKEN-" + MOBILE));

        // Installs a package under WeChat's name so the share path finds it installed; the
        // signature bytes are only there to give the package a signature.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature("0a0b0c")};
        shadowOf(web.getPackageManager()).installPackage(weChat);
        ((WebviewActivity.DiaitalLifeJavaScriptInterface) shadow.getJavascriptInterface("lehuo"))
                .onMenuShareTimeline("卡", page, "");
        // Replays WeChat's success reply, which is passed to the page as the share result below.
        weChatAnswers(BaseResp.ErrCode.ERR_OK);
        await(() -> shadow.getLastLoadedUrl().equals("javascript:onMenuShareResult('2','true')"));

        WebView view = web.findViewById(R.id.act_webview);
        // A link on the same server is loaded as given.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, server.baseUrl() + "/dl/h5/next.html");
        assertEquals(server.baseUrl() + "/dl/h5/next.html", shadow.getLastLoadedUrl());
        // A link to another site gets no token, neither in its address nor through the bridge.
        String elsewhere = "https://elsewhere.example/page?t={$token}";
        // A link to another site is loaded with its placeholder left untouched.
        shadow.getWebViewClient().shouldOverrideUrlLoading(view, elsewhere);
        assertEquals(elsewhere, shadow.getLastLoadedUrl());
        ((WebviewActivity.NativeJavaScriptInterface) shadow.getJavascriptInterface("jsObj")).getToken();
        // An answer that never comes cannot be awaited, so the test waits a full second and then
        // checks that no setToken load replaced the address.
        long answered = System.currentTimeMillis() + 1000;
        await(() -> System.currentTimeMillis() > answered);
        assertEquals(elsewhere, shadow.getLastLoadedUrl());
        // With history to go back to, the cancel button steps back in the web view and leaves the
        // screen open; the close button finishes it.
        shadow.setCanGoBack(true);
        web.findViewById(R.id.toolbar_left_cancel).performClick();
        assertEquals(1, shadow.getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.toolbar_left_close).performClick();
        assertTrue(web.isFinishing());
    }

    /**
     * An operation page with {$mobile} logs in for a result and then loads with the number; a page with
     * {$location} loads with the place of the main screen's location fix.
     */
    @Test
    public void mobileAfterLoginForResultAndLocation() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        String page = server.baseUrl() + "/dl/h5/op.html?m={$mobile}";
        // This launch, unlike the others, passes true; the page is then held until login, which is
        // asked for with request code 200 while the screen stays open.
        WebviewActivity.gotoWebviewActivity(main, page, true);
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, nextStarted(main)).setup().get();
        ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
        assertEquals(200, toLogin.requestCode);
        assertFalse(web.isFinishing());
        AppTestSupport.logIn(MOBILE, toLogin.intent);
        // RESULT_OK with no data is enough for the screen to load the page with the number in
        // place of the placeholder.
        shadowOf(web).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.act_webview));
        assertEquals(page.replace("{$mobile}", MOBILE), shadow.getLastLoadedUrl());

        // MainFrameActivity keeps its location fix in a static field; the location page can only
        // be filled once that is set.
        await(() -> MainFrameActivity._location != null);
        WebviewActivity.gotoWebviewActivity(main, server.baseUrl() + "/dl/h5/w.html?l={$location}");
        web = Robolectric.buildActivity(WebviewActivity.class, nextStarted(main)).setup().get();
        // The location placeholder is replaced by three place names of the fix, joined by commas.
        assertEquals(server.baseUrl() + "/dl/h5/w.html?l=北京市,北京市,东城区",
                shadowOf((WebView) web.findViewById(R.id.act_webview)).getLastLoadedUrl());
    }

    /** The page's getToken while logged out logs in for a result, then answers the page with the new token. */
    @Test
    public void getTokenLoggedOutLogsInFirst() {
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        WebviewActivity.gotoWebviewActivity(main, server.baseUrl() + "/dl/h5/help.html");
        WebviewActivity web = Robolectric.buildActivity(WebviewActivity.class, nextStarted(main)).setup().get();
        ShadowWebView shadow = shadowOf((WebView) web.findViewById(R.id.act_webview));
        ((WebviewActivity.NativeJavaScriptInterface) shadow.getJavascriptInterface("jsObj")).getToken();
        ShadowActivity.IntentForResult toLogin = shadowOf(web).getNextStartedActivityForResult();
        // getToken while logged out asks for login with request code 100, not the 200 used when
        // the page itself needs login.
        assertEquals(100, toLogin.requestCode);
        AppTestSupport.logIn(MOBILE, toLogin.intent);
        shadowOf(web).receiveResult(toLogin.intent, Activity.RESULT_OK, null);
        await(() -> shadow.getLastLoadedUrl().startsWith("javascript:setToken('TOKEN-" + MOBILE));
    }

    /** WeChat's answer to a share, as it reaches the app: an intent to wxapi.WXEntryActivity. */
    private static void weChatAnswers(int errCode) {
        // Builds the reply as the SDK would: the response written into a Bundle plus the SDK's
        // token key, addressed to this app's WXEntryActivity.
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = DLApplication.getInstance().getPackageName();
        args.targetClassName = WXEntryActivity.class.getName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        MMessageActV2.send(DLApplication.getInstance(), args);
        // send starts WXEntryActivity from the application context, so the intent is taken from
        // the application's shadow.
        Intent answer = shadowOf(DLApplication.getInstance()).getNextStartedActivity();
        Activity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        // The entry activity finishes as soon as it has handled the reply.
        assertTrue(entry.isFinishing());
    }
}
