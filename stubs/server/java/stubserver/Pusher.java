// Stand-in for the service's server: its Pusher-protocol WebSocket (the part pusher-java-client 2.x
// uses) and the private-channel signatures that POST broadcasting/auth hands out.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

final class Pusher {
    static final String USER_PUSH = "App\\Events\\UserPush";
    static final String TOKEN_PUSH = "App\\Events\\TokenPush";
    static final String NOTIFICATION = "Illuminate\\Notifications\\Events\\BroadcastNotificationCreated";

    private final Object lock;
    private final String appKey;
    private final String secret;
    private final Map<String, Set<WebSocket>> channels = new HashMap<>();
    private int connections;

    Pusher(Object lock, String appKey, String secret) {
        this.lock = lock;
        this.appKey = appKey;
        this.secret = secret;
    }

    /** The "auth" of a private channel: "key:" + hex HMAC-SHA256(secret, "socket_id:channel"). */
    String sign(String socketId, String channel) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            StringBuilder sb = new StringBuilder(appKey).append(':');
            for (byte b : mac.doFinal((socketId + ":" + channel).getBytes(StandardCharsets.UTF_8))) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A listener for one client connection to .../app/{key}. */
    WebSocketListener connection(String key) {
        return new Connection(key);
    }

    /** Sends an event to every socket subscribed to the channel; the data goes out as a JSON string. */
    void publish(String channel, String event, JsonObject data) {
        synchronized (lock) {
            String message = frame(event, channel, State.GSON.toJson(data));
            for (WebSocket ws : channels.getOrDefault(channel, Set.of())) ws.send(message);
        }
    }

    boolean hasSubscribers(String channel) {
        synchronized (lock) {
            return !channels.getOrDefault(channel, Set.of()).isEmpty();
        }
    }

    /** A protocol frame; "channel" is left out when null (the client's PusherEvent cannot read a null one). */
    private static String frame(String event, String channel, String data) {
        JsonObject o = Json.obj("event", event, "data", data);
        if (channel != null) o.addProperty("channel", channel);
        return State.GSON.toJson(o);
    }

    private static String error(String message) {
        return frame("pusher:error", null, State.GSON.toJson(Json.obj("code", null, "message", message)));
    }

    private final class Connection extends WebSocketListener {
        private final String key;
        private final List<String> subscribed = new ArrayList<>();
        private String socketId;

        Connection(String key) {
            this.key = key;
        }

        @Override
        public void onOpen(WebSocket ws, Response response) {
            synchronized (lock) {
                if (!appKey.equals(key)) {
                    ws.send(frame("pusher:error", null, "{\"code\":4001,\"message\":\"App key " + key + " not in use\"}"));
                    ws.close(4001, "App key not in use");
                    return;
                }
                socketId = ++connections + "." + (100000 + (int) (Math.random() * 900000));
                ws.send(frame("pusher:connection_established", null, "{\"socket_id\":\"" + socketId + "\",\"activity_timeout\":120}"));
            }
        }

        @Override
        public void onMessage(WebSocket ws, String text) {
            synchronized (lock) {
                JsonObject data;
                String event;
                try {
                    JsonObject msg = JsonParser.parseString(text).getAsJsonObject();
                    event = Json.s(msg, "event");
                    JsonElement d = msg.get("data");
                    if (d != null && d.isJsonPrimitive()) d = JsonParser.parseString(d.getAsString());
                    data = d != null && d.isJsonObject() ? d.getAsJsonObject() : new JsonObject();
                } catch (RuntimeException e) {
                    ws.send(error("Invalid JSON"));
                    return;
                }
                String channel = String.valueOf(Json.s(data, "channel"));
                // Only ping, subscribe and unsubscribe are handled; any other event, including a
                // client-* event, is dropped with no reply, unlike Pusher, which relays client
                // events on private and presence channels to the other subscribers when the app
                // allows them.
                if ("pusher:ping".equals(event)) {
                    ws.send(frame("pusher:pong", null, "{}"));
                } else if ("pusher:subscribe".equals(event)) {
                    // A channel is signature-checked only when its name starts with "private-", so
                    // a "presence-" channel is subscribed with no auth at all, unlike Pusher,
                    // which requires a signed auth (over socket_id, channel and channel_data) for
                    // presence channels too.
                    if (channel.startsWith("private-") && !sign(socketId, channel).equals(Json.s(data, "auth"))) {
                        ws.send(error("Invalid signature: expected HMAC SHA256 hex digest of " + socketId + ":" + channel));
                        return;
                    }
                    channels.computeIfAbsent(channel, c -> new HashSet<>()).add(ws);
                    subscribed.add(channel);
                    ws.send(frame("pusher_internal:subscription_succeeded", channel, "{}"));
                } else if ("pusher:unsubscribe".equals(event)) {
                    subscribed.remove(channel);
                    channels.getOrDefault(channel, new HashSet<>()).remove(ws);
                }
            }
        }

        @Override
        public void onClosing(WebSocket ws, int code, String reason) {
            ws.close(1000, null);
            onFailure(ws, null, null);
        }

        @Override
        public void onFailure(WebSocket ws, Throwable t, Response response) {
            synchronized (lock) {
                for (String c : subscribed) channels.getOrDefault(c, new HashSet<>()).remove(ws);
                subscribed.clear();
            }
        }
    }
}
