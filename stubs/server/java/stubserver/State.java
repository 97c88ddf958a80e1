// Stand-in for the service's server: the data it holds (seeded from seed.json) and the JSON views
// of that data in the shapes the app's models read.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class State {
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final int PER_PAGE = 10;
    private static final Pattern RELATIVE = Pattern.compile("now(?:([+-])(\\d+)([smhd]))?");
    private static final SecureRandom RANDOM = new SecureRandom();

    /** A login: one bearer token; its id is the user's access_token_id and names the private-token channel. */
    static final class Session {
        String id;
        String token;
        String userAgent;
        String client;
        String ip;
        long last;
        String fcmToken;
        String huaweiToken;
    }

    final String baseUrl;
    final JsonObject user;
    final JsonObject socket;
    final JsonObject staticBasic;
    final JsonObject statics;
    final JsonObject dictionary;
    final List<JsonObject> folders;
    final List<JsonObject> cameras;
    final List<JsonObject> groups;
    final List<JsonObject> marks;
    final List<JsonObject> events;
    final List<JsonObject> analyticCases;
    final List<JsonObject> analyticEvents;
    final List<JsonObject> intercoms;
    final List<JsonObject> codes;
    final List<JsonObject> calls;
    final Set<Integer> favorites = new LinkedHashSet<>();
    final List<Session> sessions = new ArrayList<>();
    final Map<String, Integer> failedLogins = new HashMap<>();
    final Map<String, String> captchas = new HashMap<>();
    final Map<String, Long> activationCodes = new HashMap<>();
    final List<JsonObject> downloads = new ArrayList<>();
    final List<JsonObject> reports = new ArrayList<>();
    final List<Integer> openedDoors = new ArrayList<>();
    private int nextId = 1000;

    State(String baseUrl) {
        this.baseUrl = baseUrl;
        JsonObject seed = resource("/stubserver/seed.json");
        resolveTimes(seed);
        user = seed.getAsJsonObject("user");
        socket = seed.getAsJsonObject("socket");
        staticBasic = seed.getAsJsonObject("static_basic");
        statics = seed.getAsJsonObject("statics");
        dictionary = seed.getAsJsonObject("dictionary");
        // The texts are the app's own bundled dictionaries (src/main/assets), put on the test class path by pom.xml.
        for (String language : List.of("ru", "en")) dictionary.add(language, resource("/stubserver/dictionary_" + language + ".json"));
        folders = list(seed, "folders");
        cameras = list(seed, "cameras");
        groups = list(seed, "groups");
        marks = list(seed, "marks");
        events = list(seed, "events");
        analyticCases = list(seed, "analytic_cases");
        analyticEvents = list(seed, "analytic_events");
        intercoms = list(seed, "intercoms");
        codes = list(seed, "visitor_codes");
        calls = list(seed, "calls");
        favorites.addAll(Json.intList(user, "favorites"));
        for (JsonObject cam : cameras) {
            for (JsonElement r : cam.getAsJsonArray("archive_ranges")) {
                JsonObject range = r.getAsJsonObject();
                range.addProperty("from", parseTime(Json.s(range, "from")).getEpochSecond());
            }
        }
        for (JsonObject o : list(seed, "sessions")) {
            Session s = new Session();
            s.id = Json.s(o, "id");
            s.token = Json.s(o, "token");
            s.userAgent = Json.s(o, "user_agent");
            s.client = Json.s(o, "client");
            s.ip = Json.s(o, "ip");
            s.last = parseTime(Json.s(o, "last")).getEpochSecond();
            sessions.add(s);
        }
    }

    private static JsonObject resource(String path) {
        try (var in = State.class.getResourceAsStream(path)) {
            if (in == null) throw new IllegalStateException(path + " is not on the class path");
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<JsonObject> list(JsonObject seed, String key) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(key)) out.add(e.getAsJsonObject());
        return out;
    }

    /** Seed times are written relative to start-up ("now", "now-90m", "now+2d") and become UTC dates. */
    private static void resolveTimes(JsonElement e) {
        if (e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) resolveTimes(x);
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> kv : e.getAsJsonObject().entrySet()) {
            JsonElement v = kv.getValue();
            Matcher m = v.isJsonPrimitive() ? RELATIVE.matcher(v.getAsString()) : null;
            if (m == null) {
                resolveTimes(v);
            } else if (m.matches()) {
                long n = m.group(1) == null ? 0 : Long.parseLong(m.group(2)) * (m.group(1).equals("-") ? -1 : 1);
                long unit = m.group(3) == null ? 1 : switch (m.group(3)) {
                    case "m" -> 60;
                    case "h" -> 3600;
                    case "d" -> 86400;
                    default -> 1;
                };
                kv.setValue(new JsonPrimitive(format(Instant.now().plusSeconds(n * unit))));
            }
        }
    }

    // ---- time, ids ---------------------------------------------------------------------------

    static String format(Instant t) {
        return TIME.format(t.atOffset(ZoneOffset.UTC));
    }

    static String now() {
        return format(Instant.now());
    }

    /** Reads "yyyy-MM-dd HH:mm:ss" (UTC), ISO-8601 with or without an offset, or epoch seconds; null if none fits. */
    static Instant parseTime(String text) {
        if (text == null) return null;
        String t = text.trim().replace(' ', 'T');
        try {
            if (t.matches("\\d{9,11}")) return Instant.ofEpochSecond(Long.parseLong(t));
            if (t.endsWith("Z") || t.matches(".*T.*[+-]\\d{2}:\\d{2}$")) return OffsetDateTime.parse(t).toInstant();
            return LocalDateTime.parse(t).toInstant(ZoneOffset.UTC);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A required time of the body or query, or a 422 naming the field. */
    static Instant requireTime(String field, String text) {
        if (text == null || text.isBlank()) throw ApiError.invalid(field, "The " + field + " field is required.");
        Instant t = parseTime(text);
        if (t == null) throw ApiError.invalid(field, "The " + field + " is not a valid date.");
        return t;
    }

    /** Ids for new items of any kind (seed ids stay below 1000). */
    int newId() {
        return nextId++;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append(RANDOM.nextInt(10));
        return sb.toString();
    }

    static String uuid() {
        return UUID.randomUUID().toString();
    }

    Session session(String idOrToken, boolean byToken) {
        for (Session s : sessions) if ((byToken ? s.token : s.id).equals(idOrToken)) return s;
        return null;
    }

    int userId() {
        return Json.i(user, "id");
    }

    static JsonObject find(List<JsonObject> list, int id) {
        for (JsonObject o : list) if (Json.i(o, "id") == id) return o;
        return null;
    }

    static JsonObject require(List<JsonObject> list, int id) {
        JsonObject o = find(list, id);
        if (o == null) throw ApiError.notFound();
        return o;
    }

    // ---- views in the app's shapes -----------------------------------------------------------

    /** VideocontrolUser, with access_token_id naming the caller's session. */
    JsonObject userView(Session s) {
        JsonObject v = user.deepCopy();
        for (String k : new String[]{"password", "sip_number", "session_limit", "favorites"}) v.remove(k);
        v.addProperty("access_token_id", s.id);
        return v;
    }

    /** VideocontrolSession; online = active in the last 5 minutes. */
    JsonObject sessionView(Session s, Session current) {
        return Json.obj("id", s.id, "online", Instant.now().getEpochSecond() - s.last < 300, "last", s.last,
                "user_agent", s.userAgent, "client", s.client, "ip", s.ip, "is_current", s == current);
    }

    String previewUrl(int cameraId) {
        return baseUrl + "media/previews/" + cameraId + ".jpg";
    }

    /** VideocontrolCamera (plus "preview" for the widget's WidgetCamera); null for an unknown id. */
    JsonObject cameraView(int id) {
        JsonObject cam = find(cameras, id);
        return cam == null ? null : cameraView(cam);
    }

    JsonObject cameraView(JsonObject cam) {
        JsonObject v = cam.deepCopy();
        v.remove("color");
        v.addProperty("is_favorite", favorites.contains(Json.i(cam, "id")));
        v.addProperty("preview", previewUrl(Json.i(cam, "id")));
        return v;
    }

    /** UrlPreviewResponse. */
    JsonObject previewView(int cameraId) {
        return Json.obj("preview", previewUrl(cameraId), "status", "ok", "camera_id", cameraId);
    }

    /** ChildGroup {id, name, items, previews} and CreateGroupResponse's items_count. */
    JsonObject groupView(JsonObject g) {
        JsonArray items = new JsonArray();
        JsonArray previews = new JsonArray();
        for (int id : Json.intList(g, "items")) {
            items.add(cameraView(id));
            previews.add(previewView(id));
        }
        return Json.obj("id", Json.i(g, "id"), "name", Json.s(g, "name"), "items", items, "items_count", items.size(),
                "previews", previews);
    }

    /** VideocontrolEvent of a user mark. */
    JsonObject markView(JsonObject m) {
        JsonObject v = eventView(m);
        v.addProperty("type", "mark");
        v.addProperty("type_pretty", "Метка");
        v.addProperty("color", "#ffc107");
        v.addProperty("can_delete", true);
        return v;
    }

    /** VideocontrolEvent of a system event. */
    JsonObject eventView(JsonObject e) {
        JsonObject v = e.deepCopy();
        v.addProperty("can_delete", false);
        v.add("camera", orNull(cameraView(Json.i(e, "camera_id"))));
        return v;
    }

    /** AnalyticCase; with its cameras in full, or (nested in an event) without cameras and events. */
    JsonObject caseView(JsonObject c, boolean full) {
        JsonObject v = c.deepCopy();
        v.remove("camera_ids");
        JsonArray cams = new JsonArray();
        for (int id : Json.intList(c, "camera_ids")) cams.add(cameraView(id));
        if (full) v.add("cameras", cams);
        else v.add("available_events", new JsonArray());
        return v;
    }

    /** VideocontrolEvent of an analytics event: event (Event), analytic_case, analytic_file, crop, preview_url. */
    JsonObject analyticEventView(JsonObject e) {
        JsonObject v = eventView(e);
        int cameraId = Json.i(e, "camera_id");
        JsonObject c = find(analyticCases, Json.i(e, "analytic_case_id"));
        v.add("event", JsonNull.INSTANCE);
        for (JsonElement x : c.getAsJsonArray("available_events")) {
            JsonObject t = x.getAsJsonObject();
            if (!Json.s(t, "name").equals(Json.s(e, "event_name"))) continue;
            v.add("event", Json.obj("id", Json.i(t, "id"), "name", Json.s(t, "name"), "type_pretty", Json.s(t, "title"),
                    "color", Json.s(t, "color"), "description", Json.s(t, "description"), "analytic_type", Json.s(t, "analytic_type")));
        }
        v.add("analytic_case", caseView(c, false));
        if (v.get("analytic_file").isJsonObject()) {
            v.getAsJsonObject("analytic_file").addProperty("url", previewUrl(cameraId) + "?file=" + Json.i(e, "id"));
        }
        v.addProperty("crop", previewUrl(cameraId) + "?crop=" + Json.i(e, "id"));
        v.addProperty("preview_url", previewUrl(cameraId) + "?event=" + Json.i(e, "id"));
        return v;
    }

    /** VideocontrolIntercom (plus the widget's WidgetIntercom fields). */
    JsonObject intercomView(JsonObject ic) {
        JsonObject v = ic.deepCopy();
        v.add("camera", orNull(cameraView(Json.i(ic, "camera_id"))));
        return v;
    }

    JsonObject intercomView(int id) {
        JsonObject ic = find(intercoms, id);
        return ic == null ? null : intercomView(ic);
    }

    /** VideocontrolVisitor. */
    JsonObject codeView(JsonObject code) {
        JsonObject v = code.deepCopy();
        v.addProperty("is_expired", parseTime(Json.s(code, "expired_at")).isBefore(Instant.now()));
        v.add("intercom", orNull(intercomView(Json.i(code, "intercom_id"))));
        return v;
    }

    /** VideocontrolVisitHistory. */
    JsonObject callView(JsonObject call) {
        JsonObject v = call.deepCopy();
        v.add("intercom", orNull(intercomView(Json.i(call, "intercom_id"))));
        return v;
    }

    private static JsonElement orNull(JsonObject o) {
        return o == null ? JsonNull.INSTANCE : o;
    }

    /** A page: {data, links:{first,last,next,prev}, meta:{current_page,from,last_page,path,per_page,to,total}}. */
    JsonObject page(List<JsonObject> all, Req req) {
        int page = req.page();
        int total = all.size();
        int lastPage = Math.max(1, (total + PER_PAGE - 1) / PER_PAGE);
        int from = Math.min(total, (page - 1) * PER_PAGE);
        int to = Math.min(total, from + PER_PAGE);
        String path = baseUrl + req.path;
        JsonObject links = Json.obj("first", path + "?page=1", "last", path + "?page=" + lastPage,
                "next", page < lastPage ? path + "?page=" + (page + 1) : null,
                "prev", page > 1 ? path + "?page=" + Math.min(page - 1, lastPage) : null);
        JsonObject meta = Json.obj("current_page", page, "from", from < to ? from + 1 : null, "last_page", lastPage,
                "path", path, "per_page", PER_PAGE, "to", from < to ? to : null, "total", total);
        return Json.obj("data", Json.arr(all.subList(from, to)), "links", links, "meta", meta);
    }
}
