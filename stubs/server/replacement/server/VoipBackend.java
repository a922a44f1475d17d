/*
 * Replacement of a server that the app calls (not part of the app): see StubServer.
 * The VoIP app server (setting digitallife.voip.app.server): the OAuth token endpoint
 * /fy/login/oauth/token (grants OTT and refresh_token) and the log upload /fy/logs/logForTv. Every
 * request must carry a fresh nonce and the MD5 sign that the module's HttpBaseClient makes.
 */
package replacement.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class VoipBackend {
    /** The signing secret that the module's HttpBaseClient appends. */
    static final String SIGN_SECRET = "YOUR_SIGN_SECRET";

    /** One uploaded log: the form fields and the file's content. */
    public static final class LogUpload {
        public final String user;
        public final Map<String, String> fields;
        public final String fileName;
        public final byte[] content;

        LogUpload(String user, Map<String, String> fields, String fileName, byte[] content) {
            this.user = user;
            this.fields = fields;
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** Grant types of the token requests accepted so far, in order. */
    public final List<String> grants = new ArrayList<>();
    public final List<LogUpload> uploads = new ArrayList<>();
    private final Map<String, String> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> nonces = new HashSet<>();

    VoipBackend(StubServer server) {
        server.http.createContext("/fy/login/oauth/token", this::token);
        server.http.createContext("/fy/logs/logForTv", this::logForTv);
    }

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> params = StubServer.params(ex);
        String path = ex.getRequestURI().getPath();
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.startsWith("Basic ") || !decodeBasic(auth.substring(6)).contains(":")) {
            error(ex, 401, "invalid_client");
            return;
        }
        if (!signed(params, new HashSet<String>(), path)) {
            error(ex, 400, "invalid_sign");
            return;
        }
        String grant = params.get("grant_type");
        String user;
        if ("OTT".equals(grant)) {
            user = params.get("userId");
            if (empty(user) || empty(params.get("userToken")) || empty(params.get("stbId"))) {
                error(ex, 400, "invalid_request");
                return;
            }
        } else if ("refresh_token".equals(grant)) {
            user = refreshTokens.remove(String.valueOf(params.get("refresh_token")));
            if (user == null) {
                error(ex, 401, "invalid_grant");
                return;
            }
        } else {
            error(ex, 400, "unsupported_grant_type");
            return;
        }
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        accessTokens.put(access, user);
        refreshTokens.put(refresh, user);
        synchronized (this) {
            grants.add(grant);
        }
        StubServer.json(ex, 200, "{\"access_token\":\"" + access + "\",\"refresh_token\":\"" + refresh
                + "\",\"token_type\":\"bearer\",\"voipId\":\"" + voipId(user) + "\"}");
    }

    private void logForTv(HttpExchange ex) throws IOException {
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        String user = auth != null && auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        if (user == null) {
            error(ex, 401, "invalid_token");
            return;
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type == null ? "" : type);
        if (!boundary.find()) {
            error(ex, 400, "invalid_request");
            return;
        }
        Map<String, String> fields = new TreeMap<>();
        Set<String> files = new HashSet<>();
        String fileName = null;
        byte[] content = null;
        for (Part part : parts(StubServer.bytes(ex), boundary.group(1))) {
            if (part.fileName != null) {
                files.add(part.name);
                fileName = part.fileName;
                content = part.body;
            } else {
                fields.put(part.name, new String(part.body, StandardCharsets.UTF_8));
            }
        }
        if (content == null || empty(fields.get("keyId"))) {
            error(ex, 400, "invalid_request");
            return;
        }
        if (!signed(fields, files, ex.getRequestURI().getPath())) {
            error(ex, 400, "invalid_sign");
            return;
        }
        synchronized (this) {
            uploads.add(new LogUpload(user, fields, fileName, content));
        }
        StubServer.json(ex, 200, "{\"code\":0}");
    }

    /**
     * Checks the nonce (ms time and 5 of [a-z0-9], not seen before) and the sign: md5 of every
     * key and value in key order (a file part gives its key only), the path, then the secret.
     */
    private synchronized boolean signed(Map<String, String> params, Set<String> files, String path) {
        String nonce = params.get("nonce");
        String sign = params.get("sign");
        if (nonce == null || !nonce.matches("\\d{13}[a-z0-9]{5}") || sign == null || !nonces.add(nonce)) {
            return false;
        }
        TreeMap<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        for (String file : files) {
            sorted.put(file, "");
        }
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(entry.getKey()).append(entry.getValue());
        }
        text.append(path).append(SIGN_SECRET);
        return md5(text.toString()).equals(sign);
    }

    private static final class Part {
        String name;
        String fileName;
        byte[] body;
    }

    /** Splits a multipart/form-data body into its parts. */
    private static List<Part> parts(byte[] body, String boundary) {
        List<Part> parts = new ArrayList<>();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int at = text.indexOf(delimiter);
        while (at >= 0) {
            int start = at + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf("\r\n" + delimiter, headersEnd);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            Part part = new Part();
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(headers);
            Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            part.name = name.find() ? name.group(1) : "";
            part.fileName = file.find() ? file.group(1) : null;
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(body, headersEnd + 4, next - headersEnd - 4);
            part.body = out.toByteArray();
            parts.add(part);
            at = next + 2;
        }
        return parts;
    }

    private static String voipId(String user) {
        return "voip" + md5(user).substring(0, 12);
    }

    private static String decodeBasic(String value) {
        try {
            return new String(Base64.getDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void error(HttpExchange ex, int status, String error) throws IOException {
        StubServer.json(ex, status, "{\"error\":\"" + error + "\"}");
    }
}
