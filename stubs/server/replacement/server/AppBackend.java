/*
 * Replacement of a server that the app calls (not part of the app): the app's own backend, every path that
 * com.obvalin.digitallife.utils.Consts names, under /dl/ (see StubServer). State in memory: the content that
 * tests put with the public methods below, and what the app's requests leave (users, sessions, reminders, ...).
 */
package replacement.server;

import com.cmcc.sso.sdk.auth.AuthnHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class AppBackend {
    /** The session cookie that the login sets and every signed-in call needs. */
    public static final String COOKIE = "DLSESSION";
    /** The group of services shown only when logged in. */
    public static final int LOGIN_GROUP = Integer.MAX_VALUE;
    private static final String[] WEATHER_TITLES = {"", "降雨提醒", "降温提醒", "大风提醒"};
    private static final String[] WEATHER_TEXTS = {"", "第二天有雨", "第二天大幅降温", "第二天有5级以上大风"};

    /** Lifetime of a session and its cookie (Max-Age). */
    public volatile int sessionSeconds = 30 * 24 * 3600;
    /**
     * The sign-in check: a sign-in token to the mobile number it was issued for, or null. By default the
     * tokens given by putToken, then those of the sign-in stand-in (AuthnHelper).
     */
    public volatile Function<String, String> tokenCheck;

    private final StubServer server;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, String> tokens = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Map<String, byte[]> avatars = new LinkedHashMap<>();
    private final List<JsonObject> traces = new ArrayList<>();

    private long homeVersion = 1;
    private final List<Map<String, Object>> ads = new ArrayList<>();
    private final List<Map<String, Object>> homeApps = new ArrayList<>();
    private final List<Map<String, Object>> homeSubjects = new ArrayList<>();
    private long lifeVersion = 1;
    private String hot = "";
    private String lifeLink = "";
    private final List<Map<String, Object>> films = new ArrayList<>();
    private final List<Map<String, Object>> products = new ArrayList<>();
    private final Map<Integer, Map<String, Object>> services = new LinkedHashMap<>();
    private final Map<String, Map<String, Object>> weather = new LinkedHashMap<>();
    private final List<String[]> releases = new ArrayList<>();
    private int operationVersion = 0;
    private Map<String, Object> operation;
    private int nextUserId = 10001;
    private int nextId = 1;

    /** A user of the app, made by the first login or by content put for the number. */
    public static final class User {
        public final long userId;
        public final String mobile;
        public String nickName;
        public int gender;
        public String avatar = "";
        public String address = "";
        public long birthday;
        /** Balance in yuan, null when unknown. */
        public String balance;
        /** Data-plan items: key, name, totalValue, value (MB); null when not a subscriber. */
        public List<Map<String, Object>> flow;
        public final List<Map<String, Object>> settings = new ArrayList<>();
        /** Weather push subtype (1 rain, 2 temperature drop, 3 wind) to status (0|1). */
        public final Map<Integer, Integer> weatherPush = new LinkedHashMap<>();
        public final List<Map<String, Object>> messages = new ArrayList<>();
        public final List<String> feedback = new ArrayList<>();

        User(long userId, String mobile) {
            this.userId = userId;
            this.mobile = mobile;
            this.nickName = mobile;
        }

        /** The operator's subscriber: it knows the user's plan or balance. */
        public boolean isBMCC() {
            return flow != null || balance != null;
        }
    }

    private static final class Session {
        final User user;
        final long expiresAt;

        Session(User user, long expiresAt) {
            this.user = user;
            this.expiresAt = expiresAt;
        }
    }

    AppBackend(StubServer server) {
        this.server = server;
        tokenCheck = this::registeredToken;
        server.http.createContext("/dl/", ex -> {
            try {
                route(ex, ex.getRequestURI().getPath(), ex.getRequestMethod());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, result(500, String.valueOf(e)));
            }
        });
    }

    // ---- content and state for the tests ----

    /** Forgets all content, users and sessions (the content versions go on rising, so clients reload). */
    public synchronized void reset() {
        for (java.util.Collection<?> c : java.util.Arrays.asList(ads, homeApps, homeSubjects, films, products,
                releases, traces)) c.clear();
        for (Map<?, ?> m : java.util.Arrays.asList(tokens, users, sessions, files, avatars, services, weather)) m.clear();
        hot = "";
        lifeLink = "";
        operation = null;
        homeVersion++;
        lifeVersion++;
        operationVersion++;
    }

    /** Registers a sign-in token of the number (what tokenCheck consults by default). */
    public synchronized void putToken(String token, String mobile) {
        tokens.put(token, mobile);
    }

    private synchronized String registeredToken(String token) {
        String mobile = tokens.get(token);
        return mobile != null ? mobile : AuthnHelper.phoneOfToken(token);
    }

    /** The user of the number, made when unknown. */
    public synchronized User user(String mobile) {
        User user = users.get(mobile);
        if (user == null) {
            user = new User(nextUserId++, mobile);
            users.put(mobile, user);
        }
        return user;
    }

    public synchronized List<JsonObject> traces() {
        return new ArrayList<>(traces);
    }

    /** A file served under /dl/files/ (icons, pictures, apks); returns its URL. */
    public synchronized String putFile(String name, byte[] data) {
        files.put(name, data);
        return server.baseUrl() + "/dl/files/" + name;
    }

    public synchronized void addAd(String picUrl, String linkUrl) {
        ads.add(map("picUrl", picUrl, "linkUrl", linkUrl));
        homeVersion++;
    }

    /** A home shortcut; linkUrl a web address or app:{dail}, app:{sms}, app:{nfc_card}, app:{heduohao}. */
    public synchronized void addHomeApp(int appId, String name, String iconUrl, String linkUrl) {
        homeApps.add(service(appId, name, iconUrl, linkUrl, 0, "", homeApps.size()));
        homeVersion++;
    }

    /** A home subject (subtype 1 normal, 3 two, 4 four, other default); each item {iconUrl, title, linkUrl, description}. */
    public synchronized void addHomeSubject(int subtype, String title, String[]... items) {
        homeSubjects.add(map("subtype", subtype, "title", title, "subdata", contents(items)));
        homeVersion++;
    }

    public synchronized void setLife(String hot, String linkUrl) {
        this.hot = hot;
        this.lifeLink = linkUrl;
        lifeVersion++;
    }

    public synchronized void addFilm(String iconUrl, String title, String tags, String linkUrl) {
        films.add(map("iconUrl", iconUrl, "title", title, "tags", tags, "linkUrl", linkUrl));
        lifeVersion++;
    }

    /** A product subject (subtype 2 the full layout); each item {iconUrl, title, linkUrl, description}. */
    public synchronized void addProduct(int subtype, String title, String image, String linkUrl, String[]... items) {
        products.add(map("subtype", subtype, "title", title, "image", image, "linkUrl", linkUrl,
                "subdata", contents(items)));
        lifeVersion++;
    }

    /** A service of the Service tab; iconUrl absolute or a name under /dl/files/; groupId LOGIN_GROUP = login only. */
    public synchronized void putService(int appId, String name, String iconUrl, String linkUrl, int groupId,
                                        String groupName, int orderId) {
        services.put(appId, service(appId, name, iconUrl, linkUrl, groupId, groupName, orderId));
    }

    public synchronized void removeService(int appId) {
        services.remove(appId);
    }

    /** The weather of a place "province,city,district" as the location reports it. */
    public synchronized void putWeather(String location, String temperature, String condition, String indices) {
        weather.put(location, map("location", location, "temperature", temperature, "weather", condition,
                "indices", indices));
    }

    /** A release of the app; a client below a forced release must update. */
    public synchronized void publishVersion(String version, String apkUrl, String updateInfo, boolean forced) {
        releases.add(new String[]{version, apkUrl, updateInfo, forced ? "2" : "1"});
    }

    /** The operation picture (served under /dl/files/) and its link ("" for none). */
    public synchronized void setOperation(byte[] picture, String linkUrl) {
        operationVersion++;
        String url = putFile("operation" + operationVersion + ".png", picture);
        operation = map("picUrl", url, "linkUrl", linkUrl == null ? "" : linkUrl);
    }

    public synchronized void clearOperation() {
        operationVersion++;
        operation = null;
    }

    /** A data-plan item of the number (amounts in MB), making it a subscriber. */
    public synchronized void putFlowItem(String mobile, String key, String name, String totalMB, String remainMB) {
        User user = user(mobile);
        if (user.flow == null) user.flow = new ArrayList<>();
        user.flow.add(map("key", key, "name", name, "totalValue", totalMB, "value", remainMB));
    }

    public synchronized void setBalance(String mobile, String yuan) {
        user(mobile).balance = yuan;
    }

    /** An assistant message to the number; linkurl a web address, "默认" (reminders) or "". */
    public synchronized void addMessage(String mobile, String title, String msg, String linkurl, String linktitle) {
        User user = user(mobile);
        user.messages.add(map("id", nextId++, "fromid", 99999999, "toid", (int) user.userId, "title", title,
                "msg", msg, "datetime", System.currentTimeMillis(), "type", 1, "status", 0,
                "linkurl", linkurl == null ? "" : linkurl, "linktitle", linktitle == null ? "" : linktitle));
    }

    // ---- the paths ----

    private synchronized void route(HttpExchange ex, String path, String method) throws IOException {
        if (path.startsWith("/dl/files/") || path.startsWith("/dl/avatar/")) {
            String name = path.substring(path.indexOf('/', 4) + 1);
            byte[] data = (path.startsWith("/dl/files/") ? files : avatars).get(name);
            if (data == null) reply(ex, 404, result(404, "no file " + name));
            else StubServer.send(ex, 200, contentType(name, data), data);
            return;
        }
        if (path.startsWith("/dl/h5/")) {
            page(ex, path.substring(7));
            return;
        }
        String api = path.startsWith("/dl/api/") ? path.substring(8) : "";
        String part = api.contains("/") ? api.substring(0, api.indexOf('/') + 1) : api;
        String rest = api.substring(part.length());
        switch (part) {
            case "homepage/":
                reply(ex, 200, result(200, "ok", "data", map("version", homeVersion, "ad", ads,
                        "appinfos", homeApps, "subjectinfos", homeSubjects)));
                return;
            case "life/":
                reply(ex, 200, result(200, "ok", "data", map("version", lifeVersion, "hot", hot,
                        "linkUrl", lifeLink, "hotinfos", films, "productinfos", products)));
                return;
            case "service/":
                reply(ex, 200, result(200, "ok", "data", new ArrayList<>(services.values())));
                return;
            case "weather/":
                Map<String, Object> w = weather.get(rest);
                reply(ex, 200, w == null ? result(404, "no weather for " + rest) : result(200, "ok", "data", w));
                return;
            case "version":
                checkVersion(ex, StubServer.params(ex).get("version"));
                return;
            case "operation/":
                // The client's version is the one it has the picture of: no data then, so it keeps it.
                boolean same = rest.equals(String.valueOf(operationVersion)) && operation != null;
                reply(ex, 200, same ? result(200, "ok") : result(200, "ok", "data",
                        map("version", operationVersion, "ad", operation)));
                return;
            case "logs":
                traces.add(new JsonParser().parse(StubServer.body(ex)).getAsJsonObject());
                reply(ex, 200, result(200, "ok"));
                return;
            case "user/":
                if (rest.equals("login")) login(ex);
                else account(ex, rest, method);
                return;
            case "feedback":
            case "messages":
            case "settings/":
                account(ex, api, method);
                return;
            case "flow/":
            case "charge/":
                plan(ex, part, rest);
                return;
            default:
                reply(ex, 404, result(404, "no path " + path));
        }
    }

    private void checkVersion(HttpExchange ex, String client) throws IOException {
        String[] latest = null;
        boolean forced = false;
        for (String[] release : releases) {
            if (client != null && compareVersions(release[0], client) > 0) {
                if (latest == null || compareVersions(release[0], latest[0]) > 0) latest = release;
                forced |= release[3].equals("2");
            }
        }
        if (latest == null) {
            reply(ex, 200, result(200, client));
        } else {
            Map<String, Object> body = result(200, latest[0], "data", latest[1]);
            body.put("type", forced ? 2 : 1);
            body.put("updateinfo", latest[2]);
            reply(ex, 200, body);
        }
    }

    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    private void login(HttpExchange ex) throws IOException {
        Map<String, String> form = StubServer.params(ex);
        String token = form.get("t");
        String mobile = token == null ? null : tokenCheck.apply(token);
        if (mobile == null) {
            reply(ex, 401, result(401, "invalid token"));
            return;
        }
        User user = user(mobile);
        String id = UUID.randomUUID().toString();
        sessions.put(id, new Session(user, System.currentTimeMillis() + sessionSeconds * 1000L));
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + id + "; Path=/; Max-Age=" + sessionSeconds + "; HttpOnly");
        reply(ex, 200, result(200, "ok", "data", map("userinfo", userInfo(user))));
    }

    private Map<String, Object> userInfo(User user) {
        return map("userId", user.userId, "mobile", Long.parseLong(user.mobile), "nickName", user.nickName,
                "gender", user.gender, "avatar", user.avatar, "address", user.address, "birthday", user.birthday,
                "isBMCC", user.isBMCC());
    }

    private User sessionUser(HttpExchange ex) {
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies == null) return null;
        for (String header : cookies) {
            for (String cookie : header.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                Session session = pair.length == 2 && pair[0].equals(COOKIE) ? sessions.get(pair[1]) : null;
                if (session != null && session.expiresAt > System.currentTimeMillis()) return session.user;
            }
        }
        return null;
    }

    /** The signed-in calls: 401 without a live session. */
    private void account(HttpExchange ex, String path, String method) throws IOException {
        User user = sessionUser(ex);
        if (user == null) {
            reply(ex, 401, result(401, "not logged in"));
            return;
        }
        Map<String, String> form = StubServer.params(ex);
        String bad = null;
        switch (path) {
            case "logoff":
                sessions.values().removeIf(s -> s.user == user);
                break;
            case "gender":
                String g = form.get("g");
                if ("1".equals(g) || "2".equals(g)) user.gender = Integer.parseInt(g);
                else bad = "g must be 1 or 2";
                break;
            case "nickname":
                String n = form.get("n");
                if (n != null && !n.trim().isEmpty()) user.nickName = n.trim();
                else bad = "empty nickname";
                break;
            case "birthday":
                try {
                    user.birthday = Long.parseLong(form.get("b"));
                } catch (NumberFormatException e) {
                    bad = "b must be milliseconds";
                }
                break;
            case "avatar":
                byte[] image = multipartFile(ex, "img");
                if (image == null || image.length == 0) {
                    bad = "no img part";
                    break;
                }
                user.avatar = user.userId + "-" + nextId++ + ".jpg";
                avatars.put(user.avatar, image);
                reply(ex, 200, result(200, "ok", "data", user.avatar));
                return;
            case "feedback":
                String f = form.get("f");
                if (f != null && !f.trim().isEmpty() && f.length() <= 200) user.feedback.add(f);
                else bad = "feedback must be 1 to 200 characters";
                break;
            case "messages":
                reply(ex, 200, result(200, "ok", "data", map("msgList", user.messages)));
                return;
            case "settings/weather":
                if (method.equals("GET")) {
                    List<Object> subList = new ArrayList<>();
                    user.weatherPush.forEach((sub, status) -> subList.add(map("subtype", sub, "status", status)));
                    reply(ex, 200, result(200, "ok", "data", map("subList", subList)));
                    return;
                }
                bad = weatherPush(user, form);
                break;
            default:
                if (path.startsWith("settings/main")) {
                    mainSettings(ex, user, path.substring("settings/main".length()), method);
                    return;
                }
                reply(ex, 404, result(404, "no path " + path));
                return;
        }
        reply(ex, bad == null ? 200 : 400, bad == null ? result(200, "ok") : result(400, bad));
    }

    private String weatherPush(User user, Map<String, String> form) {
        try {
            int sub = Integer.parseInt(form.get("substype"));
            int status = Integer.parseInt(form.get("status"));
            if (!"3".equals(form.get("msgtype")) || sub < 1 || sub > 3 || status < 0 || status > 1) {
                return "msgtype 3, substype 1-3, status 0|1";
            }
            user.weatherPush.put(sub, status);
            return null;
        } catch (NumberFormatException e) {
            return "msgtype 3, substype 1-3, status 0|1";
        }
    }

    /** GET the list (the weather pushes that are on included, type = subtype), POST one, DELETE /id. */
    private void mainSettings(HttpExchange ex, User user, String rest, String method) throws IOException {
        if (method.equals("GET")) {
            List<Map<String, Object>> list = new ArrayList<>(user.settings);
            user.weatherPush.forEach((sub, status) -> {
                if (status == 1) list.add(map("id", 0, "type", sub, "alertType", "D", "alertTime", "20:00",
                        "alertValue", "", "title", WEATHER_TITLES[sub], "content", WEATHER_TEXTS[sub] + "时，前一天晚8点左右提醒"));
            });
            reply(ex, 200, result(200, "ok", "data", list));
        } else if (method.equals("DELETE")) {
            boolean removed = user.settings.removeIf(s -> String.valueOf(s.get("id")).equals(rest.replace("/", "")));
            reply(ex, removed ? 200 : 404, result(removed ? 200 : 404, removed ? "ok" : "no reminder " + rest));
        } else {
            JsonObject in = new JsonParser().parse(StubServer.body(ex)).getAsJsonObject();
            int type = in.has("type") ? in.get("type").getAsInt() : 0;
            int id = in.has("id") ? in.get("id").getAsInt() : -1;
            if (type < 20 || type > 60 || type % 10 != 0) {
                reply(ex, 400, result(400, "type must be 20, 30, 40, 50 or 60"));
                return;
            }
            Map<String, Object> setting = map("id", id == -1 ? nextId++ : id, "type", type);
            for (String key : new String[]{"alertType", "alertTime", "alertValue", "title", "content"}) {
                JsonElement value = in.get(key);
                setting.put(key, value == null || value.isJsonNull() ? "" : value.getAsString());
            }
            int at = -1;
            for (int i = 0; i < user.settings.size(); i++) if (user.settings.get(i).get("id").equals(id)) at = i;
            if (id != -1 && at < 0) {
                reply(ex, 404, result(404, "no reminder " + id));
                return;
            }
            if (at < 0) user.settings.add(setting);
            else user.settings.set(at, setting);
            reply(ex, 200, result(200, "ok", "data", map("id", setting.get("id"))));
        }
    }

    /** The flow and the balance of the token's user. */
    private void plan(HttpExchange ex, String part, String token) throws IOException {
        String mobile = tokenCheck.apply(token);
        User user = mobile == null ? null : user(mobile);
        if (user == null) {
            reply(ex, 401, result(401, "invalid token", "retDesc", ""));
        } else if (part.equals("charge/")) {
            reply(ex, user.balance == null ? 404 : 200, user.balance == null
                    ? result(404, "no balance", "retDesc", "") : result(200, "ok", "retDesc", user.balance));
        } else if (user.flow == null) {
            reply(ex, 404, result(404, "not a subscriber"));
        } else {
            BigDecimal remain = BigDecimal.ZERO;
            for (Map<String, Object> item : user.flow) remain = remain.add(new BigDecimal((String) item.get("value")));
            reply(ex, 200, result(200, "ok", "data", map("remain", remain.stripTrailingZeros().toPlainString(),
                    "itemList", map("items", user.flow))));
        }
    }

    /** A web page for the links the app opens: defines setToken and onMenuShareResult for the app's bridge. */
    private void page(HttpExchange ex, String name) throws IOException {
        Map<String, String> query = StubServer.params(ex);
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(escape(name)).append("</title><script>\n")
                .append("function setToken(t){document.getElementById('token').textContent=t;}\n")
                .append("function onMenuShareResult(type,ok){document.getElementById('share').textContent=type+':'+ok;}\n")
                .append("</script></head><body><h1>").append(escape(name)).append("</h1><dl>");
        query.forEach((k, v) -> html.append("<dt>").append(escape(k)).append("</dt><dd>").append(escape(v)).append("</dd>"));
        String location = query.get("location");
        if (location != null && weather.containsKey(location)) {
            Map<String, Object> w = weather.get(location);
            html.append("<p id=\"weather\">").append(escape(w.get("weather") + " " + w.get("temperature") + "°C "
                    + w.get("indices"))).append("</p>");
        }
        html.append("</dl><p id=\"token\"></p><p id=\"share\"></p>")
                .append("<button onclick=\"jsObj.getToken()\">token</button>")
                .append("<button onclick=\"lehuo.onMenuShareAppMessage(document.title,'',location.href,'')\">share</button>")
                .append("</body></html>");
        StubServer.send(ex, 200, "text/html;charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    /** The bytes of the named file part of a multipart/form-data body. */
    private static byte[] multipartFile(HttpExchange ex, String name) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type == null || !type.contains("boundary=")) return null;
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        String body = new String(StubServer.bytes(ex), StandardCharsets.ISO_8859_1);
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0 || !part.substring(0, split).contains("name=\"" + name + "\"")) continue;
            String data = part.substring(split + 4);
            if (data.endsWith("\r\n")) data = data.substring(0, data.length() - 2);
            return data.getBytes(StandardCharsets.ISO_8859_1);
        }
        return null;
    }

    private static String contentType(String name, byte[] data) {
        if (data.length > 3 && (data[0] & 0xff) == 0x89 && data[1] == 'P') return "image/png";
        if (data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) return "image/jpeg";
        if (name.endsWith(".apk")) return "application/vnd.android.package-archive";
        return "application/octet-stream";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Map<String, Object> service(int appId, String name, String iconUrl, String linkUrl, int groupId,
                                               String groupName, int orderId) {
        return map("appId", appId, "version", 1, "iconUrl", iconUrl, "name", name, "linkUrl", linkUrl,
                "downloadUrl", "", "groupId", groupId, "groupName", groupName, "orderId", orderId);
    }

    private static List<Map<String, Object>> contents(String[]... items) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (String[] item : items) {
            list.add(map("iconUrl", item[0], "title", item[1], "linkUrl", item[2], "description", item[3]));
        }
        return list;
    }

    private static Map<String, Object> map(Object... pairs) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) map.put((String) pairs[i], pairs[i + 1]);
        return map;
    }

    private static Map<String, Object> result(int code, String message, Object... pairs) {
        Map<String, Object> map = map(pairs);
        map.put("code", code);
        map.put("message", message);
        return map;
    }

    private void reply(HttpExchange ex, int status, Map<String, Object> body) throws IOException {
        StubServer.json(ex, status, gson.toJson(body));
    }
}
