package com.obvalin.digitallife.ui.activities;

import static com.obvalin.digitallife.ui.activities.AppTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvalin.digitallife.R;
import com.obvalin.digitallife.application.DLApplication;
import com.obvalin.digitallife.broadcast.DLLocalBroadcast;
import com.obvalin.digitallife.broadcast.DLLocalBrocastType;
import com.obvalin.digitallife.ui.models.LoginInfo;
import com.obvalin.digitallife.utils.Consts;
import com.obvalin.digitallife.utils.DlCookieJar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

import replacement.server.AppBackend;

/** APP-15: the session rules across the app. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest extends AppTestSupport {
    private static final String MOBILE = "13800138004";

    @Before
    public void setUp() {
        server.app.sessionSeconds = 30 * 24 * 3600;
    }

    @After
    public void tearDown() {
        server.app.sessionSeconds = 30 * 24 * 3600;
    }

    /**
     * APP-15: the tab taps are traced to the logs endpoint with the user; the login's cookie is kept for
     * the next start; once the server has dropped the session, a signed-in call logs off, sends broadcast 4
     * and opens the login screen.
     */
    @Test
    public void tracesCookieAcrossStartsAnd401() {
        AppTestSupport.logIn(MOBILE, null);
        MainFrameActivity main = Robolectric.buildActivity(MainFrameActivity.class).setup().get();
        main.findViewById(R.id.act_mainframe_tab_my_rl).performClick();
        main.findViewById(R.id.act_mainframe_tab_chats_rl).performClick();
        await(() -> traceTypes().contains("11") && traceTypes().contains("1"));
        JsonObject trace = server.app.traces().get(server.app.traces().size() - 1);
        assertEquals(MOBILE, trace.get("mobile").getAsString());
        assertEquals("Android " + Consts.getVersionString(main), trace.get("clientversion").getAsString());

        assertTrue(cookies().getString("cookie", "").contains(AppBackend.COOKIE));
        DlCookieJar.Instance.clear();
        Map<String, Object> reminder = new HashMap<>();
        reminder.put("id", 1);
        reminder.put("type", 20);
        server.app.user(MOBILE).settings.add(reminder);
        RemindMeActivity hub = Robolectric.buildActivity(RemindMeActivity.class).setup().get();
        RecyclerView list = hub.findViewById(R.id.act_remind_already_rv);
        await(() -> list.getAdapter().getItemCount() == 1);

        List<Integer> broadcasts = new ArrayList<>();
        DLLocalBroadcast.registerReceiver(DLLocalBrocastType.BROADCAST_TYPE_UPDATE_DATA, data -> broadcasts.add(4));
        server.app.reset();
        RemindMeActivity expired = Robolectric.buildActivity(RemindMeActivity.class).setup().get();
        awaitLogin(expired);
        assertNull(LoginInfo.getInstance());
        assertTrue(broadcasts.contains(4));
    }

    /** A cookie past its expiry is dropped from the store: the call goes without it, gets 401 and logs off. */
    @Test
    public void expiredCookieDropped() {
        server.app.sessionSeconds = 1;
        AppTestSupport.logIn(MOBILE, null);
        assertTrue(cookies().getString("cookie", "").contains(AppBackend.COOKIE));
        await(() -> !DlCookieJar.Instance.isHasCookieJar());
        server.app.sessionSeconds = 30 * 24 * 3600;
        RemindMeActivity hub = Robolectric.buildActivity(RemindMeActivity.class).setup().get();
        awaitLogin(hub);
        assertEquals("", cookies().getString("cookie", null));
        assertNull(LoginInfo.getInstance());
    }

    /** The login's session cookie goes with the app server's calls on any path, and to no other host. */
    @Test
    public void sessionCookieOnlyToAppServer() {
        AppTestSupport.logIn(MOBILE, null);
        DlCookieJar.Instance.clear();
        assertTrue(DlCookieJar.Instance.loadForRequest(HttpUrl.get(Consts.MAIN_SETTINGS_URL)).toString().contains(AppBackend.COOKIE));
        assertTrue(DlCookieJar.Instance.loadForRequest(HttpUrl.get("http://other.example/")).isEmpty());
        // A session cookie set without a path holds for the whole server after a restart, too.
        HttpUrl login = HttpUrl.get(Consts.LOGIN_URL);
        DlCookieJar.Instance.saveFromResponse(login, Collections.singletonList(Cookie.parse(login, AppBackend.COOKIE + "=1; Max-Age=600")));
        DlCookieJar.Instance.clear();
        assertEquals(1, DlCookieJar.Instance.loadForRequest(HttpUrl.get(Consts.MAIN_SETTINGS_URL)).size());
    }

    /** Waits for the activity to open the login screen (other starts, e.g. permission requests, passed over). */
    private static void awaitLogin(Activity activity) {
        await(() -> {
            for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())) return true;
            }
            return false;
        });
    }

    private static SharedPreferences cookies() {
        return DLApplication.getInstance().getSharedPreferences("cookie", Context.MODE_PRIVATE);
    }

    private List<String> traceTypes() {
        List<String> types = new ArrayList<>();
        for (JsonObject trace : server.app.traces()) types.add(trace.get("type").getAsString());
        return types;
    }
}
