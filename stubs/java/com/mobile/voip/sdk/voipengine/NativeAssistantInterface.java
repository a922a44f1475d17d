/*
 * Stand-in of the set-top-box assistant's native layer (JNI, missing on these machines), not part of
 * the SDK. It plays the assistant server in memory: a bind token it hands out can be bound once, by
 * its home id. Replies reach the registered SignalingObserver as the JSON that VoIPEngine reads
 * ("register", "get_bind_token", "bind_stb_token", "un_bind_stb_token", "send_key"), on a thread of
 * its own as the engine's do.
 */
package com.mobile.voip.sdk.voipengine;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeAssistantInterface {
    private final ExecutorService signalling = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "assistant-signalling");
        t.setDaemon(true);
        return t;
    });
    private SignalingObserver observer;
    private boolean connected;
    private String homeId;
    /** Bind tokens handed out and not yet bound, with the home id each belongs to. */
    private final Map<String, String> bindTokens = new HashMap<>();

    public synchronized void RegisterSignalingMsgObserver(SignalingObserver signalingObserver) {
        observer = signalingObserver;
    }

    public synchronized void DeregisterSignalingMsgObserver() {
        observer = null;
    }

    public synchronized int InitSdkAndConnect2Server(String host, int port) {
        connected = host != null && !host.isEmpty() && port > 0 && port < 65536;
        return connected ? 0 : -1;
    }

    public synchronized int RegisterUser2Server(String appkey, String user, String pwd, String androidId,
                                                String lanMac, String wifiMac, String serial, String bindTel) {
        if (!connected) {
            return -1;
        }
        if (homeId == null) {
            homeId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        }
        send("{\"type\":\"register\",\"result\":0,\"reason\":\"\",\"stb_account\":\"" + user
                + "\",\"stb_bind_telnumber\":\"" + bindTel + "\",\"home_id\":\"" + homeId + "\"}");
        return 0;
    }

    public synchronized int GetBindToken(String appkey, String androidId, String lanMac, String wifiMac, String serial) {
        if (!connected) {
            return -1;
        }
        if (homeId == null) {
            send("{\"type\":\"get_bind_token\",\"result\":1,\"reason\":\"no home\"}");
            return 0;
        }
        String token = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        bindTokens.put(token, homeId);
        send("{\"type\":\"get_bind_token\",\"result\":0,\"reason\":\"\",\"bind_token\":\"" + token + "\"}");
        return 0;
    }

    public synchronized int BindStbToken(String user, String pwd, String stbToken, String stbHomeId) {
        if (!connected) {
            return -1;
        }
        boolean known = stbHomeId.equals(bindTokens.get(stbToken));
        if (known) {
            bindTokens.remove(stbToken);
        }
        send("{\"type\":\"bind_stb_token\",\"result\":" + (known ? 0 : 2) + ",\"reason\":\""
                + (known ? "" : "bad token") + "\"}");
        return 0;
    }

    public synchronized int UnbindStbToken(String user, String pwd, String otherUser, String otherPwd) {
        if (!connected) {
            return -1;
        }
        send("{\"type\":\"un_bind_stb_token\",\"result\":0,\"reason\":\"\"}");
        return 0;
    }

    public synchronized int SendKey2StbServer(String stbId, String user, String pwd, String key, int callType,
                                              String callee) {
        if (!connected || stbId == null || stbId.isEmpty()) {
            return -1;
        }
        send("{\"type\":\"send_key\",\"result\":0,\"reason\":\"\"}");
        return 0;
    }

    public void SendBindStbResponse(int error, String reason) {
    }

    private void send(final String json) {
        signalling.execute(() -> {
            SignalingObserver target;
            synchronized (NativeAssistantInterface.this) {
                target = observer;
            }
            if (target != null) {
                target.onSignalingMsg(json);
            }
        });
    }
}
