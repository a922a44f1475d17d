package com.mobile.voip.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.VoIPServerConnectListener;
import com.mobile.voip.sdk.callback.VoIPLoginCallBack;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import com.obvalin.digitallife.FreshProcess;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import replacement.server.StubServer;

/**
 * What the SDK's tests share, as the base of the facade's and the engine's tests: each test starts as in a
 * new process, with the SDK started against the server replacement and destroyed at its end; and listeners
 * that record.
 */
public abstract class SdkTestSupport {
    public static final String ACCOUNT = "13800000001";
    public static final String APPKEY = "123456ab";

    @Rule
    public final FreshProcess process = new FreshProcess();
    protected final CMVoIPManager sdk = CMVoIPManager.getInstance();
    protected StubServer server;

    @Before
    public final void startSdk() {
        server = start();
    }

    @After
    public final void destroySdk() {
        sdk.destroy();
    }

    /** Starts the servers and the SDK as the app does, with the conference and live servers on this machine. */
    public static StubServer start() {
        StubServer server = StubServer.ensureStarted();
        CMVoIPManager.getInstance().init(RuntimeEnvironment.getApplication());
        CMVoIPManager.getInstance().setAdapterServerAddress("");
        CMVoIPManager.getInstance().setVoipServerAddress(server.host(), server.tlsHost());
        CMVoIPManager.getInstance().setLiveServerAddress("");
        return server;
    }

    /**
     * The login behind the appkey check: doLogin with a well-formed key stores the account, and the
     * adapter server's refusal (56) ends it; the engine's own login then runs as it would after an
     * accepted config.
     */
    public static void login() {
        StubServer server = StubServer.ensureStarted();
        CMVoIPManager.getInstance().setAdapterServerAddress("adapter.example");
        List<String> login = events();
        Map<String, String> params = new HashMap<>();
        params.put("account", ACCOUNT);
        params.put("appkey", APPKEY);
        params.put("accounttoken", "account-token");
        CMVoIPManager.getInstance().doLogin(params, record(VoIPLoginCallBack.class, login));
        await(() -> !login.isEmpty());
        assertEquals("onLoginFailed(56)", login.get(0));
        CMVoIPManager.getInstance().setAdapterServerAddress("");
        List<String> connection = events();
        VoIPServerConnectListener listener = record(VoIPServerConnectListener.class, connection);
        CMVoIPManager.getInstance().addServerConnectListener(listener);
        String[] host = server.host().split(":");
        assertEquals(0, VoIPEngine.getInstance().register2Server(host[0], Integer.parseInt(host[1]),
                ACCOUNT + APPKEY, APPKEY, "account-token"));
        await(() -> connection.contains("onLoginSucceed(0)"));
        CMVoIPManager.getInstance().removeServerConnectListener(listener);
    }

    /** A list that listeners on other threads can add to. */
    public static List<String> events() {
        return Collections.synchronizedList(new ArrayList<String>());
    }

    /** A listener of the given interface that adds each call, as "name(arg, ...)", to the list. */
    @SuppressWarnings("unchecked")
    public static <T> T record(Class<T> type, List<String> calls) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : type.getName();
            }
            String text = args == null ? "[]" : Arrays.deepToString(args);
            calls.add(method.getName() + "(" + text.substring(1, text.length() - 1) + ")");
            return null;
        });
    }

    /** Runs the main looper until the condition holds; fails after 10 s. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met in 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
