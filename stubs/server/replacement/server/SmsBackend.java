/*
 * Replacement of a server that the app calls (not part of the app): the SMS module's server, /cmcm/...
 * (sdk.mobliepartner.mway.suntek.com.sdk.newnetwork.DefaultApi). State in memory: the SMS-template catalogue
 * that tests put with addTemplate, and what the requests leave (SDK tokens, each user's group templates).
 * Replies are {"success": bool, "message": text, "data": ...}.
 */
package replacement.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;

public final class SmsBackend {
    /** The host app's token to the user's number, or null; by default the app's sign-in check. */
    public volatile Function<String, String> tokenCheck;

    private final Gson gson = new Gson();
    /** SDK token to the number it was issued for. */
    private final Map<String, String> sdkTokens = new LinkedHashMap<>();
    private final List<Template> catalogue = new ArrayList<>();
    /** A user's number to its group templates by tempId; each holds "name", "threadId" and "members". */
    private final Map<String, Map<Integer, JsonObject>> groups = new LinkedHashMap<>();
    private int nextTempId = 1;
    private int nextMemberId = 1;

    private static final class Template {
        final String sn, type, content, name;
        final byte[] image, icon;

        Template(String sn, String type, String content, String name, byte[] image, byte[] icon) {
            this.sn = sn;
            this.type = type;
            this.content = content;
            this.name = name;
            this.image = image;
            this.icon = icon;
        }
    }

    SmsBackend(StubServer server) {
        tokenCheck = token -> server.app.tokenCheck.apply(token);
        server.http.createContext("/cmcm/", ex -> {
            try {
                route(ex, ex.getRequestURI().getPath());
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply(ex, 500, false, String.valueOf(e), null);
            }
        });
    }

    // ---- content and state for the tests ----

    public synchronized void reset() {
        sdkTokens.clear();
        catalogue.clear();
        groups.clear();
    }

    /** Puts an SMS template in the catalogue: its picture (download) and thumbnail (download/ico). */
    public synchronized void addTemplate(String templateSn, String type, String content, String fileName,
                                         byte[] image, byte[] icon) {
        catalogue.add(new Template(templateSn, type, content, fileName, image, icon));
    }

    /** The number an SDK token was issued for, or null. */
    public synchronized String numberOfToken(String sdkToken) {
        return sdkTokens.get(sdkToken);
    }

    /** A user's group templates as GET /cmcm/chatTemplate gives them. */
    public synchronized JsonObject chatTemplates(String phone) {
        JsonArray temp = new JsonArray();
        JsonArray list = new JsonArray();
        for (Map.Entry<Integer, JsonObject> e : groupsOf(phone).entrySet()) {
            JsonObject t = new JsonObject();
            t.addProperty("tempId", e.getKey());
            t.add("name", e.getValue().get("name"));
            t.add("threadId", e.getValue().get("threadId"));
            temp.add(t);
            list.addAll(e.getValue().getAsJsonArray("members"));
        }
        JsonObject data = new JsonObject();
        data.add("temp", temp);
        data.add("list", list);
        return data;
    }

    // ---- requests ----

