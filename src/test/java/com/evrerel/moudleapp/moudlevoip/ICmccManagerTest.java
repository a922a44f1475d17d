/*
 * Robolectric tests of ICmccManager's engine lifecycle, logout and log upload, with the host app
 * started before each test and stopped after it. The upload test goes through the shared stub
 * server's VoIP backend, which records uploads and token grants. The last test points the
 * app-server property at a local HttpServer that refuses the upload and answers the token request
 * with an HTML 502 page. await polls conditions that depend on background threads.
 */
package com.evrerel.moudleapp.moudlevoip;

import static com.evrerel.moudleapp.moudlevoip.VoipTestHost.ME;
import static com.mobile.voip.sdk.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.evrerel.moudleapp.moudlevoip.http.HttpManager;
import com.evrerel.moudleapp.moudlevoip.service.SelriLinService;
import com.evrerel.moudleapp.moudlevoip.utils.CommonResource;
import com.evrerel.moudleapp.moudlevoip.utils.StorageUtil;
import com.mobile.voip.sdk.SdkTestSupport;
import com.mobile.voip.sdk.api.CMVoIPManager;
import com.mobile.voip.sdk.api.utils.MyLogger;
import com.mobile.voip.sdk.voipengine.VoIPEngine;
import com.obvalin.digitallife.FreshProcess;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicInteger;

import replacement.server.StubServer;
import replacement.server.VoipBackend;

/** The module's calls from the app (VOIP-6). */
@RunWith(RobolectricTestRunner.class)
public class ICmccManagerTest {
    @Rule
    public final FreshProcess process = new FreshProcess();

    private Application app;
    private StubServer server;

    @Before
    public void setUp() {
        app = VoipTestHost.start();
        // The stub server is shared across tests, so tests compare counts taken before an action
        // rather than absolute sizes.
        server = StubServer.ensureStarted();
    }

    @After
    public void tearDown() {
        VoipTestHost.stop();
    }

    // VOIP-6: initCmcc (from DLApplication) starts the engine, destroyCmcc disposes of it.
    @Test
    public void initStartsAndDestroyDisposesTheEngine() {
        // A non-empty library version shows the engine is running, and the empty one after
        // destroyCmcc shows it was disposed of.
        assertTrue(VoIPEngine.getInstance().getLibraryVersion().length() > 0);
        assertEquals(app, CommonResource.getInstance().getAppContext());
        ICmccManager.getInstance().destroyCmcc();
        assertEquals("", VoIPEngine.getInstance().getLibraryVersion());
    }

    // VOIP-6: logout stops the service and logs the engine out.
    @Test
    public void logoutStopsTheServiceAndTheEngine() {
        // The service is created before logout, so there is a running service for logout to stop.
        ServiceController<SelriLinService> service = Robolectric.buildService(SelriLinService.class).create();
        SdkTestSupport.login();
        ICmccManager.getInstance().logoutVoip(app);
        assertEquals(SelriLinService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("", VoIPEngine.getInstance().getUserPasswordEncrypted());
        // Stopping itself happens asynchronously, so it is awaited separately from the stop
        // request checked above.
        await(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    // VOIP-6: the log upload is refused without a token, fetches one with the set-top box's OTT
    // grant, and is sent again, signed, with the log's content.
    @Test
    public void logUploadReachesTheServerSigned() {
        // These set-top box values feed the token grant; epgUserId u1 comes back as the upload's
        // user.
        CommonResource.getInstance().putString("stbInfo", "{\"epgUserId\":\"u1\",\"epgToken\":\"t1\",\"stbId\":\"s1\"}");
        CommonResource.getInstance().putString("adapterParams", "{\"cityCode\":\"0100\"}");
        ICmccManager.getInstance().loginVoip(app, ME, "pwd");
        await(() -> shadowOf(app).getNextStartedService() != null);
        // MyLogger writes on its own worker: the line is in the file once that worker has run.
        java.io.File log = new java.io.File(StorageUtil.createDir(StorageUtil.LOG_DIR, StorageUtil.LOG_FILE), MyLogger.FILE_NAME);
        // The upload must contain the login line, so the test waits for it to reach the file; a
        // read error only means trying again.
        await(() -> {
            try {
                return new String(java.nio.file.Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8).contains("loginVoip");
            } catch (java.io.IOException e) {
                return false;
            }
        });
        // Taking the counts first lets the assertions look only at this upload and its grants.
        int before = server.voip.uploads.size();
        int grants = server.voip.grants.size();

        ICmccManager.getInstance().upLoadNewLogFile();
        await(() -> server.voip.uploads.size() > before);
        VoipBackend.LogUpload upload = server.voip.uploads.get(before);
        assertEquals("bjszjt:" + ME, upload.fields.get("keyId"));
        assertEquals("SDK_" + CMVoIPManager.getInstance().getVersion(), upload.fields.get("version"));
        assertEquals("u1", upload.user);
        assertTrue(new String(upload.content, StandardCharsets.UTF_8).contains("loginVoip"));
        // Exactly one grant, of type OTT, was requested during this upload.
        assertEquals(Collections.singletonList("OTT"), server.voip.grants.subList(grants, server.voip.grants.size()));
    }

    private static void answer(HttpExchange ex, int status, String type, String body) throws IOException {
        // Reads the request body to its end before answering, so the exchange can complete.
        while (ex.getRequestBody().read() != -1) {
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        // The content length is the exact byte count of the UTF-8 body.
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    // VOIP-6: when the token request that a refused upload starts gets a proxy's HTML error page,
    // the error is logged and the app goes on.
    @Test
    public void tokenErrorPageDoesNotStopTheApp() throws Exception {
        CommonResource.getInstance().putString("stbInfo", "{\"epgUserId\":\"u1\",\"epgToken\":\"t1\",\"stbId\":\"s1\"}");
        CommonResource.getInstance().putString("adapterParams", "{\"cityCode\":\"0100\"}");
        java.io.File log = new java.io.File(StorageUtil.createDir(StorageUtil.LOG_DIR, StorageUtil.LOG_FILE), MyLogger.FILE_NAME);
        // The log file must exist and have content before the upload is attempted.
        java.nio.file.Files.write(log.toPath(), "log".getBytes(StandardCharsets.UTF_8),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
        AtomicInteger tokenRequests = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back below.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every upload is refused as 401, which forces the token request.
        proxy.createContext("/fy/logs/logForTv", ex -> answer(ex, 401, "application/json", "{\"error\":\"invalid_token\"}"));
        proxy.createContext("/fy/login/oauth/token", ex -> {
            tokenRequests.incrementAndGet();
            answer(ex, 502, "text/html", "<html><body><h1>502 Bad Gateway</h1></body></html>");
        });
        proxy.start();
        // Saved so the finally block can restore it for later tests.
        String appServer = System.getProperty("digitallife.voip.app.server");
        System.setProperty("digitallife.voip.app.server", "http://127.0.0.1:" + proxy.getAddress().getPort());
        try {
            ICmccManager.getInstance().upLoadNewLogFile();
            // Passes once exactly one token request was made and the manager is no longer
            // refreshing, meaning the HTML page was handled without stopping the app.
            await(() -> tokenRequests.get() == 1 && !HttpManager.getInstance().isRefreshToken());
        } finally {
            System.setProperty("digitallife.voip.app.server", appServer);
            proxy.stop(0);
        }
    }
}
