// Stand-in for the service's server: its account REST side — login (token, captcha, session limit),
// the user, sessions, logout, device tokens, socket url, dictionary, statics, broadcasting/auth.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.Map;
import okhttp3.mockwebserver.MockResponse;

final class AccountApi {
    static final int CAPTCHA_AFTER_FAILURES = 3;

    private AccountApi() {
    }

    /** Routes that answer without a bearer token. */
    static boolean isPublic(Req req) {
        return req.is("POST", "token") || req.is("GET", "captcha") || req.is("GET", "static/basic")
                || req.is("GET", "static") || req.is("GET", "dictionary");
    }

    static MockResponse handle(StubServer server, State st, Req req) {
        if (req.is("POST", "token")) return login(server, st, req);
        if (req.is("GET", "captcha")) {
            String key = State.uuid();
            String digits = State.randomDigits(4);
            st.captchas.put(key, digits);
            return Json.response(200, Json.obj("img", Media.captcha(digits), "key", key, "ttl", 120));
        }
        if (req.is("GET", "static/basic")) return Json.response(200, st.staticBasic);
        if (req.is("GET", "static")) return Json.response(200, st.statics);
        if (req.is("GET", "dictionary")) return dictionary(st, req);
        if (req.is("GET", "users/self")) return Json.response(200, st.userView(req.session));
        if (req.is("PUT", "users/self")) return changePassword(st, req);
        if (req.is("GET", "sessions")) {
            JsonArray list = new JsonArray();
            for (State.Session s : st.sessions) list.add(st.sessionView(s, req.session));
            return Json.response(200, list);
        }
        if (req.is("POST", "sessions/{}")) {
            State.Session s = st.session(req.param(0), false);
            if (s == null) throw ApiError.notFound();
            server.endSession(s, "Сеанс завершён с другого устройства");
            return Json.response(200, Json.ok("Session ended."));
        }
        if (req.is("POST", "logout")) {
            st.sessions.remove(req.session);
            return Json.response(200, Json.ok("Logged out."));
        }
        if (req.is("PUT", "devices")) {
            String fcm = req.str("fcm_token");
            String huawei = req.str("huawei_token");
            if ((fcm == null || fcm.isBlank()) && (huawei == null || huawei.isBlank())) {
                throw ApiError.invalid("fcm_token", "The fcm token field is required.");
            }
            if (fcm != null && !fcm.isBlank()) req.session.fcmToken = fcm;
            if (huawei != null && !huawei.isBlank()) req.session.huaweiToken = huawei;
            return Json.response(200, Json.ok("Device saved."));
        }
        if (req.is("GET", "wsurl")) {
            return Json.response(200, Json.obj("ws_url", server.socketUrl(), "app_key", Json.s(st.socket, "app_key"),
                    "port", server.port(), "host", server.host(), "path", Json.s(st.socket, "path"),
                    "is_encrypted", Json.s(st.socket, "is_encrypted")));
        }
        return null;
    }

    /** POST api/v1/token {login, password, session_id, captcha, key}. */
    private static MockResponse login(StubServer server, State st, Req req) {
        String login = req.required("login");
        String password = req.required("password");
        int failures = st.failedLogins.getOrDefault(login, 0);
        if (failures >= CAPTCHA_AFTER_FAILURES) {
            String captcha = req.str("captcha");
            String key = req.str("key");
            if (captcha == null || captcha.isBlank() || key == null || key.isBlank()) {
                throw ApiError.invalid("captcha", "Enter the code from the picture.");
            }
            String expected = st.captchas.remove(key);
            if (expected == null || !expected.equals(captcha.trim())) {
                throw ApiError.invalid("captcha", "The code from the picture is wrong.");
            }
        }
        if (!login.equals(Json.s(st.user, "login")) || !password.equals(Json.s(st.user, "password"))) {
            st.failedLogins.put(login, failures + 1);
            throw ApiError.invalid("login", "Wrong login or password.");
        }
        st.failedLogins.remove(login);
        String replace = req.str("session_id");
        if (replace != null && !replace.isBlank()) {
            State.Session old = st.session(replace, false);
            if (old == null) throw ApiError.invalid("session_id", "The selected session is invalid.");
            server.endSession(old, "Сеанс завершён при входе с другого устройства");
        }
        if (st.sessions.size() >= Json.i(st.user, "session_limit")) {
            JsonArray list = new JsonArray();
            for (State.Session s : st.sessions) list.add(st.sessionView(s, null));
            JsonObject body = Json.obj("access_token", "", "user", null, "key", State.randomHex(16),
                    "message", "The limit of active sessions is reached. End one of them.");
            body.add("sessions", list);
            throw new ApiError(419, body);
        }
        State.Session s = new State.Session();
        s.id = State.uuid();
        s.token = State.randomHex(20);
        s.userAgent = req.header("User-Agent");
        s.client = req.header("X-Client") != null ? req.header("X-Client") : "android";
        s.ip = "127.0.0.1";
        s.last = Instant.now().getEpochSecond();
        st.sessions.add(s);
        return Json.response(200, Json.obj("access_token", s.token, "user", st.userView(s), "sessions", null,
                "key", null, "message", null));
    }

    /** PUT api/v1/users/self {current_password, password, password_confirmation}. */
    private static MockResponse changePassword(State st, Req req) {
        String current = req.required("current_password");
        String password = req.required("password");
        if (!current.equals(Json.s(st.user, "password"))) {
            throw ApiError.invalid("current_password", "The current password is wrong.");
        }
        if (password.length() < 6) throw ApiError.invalid("password", "The password must be at least 6 characters.");
        if (!password.equals(req.str("password_confirmation"))) {
            throw ApiError.invalid("password", "The password confirmation does not match.");
        }
        st.user.addProperty("password", password);
        st.user.addProperty("updated_at", State.now());
        return Json.response(200, Json.ok("Password changed."));
    }

    /** GET api/v1/dictionary ?language&revision: the whole dictionary unless the app has this revision. */
    private static MockResponse dictionary(State st, Req req) {
        String language = req.query("language");
        if (language == null || !st.dictionary.has(language) || !st.dictionary.get(language).isJsonObject()) {
            throw ApiError.invalid("language", "The selected language is invalid.");
        }
        int revision = Json.i(st.dictionary, "revision");
        String have = req.query("revision");
        JsonElement json = String.valueOf(revision).equals(have) ? new JsonObject() : st.dictionary.get(language);
        return Json.response(200, Json.obj("json", json, "language", language, "revision", revision));
    }

    /** POST broadcasting/auth (form socket_id, channel_name): signs the caller's own private channels. */
    static MockResponse broadcastingAuth(StubServer server, State st, Req req) {
        Map<String, String> form = req.form();
        String socketId = form.get("socket_id");
        String channel = form.get("channel_name");
        if (socketId == null || channel == null) throw ApiError.invalid("channel_name", "The channel name field is required.");
        boolean own = channel.equals("private-user." + st.userId()) || channel.equals("private-token." + req.session.id);
        if (!own) throw ApiError.forbidden();
        return Json.response(200, Json.obj("auth", server.pusher().sign(socketId, channel)));
    }
}
