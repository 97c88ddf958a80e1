// Stand-in for the service's server (REST api/v1, Pusher socket, SIP-over-WebSocket, media, push
// payloads), for tests and local runs on 127.0.0.1. Start: StubServer.start(port) or main(args).
//
// JSON shapes chosen for the SDK classes that the app lacks (the SDK side must match these):
//   LoginRequest           {"login":s, "password":s, "session_id":s|null, "captcha":s|null, "key":s|null}
//   LoginResponse          {"access_token":s, "user":VideocontrolUser|null, "sessions":[VideocontrolSession]|null,
//                           "key":s|null, "message":s|null}   (5 fields in this order; a 419 on POST token carries
//                           access_token "", user null, the active sessions and a key)
//   VideocontrolIntercom   {"id":i, "title":s, "address":s, "flat":s|null, "is_enabled":b, "is_online":b,
//                           "camera_id":i|null, "camera":VideocontrolCamera|null, "sip":s, "is_open_door_app":b,
//                           "user_status":s, "created_at":"yyyy-MM-dd HH:mm:ss",
//                           "timetable":{"days":[{"type":s,"from":"08:00:00+03:00","to":s}],"intervals":[{"from":s,"to":s}]}}
//   VideocontrolEvent      {"id":i, "camera_id":i, "from":s, "to":s|null, "title":s, "type":s, "type_pretty":s,
//                           "color":s, "created_at":s, "can_delete":b, "camera":VideocontrolCamera|null}
//                          analytics events add: "analytic_case_id":i, "event_name":s, "similarity":d, "crop":url,
//                           "preview_url":url, "event":Event|null, "analytic_case":AnalyticCase|null,
//                           "analytic_file":AnalyticFile|null
//                          (user marks: type "mark"; system events: "motion", "camera_offline")
//   VideocontrolLinks      {"first":url, "last":url, "next":url|null, "prev":url|null}
//   VideocontrolMeta       {"current_page":i, "from":i|null, "last_page":i, "path":url, "per_page":i, "to":i|null, "total":i}
//   IntercomsDeleteData    {"ids":[i]}
// All times are UTC "yyyy-MM-dd HH:mm:ss"; VideocontrolArchiveRange.from is epoch seconds.
//
// Socket (Pusher protocol 7 over ws://127.0.0.1:PORT/app/{app_key}; any path prefix before /app/ works;
// private channels are signed by POST {baseUrl}broadcasting/auth with the bearer token). Event data is a JSON string:
//   private-user.{user id}, "App\Events\UserPush": {"subject":s, "data":{"type":t, "id":uuid, ...}} where ... is
//       "data":VideocontrolEvent for mark_created|mark_updated|mark_deleted; "data":{"attached":[i],"detached":[i]}
//       for cameras_updated; "data":null for groups_updated; "data":{"camera_id":i} for camera_groups_synced;
//       "data":{"url":s} for archive_generated; "intercom","deleted_ids" for intercom.store|update|rename|delete;
//       "intercom_code","deleted_ids" for intercom.code.store|delete; "intercom_call","deleted_ids" for
//       intercom.call.store|delete; "data":IntercomData for intercom_cancel
//   private-user.{user id}, "Illuminate\Notifications\Events\BroadcastNotificationCreated": IntercomPush
//       {"id":uuid, "type":"intercom.key_confirmed"|"intercom.key_error", "intercom":VideocontrolIntercom|null, "error":s|null}
//   private-token.{access_token_id}, "App\Events\TokenPush": {"subject":s, "data":{"type":"logout","data":null}}
//   IntercomData = {"id":intercom id, "call_id", "title", "video_url", "call_created_at", "camera_id"} (all strings)
// Push data (pushData): {"type":t, "data":IntercomData json | {"id","title","code"} json, "notification":{"title","body"} json}
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.io.IOException;
import java.net.InetAddress;
import java.time.Instant;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class StubServer {
    private static final Pattern PUSHER_PATH = Pattern.compile("(?:.*/)?app/([^/]+)");
    private static final String HOST = "127.0.0.1";

    private final Object lock = new Object();
    private final MockWebServer http = new MockWebServer();
    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "stub-server-timer");
        t.setDaemon(true);
        return t;
    });
    private State state;
    private Pusher pusher;
    private Sip sip;

    private StubServer() {
    }

    /** Starts on 127.0.0.1:port (0 = any free port) with the seed data. */
    public static StubServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        StubServer s = new StubServer();
        s.http.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return s.dispatch(request);
            }
        });
        synchronized (s.lock) {
            try {
                s.http.start(InetAddress.getByName(HOST), port);
            } catch (IOException e) {
                throw new IllegalStateException("cannot listen on " + HOST + ":" + port, e);
            }
            s.state = new State(s.baseUrl());
            s.pusher = new Pusher(s.lock, Json.s(s.state.socket, "app_key"), Json.s(s.state.socket, "app_secret"));
            s.sip = new Sip(s, s.lock);
        }
        return s;
    }

    /** Port from args[0], else -Dstub.port, else any free one; prints the base URL and runs until killed. */
    public static void main(String[] args) throws InterruptedException {
        StubServer s = start(Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "0")));
        System.out.println(s.baseUrl());
        System.out.println("socket " + s.socketUrl() + ", login " + Json.s(s.state.user, "login") + " / "
                + Json.s(s.state.user, "password"));
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:PORT/": the server profile's api_url. */
    public String baseUrl() {
        return "http://" + HOST + ":" + http.getPort() + "/";
    }

    /** What GET api/v1/wsurl returns as ws_url: the Pusher client connects to it + "/app/{app_key}". */
    public String socketUrl() {
        return "ws://" + HOST + ":" + http.getPort();
    }

    public void stop() {
        timer.shutdownNow();
        try {
            http.shutdown();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The intercom calls: a call in state "ring", intercom.call.store on the socket, an INVITE to a registered SIP client. */
    public int startIntercomCall(int intercomId) {
        synchronized (lock) {
            JsonObject ic = State.find(state.intercoms, intercomId);
            if (ic == null) throw new IllegalArgumentException("no intercom " + intercomId);
            JsonObject call = Json.obj("id", state.newId(), "intercom_id", intercomId, "status", "ring",
                    "created_at", State.now(), "started_at", null, "ended_at", null);
            state.calls.add(call);
            userEvent(Json.obj("type", "intercom.call.store", "intercom_call", state.callView(call), "deleted_ids", null));
            sip.invite(Json.i(call, "id"), sipNumber(), ic);
            return Json.i(call, "id");
        }
    }

    /** The door side hangs up: "ring" becomes "missed", "started" becomes "ended"; CANCEL/BYE and intercom_cancel follow. */
    public void endIntercomCall(int callId) {
        synchronized (lock) {
            JsonObject call = State.find(state.calls, callId);
            if (call == null) throw new IllegalArgumentException("no call " + callId);
            String status = Json.s(call, "status");
            if (status.equals("ring") || status.equals("started")) {
                finishCall(call, status.equals("ring") ? "missed" : "ended", true);
            }
        }
    }

    /**
     * Someone types the activation code (from POST api/v1/intercom) on an intercom: a new intercom is
     * added and intercom.key_confirmed sent; an unknown or expired code sends intercom.key_error.
     * Returns the new intercom's id, or 0.
     */
    public int confirmActivationCode(String code) {
        synchronized (lock) {
            Long until = state.activationCodes.remove(code);
            if (until == null || until < Instant.now().getEpochSecond()) {
                intercomPush(Json.obj("type", "intercom.key_error", "intercom", null, "error", "The activation code is wrong or expired."));
                return 0;
            }
            int id = state.newId();
            JsonObject day = Json.obj("type", "same_every_day", "from", "00:00:00+03:00", "to", "23:59:59+03:00");
            JsonObject ic = Json.obj("id", id, "title", "Домофон " + id, "address", "Новый домофон", "flat", null,
                    "is_enabled", true, "is_online", true, "camera_id", Json.i(state.cameras.get(0), "id"),
                    "sip", "intercom-" + id, "is_open_door_app", true, "user_status", "active", "created_at", State.now(),
                    "timetable", Json.obj("days", Json.arr(List.of(day)), "intervals", new JsonArray()));
            state.intercoms.add(ic);
            intercomPush(Json.obj("type", "intercom.key_confirmed", "intercom", state.intercomView(ic), "error", null));
            return id;
        }
    }

    /**
     * The data map Firebase would deliver to MessagingService.onMessageReceived: for "intercom_ring",
     * "intercom_missed" or another call push id is a call id; for "intercom_delete_code" a visitor code id.
     */
    public Map<String, String> pushData(String type, int id) {
        synchronized (lock) {
            boolean code = type.equals("intercom_delete_code");
            JsonObject item = State.find(code ? state.codes : state.calls, id);
            if (item == null) throw new IllegalArgumentException("no " + (code ? "visitor code " : "call ") + id);
            JsonObject data = code ? Json.obj("id", String.valueOf(id), "title", Json.s(item, "title"),
                    "code", Json.s(item, "code")) : intercomData(item);
            String title = code ? "Код гостя удалён" : Json.s(data, "title");
            String body = code ? Json.s(item, "title") + ": " + Json.s(item, "code") : switch (type) {
                case "intercom_ring" -> "Звонок в домофон";
                case "intercom_missed" -> "Пропущенный звонок";
                default -> "На звонок ответили";
            };
            Map<String, String> out = new LinkedHashMap<>();
            out.put("type", type);
            out.put("data", State.GSON.toJson(data));
            out.put("notification", State.GSON.toJson(Json.obj("title", title, "body", body)));
            return out;
        }
    }

    /** The digits of a captcha from GET api/v1/captcha (what a person reads off the picture). */
    public String captchaAnswer(String key) {
        synchronized (lock) {
            return state.captchas.get(key);
        }
    }

    /** Intercom ids of the doors opened through POST intercom/{id}/open-door, in order. */
    public List<Integer> openedDoors() {
        synchronized (lock) {
            return new ArrayList<>(state.openedDoors);
        }
    }

    /** The FCM token last stored by PUT api/v1/devices, or null. */
    public String fcmToken() {
        synchronized (lock) {
            String t = null;
            for (State.Session s : state.sessions) if (s.fcmToken != null) t = s.fcmToken;
            return t;
        }
    }

    /** Whether the app listens on a socket channel, e.g. "private-user.7" (wait for it before firing events). */
    public boolean hasSocketSubscriber(String channel) {
        return pusher.hasSubscribers(channel);
    }

    // ---- for the handlers ----------------------------------------------------------------------

    String host() {
        return HOST;
    }

    int port() {
        return http.getPort();
    }

    Pusher pusher() {
        return pusher;
    }

    String sipNumber() {
        return Json.s(state.user, "sip_number");
    }

    /** UserPush {"subject": type, "data": {"type", "data", "id"}}. */
    void userPush(String type, JsonElement data) {
        userEvent(Json.obj("type", type, "data", data));
    }

    /** UserPush {"subject": type, "data": body + "id"}; the body carries "type" and the payload fields. */
    void userEvent(JsonObject body) {
        body.addProperty("id", State.uuid());
        pusher.publish("private-user." + state.userId(), Pusher.USER_PUSH, Json.obj("subject", Json.s(body, "type"), "data", body));
    }

    /** BroadcastNotificationCreated with a flat IntercomPush {"id", "type", "intercom", "error"}. */
    void intercomPush(JsonObject payload) {
        payload.addProperty("id", State.uuid());
        pusher.publish("private-user." + state.userId(), Pusher.NOTIFICATION, payload);
    }

    void camerasUpdated() {
        userPush("cameras_updated", Json.obj("attached", new JsonArray(), "detached", new JsonArray()));
    }

    /** Ends a session: its token stops working and "logout" goes to its private-token channel. */
    void endSession(State.Session s, String subject) {
        JsonObject body = Json.obj("type", "logout", "data", null);
        pusher.publish("private-token." + s.id, Pusher.TOKEN_PUSH, Json.obj("subject", subject, "data", body));
        state.sessions.remove(s);
    }

    /** archive_generated follows an archive/link request a moment later. */
    void archiveRequested(String url) {
        timer.schedule(() -> {
            synchronized (lock) {
                userPush("archive_generated", Json.obj("url", url));
            }
        }, 300, TimeUnit.MILLISECONDS);
    }

    /** POST calls/{id}/start: IntercomAnswer {sip: the SIP WebSocket url, host: the SIP domain, number}. */
    JsonObject answerCall(JsonObject call) {
        if (!"ring".equals(Json.s(call, "status"))) throw ApiError.invalid("call", "The call is no longer ringing.");
        call.addProperty("status", "started");
        call.addProperty("started_at", State.now());
        onSipRegistered(sipNumber());
        return Json.obj("sip", "ws://" + HOST + ":" + port() + "/sip", "host", HOST, "number", sipNumber());
    }

    /** POST calls/{id}/end: the app hangs up a call it answered (it may have sent BYE already). */
    void endCallByApp(JsonObject call) {
        String status = Json.s(call, "status");
        if (!status.equals("started") && !status.equals("ended")) throw ApiError.invalid("call", "The call is not in progress.");
        if (status.equals("started")) finishCall(call, "ended", false);
        else sip.hangUp(Json.i(call, "id"));
    }

    /** POST calls/{id}/cancel: the app declines a ringing call; intercom_cancel stops the user's other devices. */
    void declineCall(JsonObject call) {
        if (!"ring".equals(Json.s(call, "status"))) throw ApiError.invalid("call", "The call is no longer ringing.");
        finishCall(call, "cancelled", true);
    }

    private void finishCall(JsonObject call, String status, boolean announce) {
        call.addProperty("status", status);
        call.addProperty("ended_at", State.now());
        sip.hangUp(Json.i(call, "id"));
        if (announce) userEvent(Json.obj("type", "intercom_cancel", "data", intercomData(call)));
    }

    /** A SIP client registered: INVITE it to the calls that ring or were answered and have no dialog yet. */
    void onSipRegistered(String number) {
        for (JsonObject call : state.calls) {
            JsonObject ic = State.find(state.intercoms, Json.i(call, "intercom_id"));
            if (ic != null && List.of("ring", "started").contains(Json.s(call, "status"))) sip.invite(Json.i(call, "id"), number, ic);
        }
    }

    /** The SIP client sent BYE. */
    void onSipBye(int callId) {
        JsonObject call = State.find(state.calls, callId);
        if (call != null && "started".equals(Json.s(call, "status"))) finishCall(call, "ended", false);
    }

    /** IntercomData, every field a string as the app's model has them. */
    private JsonObject intercomData(JsonObject call) {
        int icId = Json.i(call, "intercom_id");
        JsonObject ic = State.find(state.intercoms, icId);
        boolean camera = ic != null && !ic.get("camera_id").isJsonNull();
        return Json.obj("id", String.valueOf(icId), "call_id", String.valueOf(Json.i(call, "id")),
                "title", ic == null ? "" : Json.s(ic, "title"), "video_url", "rtsp://" + HOST + ":" + port() + "/intercom/" + icId,
                "call_created_at", Json.s(call, "created_at"), "camera_id", camera ? Json.s(ic, "camera_id") : null);
    }

    // ---- dispatch ------------------------------------------------------------------------------

    private MockResponse dispatch(RecordedRequest raw) {
        Req req = new Req(raw);
        try {
            synchronized (lock) {
                if ("websocket".equalsIgnoreCase(raw.getHeader("Upgrade"))) return upgrade(req);
                if (req.method.equals("GET") && req.path.startsWith("media/")) return Media.serve(state, req);
                if (req.method.equals("POST") && req.path.equals("broadcasting/auth")) {
                    authenticate(req);
                    return AccountApi.broadcastingAuth(this, state, req);
                }
                if (!req.path.startsWith("api/v1/")) throw ApiError.notFound();
                if (!AccountApi.isPublic(req)) authenticate(req);
                MockResponse r = AccountApi.handle(this, state, req);
                if (r == null) r = CameraApi.handle(this, state, req);
                if (r == null) r = IntercomApi.handle(this, state, req);
                if (r == null) throw ApiError.notFound();
                return r;
            }
        } catch (ApiError e) {
            return Json.response(e.code, e.body);
        } catch (RuntimeException e) {
            e.printStackTrace();
            return Json.response(500, Json.obj("message", "Server error: " + e));
        }
    }

    /** WebSocket upgrades: /sip (SIP subprotocol) and .../app/{key} (Pusher). */
    private MockResponse upgrade(Req req) {
        if (req.path.equals("sip")) {
            MockResponse r = new MockResponse().withWebSocketUpgrade(sip.connection());
            if (String.valueOf(req.header("Sec-WebSocket-Protocol")).contains("sip")) r.setHeader("Sec-WebSocket-Protocol", "sip");
            return r;
        }
        Matcher m = PUSHER_PATH.matcher(req.path);
        if (!m.matches()) throw ApiError.notFound();
        return new MockResponse().withWebSocketUpgrade(pusher.connection(m.group(1)));
    }

    /** Authorization: Bearer <token> of a live session, else 401. */
    private void authenticate(Req req) {
        String h = String.valueOf(req.header("Authorization"));
        State.Session s = h.startsWith("Bearer ") ? state.session(h.substring(7).trim(), true) : null;
        if (s == null) throw ApiError.unauthenticated();
        s.last = Instant.now().getEpochSecond();
        req.session = s;
    }
}
