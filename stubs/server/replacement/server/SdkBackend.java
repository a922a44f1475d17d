/*
 * Replacement of a server that the app calls (not part of the app): see StubServer.
 * The VoIP SDK's servers, all in memory:
 * - the config (adapter) server /imadapter/client/params (setting digitallife.voip.adapter.host): it
 *   refuses every appkey ("activate":"0"), since no licence key is made here;
 * - the conference server /conference/api/... over TLS (StubServer.tlsHost(), the address the SDK is given for
 *   conferences):
 *   conferences created, joined, changed and closed from the requests;
 * - the live server /api/... (setting digitallife.voip.live.host): live streams created, listed,
 *   praised and deleted from the requests.
 * Shapes as the SDK's ConferenceUtil, VoIPEngine and LiveHttpUtil read them.
 */
package replacement.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public final class SdkBackend {
    static final int MAX_MEMBERS = 16;

    /** One conference member, keyed by its phone with the appkey. */
    public static final class Member {
        public int status; // 0 invited, 3 in the conference
        public int mute;
        public String videossrc = "";
    }

    public static final class Conference {
        public String confId;
        public String accessCode;
        public String creator;
        public String subject;
        public int type;
        public String startTime;
        public int minutes;
        public int video;
        public int lock;
        public String highResolutionMember;
        public final Map<String, Member> members = new LinkedHashMap<>();
    }

    public static final class Live {
        public String stream;
        public String user;
        public String name;
        public String remark;
        public String header;
        public String token;
        public String domain;
        public long createtime;
        public int praise;
    }

    /** Open conferences by access code. */
    public final Map<String, Conference> conferences = new LinkedHashMap<>();
    /** Live streams by stream id, per appkey. */
    public final Map<String, Map<String, Live>> lives = new LinkedHashMap<>();
    /** Events not yet fetched, per user (phone with appkey). */
    private final Map<String, List<String>> events = new LinkedHashMap<>();
    private int nextAccessCode = 60000001;
    private int nextSsrc = 0x1000;

    SdkBackend(StubServer server) {
        server.http.createContext("/imadapter/client/params", this::params);
        server.https.createContext("/conference/api/", this::conference);
        server.http.createContext("/api/", this::live);
    }

    /** What the media server does when a member's call reaches the conference: the member is in, with a video SSRC. */
    public synchronized String memberJoined(String accessCode, String phoneWithAppkey) {
        Conference conf = conferences.get(accessCode);
        Member member = conf.members.computeIfAbsent(phoneWithAppkey, k -> new Member());
        member.status = 3;
        member.videossrc = "0x" + Integer.toHexString(nextSsrc++);
        return member.videossrc;
    }

    // ---- config server ----

    private void params(HttpExchange ex) throws IOException {
        String appkey = query(ex).get("appkey");
        JSONObject reply = new JSONObject();
        reply.put("appkey", appkey == null ? "" : appkey);
        reply.put("activate", "0");
        StubServer.json(ex, 200, reply.toJSONString());
    }

    // ---- conference server ----

    private synchronized void conference(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/conference/api/".length());
        boolean post = "POST".equals(ex.getRequestMethod());
        Map<String, String> p = post ? form(ex) : query(ex);
        JSONObject reply;
        switch (action) {
            case "joinConf.action":
                reply = join(p);
                break;
            case "checkStatus.action":
                reply = checkStatus(p.get("confId"));
                break;
            case "getMeetInfo.action":
                reply = post ? memberStatus(p) : meetInfo(p);
                break;
            case "clientEvent.action":
                reply = clientEvent(p);
                break;
            case "operate_addMembers.action":
                reply = addMembers(p);
                break;
            default:
                reply = operate(action, p);
        }
        if (reply == null) {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
        } else {
            StubServer.json(ex, 200, reply.toJSONString());
        }
    }

    private JSONObject join(Map<String, String> p) {
        String creator = b64(p.get("creator"));
        String subject = p.get("subject");
        if (empty(creator)) {
            return code(5);
        }
        if (empty(subject) || subject.length() > 40) {
            return code(6);
        }
        Conference conf = new Conference();
        conf.type = parseInt(p.get("type"), 3);
        conf.startTime = p.get("startTime") == null ? "0" : p.get("startTime");
        if (conf.type == 2) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            format.setLenient(false);
            try {
                if (format.parse(conf.startTime).getTime() < System.currentTimeMillis()) {
                    return code(-1006);
                }
            } catch (ParseException e) {
                return code(-1005);
            }
            conf.minutes = parseInt(p.get("timeout"), 0);
        }
        conf.creator = creator;
        conf.subject = subject;
        conf.video = "1".equals(p.get("video")) ? 1 : 0;
        conf.confId = UUID.randomUUID().toString().replace("-", "");
        conf.accessCode = String.valueOf(nextAccessCode++);
        conf.members.put(creator, new Member());
        for (String member : b64(p.get("member")).split("\\|")) {
            if (!member.trim().isEmpty()) {
                addMember(conf, member.trim());
            }
        }
        conferences.put(conf.accessCode, conf);
        JSONObject reply = code(0);
        reply.put("confId", conf.confId);
        if (conf.type == 2) {
            reply.put("accessCode", Integer.parseInt(conf.accessCode));
        } else {
            reply.put("accessCode", enc(conf.accessCode));
            reply.put("cs_time", (int) (System.currentTimeMillis() / 1000));
        }
        return reply;
    }

    private void addMember(Conference conf, String phone) {
        if (!conf.members.containsKey(phone)) {
            conf.members.put(phone, new Member());
            event(phone, "event=invite&creator=" + conf.creator + "&accessCode=" + conf.accessCode);
        }
    }

    private JSONObject checkStatus(String confId) {
        for (Conference conf : conferences.values()) {
            if (conf.confId.equals(confId)) {
                JSONObject reply = code(0);
                reply.put("confId", confId);
                reply.put("accessCode", conf.accessCode);
                JSONArray members = new JSONArray();
                for (Map.Entry<String, Member> e : conf.members.entrySet()) {
                    JSONObject m = new JSONObject();
                    m.put("phone", e.getKey());
                    m.put("status", String.valueOf(e.getValue().status));
                    members.add(m);
                }
                reply.put("members", members);
                return reply;
            }
        }
        return code(-1002);
    }

    /** The form variant: plain member and access code, members with status "1" when joined. */
    private JSONObject memberStatus(Map<String, String> p) {
        Conference conf = conferences.get(p.get("accessCode"));
        if (conf == null) {
            return code(-1002);
        }
        JSONObject reply = code(0);
        JSONArray members = new JSONArray();
        for (Map.Entry<String, Member> e : conf.members.entrySet()) {
            JSONObject m = new JSONObject();
            m.put("phone", e.getKey());
            m.put("status", e.getValue().status == 3 ? "1" : "0");
            members.add(m);
        }
        reply.put("members", members);
        return reply;
    }

    private JSONObject meetInfo(Map<String, String> p) {
        if (empty(p.get("token"))) {
            return code(-1000);
        }
        Conference conf = conferences.get(b64(p.get("accessCode")));
        if (conf == null) {
            return code(-1002);
        }
        JSONObject reply = conferenceJson(conf);
        reply.put("code", 0);
        JSONArray members = new JSONArray();
        for (Map.Entry<String, Member> e : conf.members.entrySet()) {
            JSONObject m = new JSONObject();
            m.put("phone", enc(e.getKey()));
            m.put("status", String.valueOf(e.getValue().status));
            m.put("mute", e.getValue().mute);
            m.put("cs_call", 0);
            m.put("videossrc", e.getValue().videossrc);
            members.add(m);
        }
        reply.put("members", members);
        return reply;
    }

    private JSONObject clientEvent(Map<String, String> p) {
        List<String> queue = events.get(p.get("name"));
        int size = parseInt(p.get("size"), 0);
        JSONArray list = new JSONArray();
        while (queue != null && !queue.isEmpty() && list.size() < size) {
            list.add(queue.remove(0));
        }
        JSONObject reply = code(0);
        reply.put("events", list);
        return reply;
    }

    private JSONObject addMembers(Map<String, String> p) {
        if (empty(p.get("token")) || empty(p.get("members"))) {
            return code(-1000);
        }
        Conference conf = conferences.get(p.get("accessCode"));
        if (conf == null) {
            return code(-1002);
        }
        List<String> added = new ArrayList<>();
        for (String member : b64(p.get("members")).split("\\|")) {
            if (!member.trim().isEmpty() && !conf.members.containsKey(member.trim())) {
                added.add(member.trim());
            }
        }
        if (conf.members.size() + added.size() > MAX_MEMBERS) {
            return code(-1004);
        }
        for (String member : added) {
            addMember(conf, member);
        }
        return code(0);
    }

    /** The creator's operations on a conference given by its encoded access code. */
    private JSONObject operate(String action, Map<String, String> p) {
        if (empty(p.get("token"))) {
            return code(-1000);
        }
        switch (action) {
            case "getMyMeetInfo.action":
                return myMeetings(b64(p.get("members")));
            case "getOtherMeetInfo.action":
                return otherMeetings(b64(p.get("members")), b64(p.get("creator")));
            case "videoReport.action":
            case "operate_delMembers.action":
            case "close_Meet.action":
            case "operate_lock.action":
            case "operate_SetMember.action":
                break;
            default:
                return null;
        }
        Conference conf = conferences.get(b64(p.get("accessCode")));
        if (conf == null) {
            return code(-1002);
        }
        if ("videoReport.action".equals(action)) {
            String member = find(conf, b64(p.get("current_member")));
            if (member == null) {
                return code(-1000);
            }
            conf.highResolutionMember = member;
            return code(0);
        }
        if (!sameUser(b64(p.get("creator")), conf.creator)) {
            return code(-1003);
        }
        switch (action) {
            case "operate_delMembers.action": {
                String member = find(conf, b64(p.get("members")));
                if (member == null || member.equals(conf.creator)) {
                    return code(-1000);
                }
                conf.members.remove(member);
                return code(0);
            }
            case "close_Meet.action":
                conferences.remove(conf.accessCode);
                return code(0);
            case "operate_lock.action": {
                String lock = p.get("lock");
                if (!"0".equals(lock) && !"1".equals(lock)) {
                    return code(-1000);
                }
                conf.lock = Integer.parseInt(lock);
                return code(0);
            }
            default: {
                String member = find(conf, b64(p.get("members")));
                String mute = p.get("mute");
                if (member == null || (!"0".equals(mute) && !"1".equals(mute))) {
                    return code(-1000);
                }
                conf.members.get(member).mute = Integer.parseInt(mute);
                return code(0);
            }
        }
    }

    private JSONObject myMeetings(String user) {
        JSONArray content = new JSONArray();
        for (Conference conf : conferences.values()) {
            if (sameUser(user, conf.creator)) {
                content.add(conferenceJson(conf));
            }
        }
        if (content.isEmpty()) {
            return code(-1002);
        }
        JSONObject reply = code(0);
        reply.put("content", content);
        return reply;
    }

    private JSONObject otherMeetings(String member, String creator) {
        JSONArray content = new JSONArray();
        for (Conference conf : conferences.values()) {
            if (sameUser(creator, conf.creator) && find(conf, member) != null) {
                content.add(conferenceJson(conf));
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("code", content.isEmpty() ? "-1002" : "0");
        reply.put("content", content.toJSONString());
        return reply;
    }

    private static JSONObject conferenceJson(Conference conf) {
        JSONObject json = new JSONObject();
        json.put("accessCode", enc(conf.accessCode));
        json.put("creator", enc(conf.creator));
        json.put("subject", conf.subject);
        json.put("startTime", conf.startTime);
        json.put("lock", conf.lock);
        json.put("video", conf.video);
        return json;
    }

    /** The member's key in the conference, given with or without the appkey. */
    private static String find(Conference conf, String user) {
        for (String phone : conf.members.keySet()) {
            if (sameUser(user, phone)) {
                return phone;
            }
        }
        return null;
    }

    /** A user given as stored (phone with appkey) or as the bare phone. */
    private static boolean sameUser(String given, String stored) {
        if (empty(given)) {
            return false;
        }
        return given.equalsIgnoreCase(stored)
                || (stored.length() == given.length() + 8 && stored.toLowerCase().startsWith(given.toLowerCase())
                && stored.substring(given.length()).matches("\\d{6}[a-zA-Z]{2}"));
    }

    private void event(String user, String event) {
        events.computeIfAbsent(user, k -> new ArrayList<>()).add(event);
    }

    // ---- live server ----

    private synchronized void live(HttpExchange ex) throws IOException {
        String action = ex.getRequestURI().getPath().substring("/api/".length());
        Map<String, String> q = query(ex);
        JSONObject body = "POST".equals(ex.getRequestMethod()) ? JSONObject.parseObject(StubServer.body(ex)) : null;
        if (body == null) {
            body = new JSONObject();
        }
        JSONObject reply;
        if ("create_live_stream".equals(action) && "POST".equals(ex.getRequestMethod())) {
            reply = createLive(body, ex.getRequestHeaders().getFirst("Host"));
        } else if ("delete_live_stream".equals(action) && "DELETE".equals(ex.getRequestMethod())) {
            Map<String, Live> streams = lives.get(q.get("appkey"));
            reply = code(streams != null && "live".equals(q.get("app")) && streams.remove(q.get("stream")) != null ? 0 : 404);
        } else if ("query_live_streams".equals(action)) {
            reply = liveList(q);
        } else if ("query_livestream_info".equals(action) || "add_praise".equals(action)) {
            Map<String, String> p = "add_praise".equals(action) ? strings(body) : q;
            Map<String, Live> streams = lives.get(p.get("appkey"));
            Live live = streams == null || !"live".equals(p.get("app")) ? null : streams.get(p.get("stream"));
            if (live == null) {
                reply = code(404);
            } else {
                if ("add_praise".equals(action)) {
                    live.praise++;
                }
                reply = code(0);
                reply.put("praise", live.praise);
                reply.put("onlines", 0);
            }
        } else {
            StubServer.send(ex, 404, "text/plain", new byte[0]);
            return;
        }
        StubServer.json(ex, 200, reply.toJSONString());
    }

    private JSONObject createLive(JSONObject body, String host) {
        String appkey = body.getString("appkey");
        if (empty(appkey) || empty(body.getString("user")) || empty(body.getString("name"))
                || empty(body.getString("remark"))) {
            return code(400);
        }
        Live live = new Live();
        live.stream = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        live.user = body.getString("user");
        live.name = body.getString("name");
        live.remark = body.getString("remark");
        live.header = body.getString("header");
        live.token = UUID.randomUUID().toString().replace("-", "");
        live.domain = host;
        live.createtime = System.currentTimeMillis();
        lives.computeIfAbsent(appkey, k -> new LinkedHashMap<>()).put(live.stream, live);
        JSONObject data = liveJson(live);
        JSONObject reply = code(0);
        reply.put("data", data);
        return reply;
    }

    private JSONObject liveList(Map<String, String> q) {
        int page = Math.max(1, parseInt(q.get("pages"), 1));
        int count = Math.max(1, parseInt(q.get("counts"), 10));
        Map<String, Live> streams = lives.get(q.get("appkey"));
        List<Live> all = streams == null ? new ArrayList<Live>() : new ArrayList<>(streams.values());
        JSONArray data = new JSONArray();
        for (int i = (page - 1) * count; i < all.size() && i < page * count; i++) {
            data.add(liveJson(all.get(i)));
        }
        JSONObject reply = code(0);
        reply.put("data", data.toJSONString());
        return reply;
    }

    private static JSONObject liveJson(Live live) {
        JSONObject json = new JSONObject();
        json.put("app", "live");
        json.put("stream", live.stream);
        json.put("createtime", live.createtime);
        json.put("push_domain", live.domain);
        json.put("pull_domain", live.domain);
        json.put("online", true);
        json.put("Remark", live.remark);
        json.put("token", live.token);
        json.put("user", live.user);
        json.put("name", live.name);
        json.put("header", live.header);
        json.put("share_url", "http://" + live.domain + "/live/" + live.stream);
        return json;
    }

    // ---- helpers ----

    private static JSONObject code(int code) {
        JSONObject json = new JSONObject();
        json.put("code", code);
        return json;
    }

    private static Map<String, String> strings(JSONObject body) {
        Map<String, String> map = new LinkedHashMap<>();
        for (String key : body.keySet()) {
            map.put(key, body.getString(key));
        }
        return map;
    }

    /** Url-encoded form pairs of a POST. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        StubServer.decode(StubServer.body(ex), map);
        return map;
    }

    /** Query pairs, with '+' kept: the SDK puts Base64 into its URLs unescaped. */
    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> map = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        StubServer.decode(raw == null ? null : raw.replace("+", "%2B"), map);
        return map;
    }

    private static String b64(String value) {
        if (value == null) {
            return "";
        }
        try {
            return new String(Base64.getMimeDecoder().decode(value.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static String enc(String value) {
        return Base64.getEncoder().encodeToString(value.getBytes(StandardCharsets.UTF_8));
    }

    private static int parseInt(String value, int otherwise) {
        try {
            return Integer.parseInt(value.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
