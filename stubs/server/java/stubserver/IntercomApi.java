// Stand-in for the service's server: its intercom REST side — intercoms and their settings,
// activation codes, door opening, visitor codes and the call history / call control.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import okhttp3.mockwebserver.MockResponse;

final class IntercomApi {
    static final int ACTIVATION_SECONDS = 300;
    private static final Set<String> DAYS = Set.of("same_every_day", "monday", "tuesday", "wednesday", "thursday",
            "friday", "saturday", "sunday");

    private IntercomApi() {
    }

    static MockResponse handle(StubServer server, State st, Req req) {
        if (req.is("GET", "intercom")) return Json.response(200, st.page(views(st.intercoms, st::intercomView, false), req));
        if (req.is("POST", "intercom")) {
            String code = State.randomDigits(3);
            st.activationCodes.put(code, Instant.now().getEpochSecond() + ACTIVATION_SECONDS);
            return Json.response(200, Json.obj("code", code, "expire_in_seconds", ACTIVATION_SECONDS));
        }
        if (req.is("DELETE", "intercom")) {
            List<Integer> ids = delete(server, req, st.intercoms, "intercom.delete", "intercom");
            st.codes.removeIf(c -> ids.contains(Json.i(c, "intercom_id")));
            return Json.response(200, Json.ok("Intercoms deleted."));
        }
        if (req.is("GET", "intercom/shows")) {
            JsonArray list = new JsonArray();
            for (int id : req.queryInts("ids[]")) if (State.find(st.intercoms, id) != null) list.add(st.intercomView(id));
            return Json.response(200, list);
        }
        if (req.is("GET", "intercom/codes")) return Json.response(200, st.page(views(st.codes, st::codeView, true), req));
        if (req.is("DELETE", "intercom/codes")) {
            delete(server, req, st.codes, "intercom.code.delete", "intercom_code");
            return Json.response(200, Json.ok("Codes deleted."));
        }
        if (req.is("GET", "intercom/calls")) return Json.response(200, st.page(views(st.calls, st::callView, true), req));
        if (req.is("DELETE", "intercom/calls")) {
            delete(server, req, st.calls, "intercom.call.delete", "intercom_call");
            return Json.response(200, Json.ok("History deleted."));
        }
        if (req.is("GET", "intercom/calls/{}")) return Json.response(200, st.callView(State.require(st.calls, req.intParam(0))));
        if (req.is("POST", "intercom/calls/{}/start")) return Json.response(200, server.answerCall(State.require(st.calls, req.intParam(0))));
        if (req.is("POST", "intercom/calls/{}/end")) {
            server.endCallByApp(State.require(st.calls, req.intParam(0)));
            return Json.response(200, Json.ok("Call ended."));
        }
        if (req.is("POST", "intercom/calls/{}/cancel")) {
            server.declineCall(State.require(st.calls, req.intParam(0)));
            return Json.response(200, Json.ok("Call cancelled."));
        }
        if (req.is("PATCH", "intercom/{}")) return patch(server, st, req);
        if (req.is("POST", "intercom/{}/flat")) {
            JsonObject ic = State.require(st.intercoms, req.intParam(0));
            String flat = req.required("flat");
            if (!flat.matches("\\d{1,5}\\p{L}?")) throw ApiError.invalid("flat", "The flat must be a flat number.");
            ic.addProperty("flat", flat);
            return updated(server, st, ic, "intercom.store");
        }
        if (req.is("POST", "intercom/{}/open-door")) {
            JsonObject ic = State.require(st.intercoms, req.intParam(0));
            if (!Json.b(ic, "is_online")) throw ApiError.invalid("intercom", "The intercom is offline.");
            st.openedDoors.add(Json.i(ic, "id"));
            return Json.response(200, Json.ok("Door opened."));
        }
        if (req.is("POST", "intercom/{}/codes")) {
            JsonObject ic = State.require(st.intercoms, req.intParam(0));
            String title = req.required("title");
            Instant expired = State.requireTime("expired_at", req.str("expired_at"));
            if (!expired.isAfter(Instant.now())) throw ApiError.invalid("expired_at", "The expired at must be a date in the future.");
            JsonObject c = Json.obj("id", st.newId(), "intercom_id", Json.i(ic, "id"), "title", title,
                    "code", State.randomDigits(5), "created_at", State.now(), "expired_at", State.format(expired),
                    "will_deleted_at", State.format(expired.plusSeconds(86400)));
            st.codes.add(c);
            server.userEvent(Json.obj("type", "intercom.code.store", "intercom_code", st.codeView(c), "deleted_ids", null));
            return Json.response(200, st.codeView(c));
        }
        return null;
    }

