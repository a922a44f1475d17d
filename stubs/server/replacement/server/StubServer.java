/*
 * Replacement of the servers that the app calls (not part of the app): one small JDK HTTP server on 127.0.0.1,
 * and one HTTPS server beside it for the conference server, state in memory, used by the tests and by the start
 * command. Each backend registers its own paths: AppBackend (the app's own server), SmsBackend (/cmcm/...),
 * VoipBackend (/fy/...) and SdkBackend (/imadapter/..., /api/...; /conference/api/... on the HTTPS server).
 * The HTTPS server's certificate (stub-tls.p12 in the test resources: self-signed, SAN ip:127.0.0.1) is made
 * the default trust of HttpsURLConnection in this JVM, on the JDK's own TLS provider.
 */
package replacement.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class StubServer {
    /** Settings that hold a base URL ("http://127.0.0.1:port"); each is read in one place by the code. */
    public static final String[] URL_SETTINGS = {
            "digitallife.app.server", "digitallife.sms.server", "digitallife.voip.app.server"};
    /** Settings that hold a host and port ("127.0.0.1:port"). */
    public static final String[] HOST_SETTINGS = {
            "digitallife.voip.adapter.host", "digitallife.voip.live.host"};

    private static StubServer instance;

    public final HttpServer http;
    /** The conference server, over TLS on its own port. */
    public final HttpsServer https;
    private final SSLContext tls;
    public final AppBackend app;
    public final SmsBackend sms;
    public final VoipBackend voip;
    public final SdkBackend sdk;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        }));
        tls = tls();
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(http.getExecutor());
        app = new AppBackend(this);
        sms = new SmsBackend(this);
        voip = new VoipBackend(this);
        sdk = new SdkBackend(this);
        http.start();
        https.start();
    }

    /** The certificate's key for the server and its trust for the clients, on the JDK's provider (SunJSSE). */
    private static SSLContext tls() throws IOException {
        char[] password = "stubserver".toCharArray();
        try (InputStream in = StubServer.class.getResourceAsStream("stub-tls.p12")) {
            KeyStore store = KeyStore.getInstance("PKCS12", "SUN");
            store.load(in, password);
            KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
            keys.init(store, password);
            TrustManagerFactory trust = TrustManagerFactory.getInstance("PKIX", "SunJSSE");
            trust.init(store);
            SSLContext context = SSLContext.getInstance("TLS", "SunJSSE");
            context.init(keys.getKeyManagers(), trust.getTrustManagers(), null);
            return context;
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** Starts the server once (port 0 picks a free one) and points every setting at it. */
    public static synchronized StubServer ensureStarted() {
        try {
            if (instance == null) {
                instance = new StubServer(Integer.getInteger("digitallife.stub.port", 0));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String name : URL_SETTINGS) System.setProperty(name, instance.baseUrl());
        for (String name : HOST_SETTINGS) System.setProperty(name, instance.host());
        HttpsURLConnection.setDefaultSSLSocketFactory(instance.tls.getSocketFactory());
        return instance;
    }

    public String host() {
        return "127.0.0.1:" + http.getAddress().getPort();
    }

    /** The conference server's host and port (HTTPS). */
    public String tlsHost() {
        return "127.0.0.1:" + https.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://" + host();
    }

    // ---- helpers for the backends ----

    public static String body(HttpExchange ex) throws IOException {
        return new String(bytes(ex), StandardCharsets.UTF_8);
    }

    public static byte[] bytes(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Query string and url-encoded form pairs of a request (the body is read once). */
    public static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        decode(ex.getRequestURI().getRawQuery(), map);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) decode(body(ex), map);
        return map;
    }

    public static void decode(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) return;
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static void send(HttpExchange ex, int status, String contentType, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void json(HttpExchange ex, int status, String json) throws IOException {
        send(ex, status, "application/json;charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }
}