    private synchronized void route(HttpExchange ex, String path) throws IOException {
        Map<String, String> p = StubServer.params(ex);
        String phone = p.get("phone");
        switch (path) {
            case "/cmcm/login/tokenthird": {
                String token = p.get("token");
                String number = token == null ? null : tokenCheck.apply(token);
                if (number == null) {
                    reply(ex, 200, false, "token invalid", null);
                    return;
                }
                String sdkToken = UUID.randomUUID().toString();
                sdkTokens.put(sdkToken, number);
                JsonObject data = new JsonObject();
                data.addProperty("token", sdkToken);
                data.addProperty("phone", number);
                reply(ex, 200, true, "ok", data);
                return;
            }
            case "/cmcm/smsTemplate": {
                JsonArray list = new JsonArray();
                List<Template> sorted = new ArrayList<>(catalogue);
                sorted.sort(Comparator.comparing(t -> t.type));
                for (Template t : sorted) {
                    JsonObject o = new JsonObject();
                    o.addProperty("templateSn", t.sn);
                    o.addProperty("content", t.content);
                    o.addProperty("type", t.type);
                    o.addProperty("name", t.name);
                    list.add(o);
                }
                reply(ex, 200, true, "ok", list);
                return;
            }
            case "/cmcm/smsTemplate/download":
            case "/cmcm/smsTemplate/download/ico": {
                boolean ico = path.endsWith("/ico");
                String id = p.get("templateId");
                for (Template t : catalogue) {
                    if (id != null && id.equals(ico ? "ico" + t.sn : t.sn)) {
                        StubServer.send(ex, 200, "image/png", ico ? t.icon : t.image);
                        return;
                    }
                }
                StubServer.send(ex, 404, "text/plain", "no such template".getBytes());
                return;
            }
            case "/cmcm/chatTemplate":
                reply(ex, 200, true, "ok", chatTemplates(phone));
                return;
            case "/cmcm/chatTemplate/add": {
                int tempId = nextTempId++;
                JsonArray members = new JsonArray();
                for (JsonElement m : new JsonParser().parse(p.getOrDefault("userList", "[]")).getAsJsonArray()) {
                    JsonObject member = m.getAsJsonObject();
                    member.addProperty("id", nextMemberId++);
                    member.addProperty("tempId", tempId);
                    members.add(member);
                }
                JsonObject group = new JsonObject();
                group.addProperty("name", p.get("name"));
                group.addProperty("threadId", p.get("threadId"));
                group.add("members", members);
                groupsOf(phone).put(tempId, group);
                JsonObject t = new JsonObject();
                t.addProperty("tempId", tempId);
                t.addProperty("name", p.get("name"));
                t.addProperty("threadId", p.get("threadId"));
                JsonArray temp = new JsonArray();
                temp.add(t);
                JsonObject data = new JsonObject();
                data.add("temp", temp);
                data.add("list", members);
                reply(ex, 200, true, "ok", data);
                return;
            }
            case "/cmcm/chatTemplate/update": {
                JsonObject group = group(phone, p.get("tempId"));
                if (group == null) {
                    reply(ex, 200, false, "template not found", null);
                    return;
                }
                if (p.get("name") != null && !p.get("name").isEmpty()) group.addProperty("name", p.get("name"));
                if (p.get("threadId") != null) group.addProperty("threadId", p.get("threadId"));
                reply(ex, 200, true, "ok", null);
                return;
            }
            case "/cmcm/chatTemplate/delete": {
                boolean removed = group(phone, p.get("tempId")) != null;
                if (removed) groupsOf(phone).remove(Integer.parseInt(p.get("tempId")));
                reply(ex, 200, removed, removed ? "ok" : "template not found", null);
                return;
            }
            case "/cmcm/chatTemplateUser/delete": {
                JsonObject group = group(phone, p.get("tempId"));
                Set<String> ids = new HashSet<>(Arrays.asList(p.getOrDefault("id", "").split(",")));
                int removed = 0;
                if (group != null) {
                    JsonArray kept = new JsonArray();
                    for (JsonElement m : group.getAsJsonArray("members")) {
                        if (ids.contains(m.getAsJsonObject().get("id").getAsString())) removed++;
                        else kept.add(m);
                    }
                    group.add("members", kept);
                }
                reply(ex, 200, removed > 0, removed > 0 ? "ok" : "member not found", null);
                return;
            }
            case "/cmcm/chatTemplateUser/update": {
                JsonObject group = group(phone, p.get("tempId"));
                JsonObject member = null;
                for (JsonElement m : group == null ? new JsonArray() : group.getAsJsonArray("members")) {
                    if (m.getAsJsonObject().get("id").getAsString().equals(p.get("id"))) member = m.getAsJsonObject();
                }
                if (member == null) {
                    reply(ex, 200, false, "member not found", null);
                    return;
                }
                for (String key : new String[]{"hasGivenName", "hasPriview", "hasFullName"}) {
                    if (p.get(key) != null) member.addProperty(key, Integer.parseInt(p.get(key)));
                }
                for (String key : new String[]{"showText", "callName"}) {
                    if (p.get(key) != null) member.addProperty(key, p.get(key));
                }
                reply(ex, 200, true, "ok", null);
                return;
            }
            default:
                reply(ex, 404, false, "no such path " + path, null);
        }
    }

    private Map<Integer, JsonObject> groupsOf(String phone) {
        return groups.computeIfAbsent(String.valueOf(phone), k -> new LinkedHashMap<>());
    }

    private JsonObject group(String phone, String tempId) {
        try {
            return tempId == null ? null : groupsOf(phone).get(Integer.parseInt(tempId));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void reply(HttpExchange ex, int status, boolean success, String message, JsonElement data)
            throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("success", success);
        body.addProperty("message", message);
        if (data != null) body.add("data", data);
        StubServer.json(ex, status, gson.toJson(body));
    }
}