    /** PATCH intercom/{id}: {title} renames; {is_enabled[, timetable]} changes the settings. */
    private static MockResponse patch(StubServer server, State st, Req req) {
        JsonObject ic = State.require(st.intercoms, req.intParam(0));
        if (req.body().has("title")) {
            ic.addProperty("title", req.required("title"));
            return updated(server, st, ic, "intercom.rename");
        }
        JsonElement enabled = req.body().get("is_enabled");
        if (enabled == null || !enabled.isJsonPrimitive() || !enabled.getAsJsonPrimitive().isBoolean()) {
            throw ApiError.invalid("is_enabled", "The is enabled field must be true or false.");
        }
        JsonElement t = req.body().get("timetable");
        if (t != null && !t.isJsonNull()) ic.add("timetable", timetable(t));
        ic.addProperty("is_enabled", enabled.getAsBoolean());
        return updated(server, st, ic, "intercom.update");
    }

    private static MockResponse updated(StubServer server, State st, JsonObject ic, String type) {
        server.userEvent(Json.obj("type", type, "intercom", st.intercomView(ic), "deleted_ids", null));
        return Json.response(200, st.intercomView(ic));
    }

    /** VideocontrolTimetable {days:[{type,from,to}], intervals:[{from,to}]}, checked field by field. */
    private static JsonObject timetable(JsonElement e) {
        JsonObject t = e.isJsonObject() ? e.getAsJsonObject().deepCopy() : null;
        if (t == null) throw ApiError.invalid("timetable", "The timetable must be an object.");
        for (String k : new String[]{"days", "intervals"}) if (!t.has(k) || !t.get(k).isJsonArray()) t.add(k, new JsonArray());
        for (JsonElement d : t.getAsJsonArray("days")) {
            JsonObject day = d.getAsJsonObject();
            if (!DAYS.contains(Json.s(day, "type"))) throw ApiError.invalid("timetable.days.type", "The day type is invalid.");
            for (String k : new String[]{"from", "to"}) {
                if (!String.valueOf(Json.s(day, k)).matches("\\d{2}:\\d{2}(:\\d{2})?([+-]\\d{2}:?\\d{2}|Z)?")) {
                    throw ApiError.invalid("timetable.days." + k, "The time must look like 08:00:00+03:00.");
                }
            }
        }
        for (JsonElement i : t.getAsJsonArray("intervals")) {
            Instant from = State.requireTime("timetable.intervals.from", Json.s(i.getAsJsonObject(), "from"));
            Instant to = State.requireTime("timetable.intervals.to", Json.s(i.getAsJsonObject(), "to"));
            if (!to.isAfter(from)) throw ApiError.invalid("timetable.intervals.to", "The interval must end after it starts.");
        }
        return t;
    }

    /** DELETE with IntercomsDeleteData {ids}: removes the existing ones and announces them as deleted_ids. */
    private static List<Integer> delete(StubServer server, Req req, List<JsonObject> list, String type, String field) {
        List<Integer> ids = new ArrayList<>();
        for (int id : req.ints("ids", true)) if (State.find(list, id) != null && !ids.contains(id)) ids.add(id);
        if (ids.isEmpty()) throw ApiError.invalid("ids", "The selected ids are invalid.");
        list.removeIf(o -> ids.contains(Json.i(o, "id")));
        server.userEvent(Json.obj("type", type, field, null, "deleted_ids", Json.arr(ids)));
        return ids;
    }

    private static List<JsonObject> views(List<JsonObject> all, Function<JsonObject, JsonObject> view, boolean newestFirst) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) out.add(view.apply(o));
        if (newestFirst) {
            out.sort(Comparator.comparing((JsonObject o) -> State.parseTime(Json.s(o, "created_at")))
                    .thenComparing(o -> Json.i(o, "id")).reversed());
        }
        return out;
    }
}
