// Stand-in for the service's server: its video REST side — cameras, favourites, groups, streams,
// archive, previews, PTZ, marks, events and analytics, camera issue reports.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import okhttp3.mockwebserver.MockResponse;

final class CameraApi {
    private CameraApi() {
    }

    static MockResponse handle(StubServer server, State st, Req req) {
        if (req.is("GET", "cameras/flat-tree")) return tree(st, req);
        if (req.is("GET", "cameras/favorites")) {
            List<JsonObject> list = new ArrayList<>();
            for (int id : st.favorites) list.add(st.cameraView(id));
            return Json.response(200, st.page(list, req));
        }
        if (req.is("GET", "cameras/shows") || req.is("GET", "cameras/previews")) {
            boolean previews = req.route.endsWith("previews");
            JsonArray list = new JsonArray();
            JsonObject map = new JsonObject();
            for (int id : req.queryInts("ids[]")) {
                if (State.find(st.cameras, id) == null) continue;
                list.add(st.cameraView(id));
                map.add(String.valueOf(id), Json.obj("preview", st.previewUrl(id), "is_need_token", false,
                        "expired_at", State.format(Instant.now().plusSeconds(3600))));
            }
            return Json.response(200, previews ? map : list);
        }
        if (req.is("GET", "cameras/{}")) return Json.response(200, st.cameraView(camera(st, req)));
        if (req.is("POST", "cameras/{}/favorites")) {
            st.favorites.add(Json.i(camera(st, req), "id"));
            server.camerasUpdated();
            return Json.response(200, st.cameraView(camera(st, req)));
        }
        if (req.is("DELETE", "cameras/{}/favorites")) {
            if (!st.favorites.remove(Json.i(camera(st, req), "id"))) throw ApiError.invalid("camera", "The camera is not a favourite.");
            server.camerasUpdated();
            return Json.response(200, Json.ok("Removed from favourites."));
        }
        if (req.is("POST", "cameras/{}/rename")) {
            JsonObject cam = camera(st, req);
            cam.addProperty("name", req.required("name"));
            server.camerasUpdated();
            return Json.response(200, st.cameraView(cam));
        }
        if (req.is("GET", "cameras/{}/streams")) {
            JsonObject cam = camera(st, req);
            if (!"active".equals(Json.s(cam, "status"))) throw ApiError.invalid("camera", "The camera is offline.");
            String type = Json.s(cam.getAsJsonArray("streams").get(0).getAsJsonObject(), "type");
            for (JsonElement s : cam.getAsJsonArray("streams")) {
                if (Json.s(s.getAsJsonObject(), "type").equals(req.query("type"))) type = req.query("type");
            }
            String url = st.baseUrl + "media/streams/" + Json.i(cam, "id") + "/" + type + "/index.m3u8";
            return Json.response(200, Json.obj("url", url, "fallback_url", null, "move_to", null));
        }
        if (req.is("GET", "cameras/{}/streams/archive")) return archive(st, req);
        if (req.is("GET", "cameras/{}/archive/link")) {
            JsonObject cam = camera(st, req);
            Instant from = State.requireTime("from", req.query("from"));
            Instant to = State.requireTime("to", req.query("to"));
            if (!to.isAfter(from)) throw ApiError.invalid("to", "The to must be a date after from.");
            JsonObject d = Json.obj("camera_id", Json.i(cam, "id"), "from", State.format(from), "to", State.format(to),
                    "file", State.randomHex(8) + ".mp4");
            st.downloads.add(d);
            server.archiveRequested(st.baseUrl + "media/downloads/" + Json.s(d, "file"));
            return Json.response(200, Json.ok("The archive is being prepared."));
        }
        if (req.is("GET", "cameras/{}/preview")) {
            int id = Json.i(camera(st, req), "id");
            JsonObject v = st.previewView(id);
            if (req.query("date") != null) {
                v.addProperty("preview", st.previewUrl(id) + "?date=" + State.requireTime("date", req.query("date")).getEpochSecond());
            }
            return Json.response(200, v);
        }
        if (req.is("POST", "cameras/{}/move") || req.is("POST", "cameras/{}/move/home")) {
            JsonObject services = camera(st, req).getAsJsonObject("services");
            if (services == null || !Json.b(services, "ptz")) throw ApiError.invalid("camera", "The camera has no PTZ.");
            if (req.route.endsWith("/move") && req.body().size() == 0) throw ApiError.invalid("direction", "The direction is required.");
            return Json.response(200, Json.ok("Moved."));
        }
        if (req.is("POST", "cameras/{}/sync-groups")) return syncGroups(server, st, req);
        if (req.is("GET", "cameras/{}/marks")) {
            int id = Json.i(camera(st, req), "id");
            Instant from = State.requireTime("from", req.query("from"));
            Instant to = State.requireTime("to", req.query("to"));
            List<JsonObject> list = timeline(st, id, req.queryAll("types[]"));
            list.removeIf(m -> State.parseTime(Json.s(m, "from")).isBefore(from) || State.parseTime(Json.s(m, "from")).isAfter(to));
            return Json.response(200, Json.arr(list));
        }
        if (req.is("POST", "cameras/{}/marks")) {
            JsonObject mark = Json.obj("id", st.newId(), "camera_id", Json.i(camera(st, req), "id"), "created_at", State.now());
            fillMark(mark, req);
            st.marks.add(mark);
            server.userPush("mark_created", st.markView(mark));
            return Json.response(200, st.markView(mark));
        }
        if (req.is("GET", "cameras/{}/marks/rewind")) return rewind(st, req);
        if (req.is("PUT", "cameras/{}/marks/{}")) {
            JsonObject mark = mark(st, req);
            fillMark(mark, req);
            server.userPush("mark_updated", st.markView(mark));
            return Json.response(200, st.markView(mark));
        }
        if (req.is("DELETE", "cameras/{}/marks/{}")) {
            JsonObject mark = mark(st, req);
            st.marks.remove(mark);
            server.userPush("mark_deleted", st.markView(mark));
            return Json.response(200, Json.ok("Mark deleted."));
        }
        if (req.is("GET", "marks")) {
            List<String> types = req.queryAll("types[]");
            List<JsonObject> list = filtered(st.marks, req.queryInts("cameras[]"), List.of(), st::markView);
            if (!types.isEmpty() && !types.contains("mark")) list.clear();
            if ("asc".equalsIgnoreCase(req.query("dir"))) java.util.Collections.reverse(list);
            return Json.response(200, st.page(list, req));
        }
        if (req.is("GET", "events")) {
            return Json.response(200, st.page(filtered(st.events, req.queryInts("cameras[]"), List.of(), st::eventView), req));
        }
        if (req.is("GET", "analytic-case")) {
            List<String> types = req.queryAll("types[]");
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject c : st.analyticCases) {
                if (types.isEmpty() || types.contains(Json.s(c, "type"))) list.add(st.caseView(c, true));
            }
            return Json.response(200, st.page(list, req));
        }
        if (req.is("GET", "analytic-case/events")) {
            List<String> events = req.queryAll("events[]");
            List<String> types = req.queryAll("analytic_types[]");
            List<Integer> cases = req.queryInts("ids[]");
            List<JsonObject> list = filtered(st.analyticEvents, req.queryInts("cameras[]"), types, st::analyticEventView);
            list.removeIf(e -> !events.isEmpty() && !events.contains(Json.s(e, "event_name"))
                    || !cases.isEmpty() && !cases.contains(Json.i(e, "analytic_case_id")));
            return Json.response(200, st.page(list, req));
        }
        if (req.is("GET", "groups")) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject g : st.groups) list.add(st.groupView(g));
            return Json.response(200, st.page(list, req));
        }
        if (req.is("POST", "groups")) {
            JsonObject g = Json.obj("id", st.newId(), "name", groupName(st, req, null), "items", new JsonArray());
            st.groups.add(g);
            server.userPush("groups_updated", null);
            return Json.response(200, st.groupView(g));
        }
        if (req.is("PUT", "groups/{}")) {
            JsonObject g = State.require(st.groups, req.intParam(0));
            String name = groupName(st, req, g);
            List<Integer> items = req.ints("items", false);
            if (items != null) {
                for (int id : items) if (State.find(st.cameras, id) == null) throw ApiError.invalid("items", "The camera " + id + " is invalid.");
                g.add("items", Json.arr(new java.util.LinkedHashSet<>(items)));
            }
            g.addProperty("name", name);
            server.userPush("groups_updated", null);
            return Json.response(200, st.groupView(g));
        }
        if (req.is("DELETE", "groups/{}")) {
            st.groups.remove(State.require(st.groups, req.intParam(0)));
            server.userPush("groups_updated", null);
            return Json.response(200, Json.ok("Group deleted."));
        }
        if (req.is("POST", "issues/{}/cameras/{}")) {
            boolean known = false;
            for (JsonElement e : st.statics.getAsJsonArray("camera_issues")) {
                known |= e.getAsJsonObject().get("id").getAsString().equals(req.param(0));
            }
            if (!known) throw ApiError.invalid("issue_key", "The selected issue is invalid.");
            int cam = Json.i(State.require(st.cameras, req.intParam(1)), "id");
            st.reports.add(Json.obj("issue", req.param(0), "camera_id", cam, "created_at", State.now()));
            return Json.response(200, Json.ok("Report sent."));
        }
        return null;
    }

    private static JsonObject camera(State st, Req req) {
        return State.require(st.cameras, req.intParam(0));
    }

    private static JsonObject mark(State st, Req req) {
        JsonObject mark = State.require(st.marks, req.intParam(1));
        if (Json.i(mark, "camera_id") != Json.i(camera(st, req), "id")) throw ApiError.notFound();
        return mark;
    }

    /** MarkCreateData {from, title, to}: title and from required, to (if any) not before from. */
    private static void fillMark(JsonObject mark, Req req) {
        String title = req.required("title");
        Instant from = State.requireTime("from", req.str("from"));
        String toText = req.str("to");
        Instant to = toText == null || toText.isBlank() ? null : State.requireTime("to", toText);
        if (to != null && to.isBefore(from)) throw ApiError.invalid("to", "The to must be a date after or equal to from.");
        mark.addProperty("title", title);
        mark.addProperty("from", State.format(from));
        mark.addProperty("to", to == null ? null : State.format(to));
    }

    private static String groupName(State st, Req req, JsonObject self) {
        String name = req.required("name");
        for (JsonObject g : st.groups) {
            if (g != self && name.equalsIgnoreCase(Json.s(g, "name"))) throw ApiError.invalid("name", "The name has already been taken.");
        }
        return name;
    }

    /** Views of the items on the given cameras (and of the given types), newest first. */
    private static List<JsonObject> filtered(List<JsonObject> all, List<Integer> cameras, List<String> types,
                                             Function<JsonObject, JsonObject> view) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all) {
            if (!cameras.isEmpty() && !cameras.contains(Json.i(o, "camera_id"))) continue;
            if (!types.isEmpty() && !types.contains(Json.s(o, "type"))) continue;
            out.add(view.apply(o));
        }
        out.sort(Comparator.comparing((JsonObject o) -> State.parseTime(Json.s(o, "from"))).reversed());
        return out;
    }

    /** GET cameras/flat-tree: folder nodes (VideocontrolChildCamera), or with ?search the matching cameras. */
    private static MockResponse tree(State st, Req req) {
        String search = req.query("search");
        JsonArray out = new JsonArray();
        for (JsonObject cam : st.cameras) {
            String text = Json.s(cam, "name") + " " + Json.s(cam, "full_address");
            if (search != null && text.toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) {
                out.add(st.cameraView(cam));
            }
        }
        if (search != null) return Json.response(200, out);
        for (JsonObject folder : st.folders) {
            JsonArray cams = new JsonArray();
            JsonArray previews = new JsonArray();
            for (JsonObject cam : st.cameras) {
                if (Json.i(cam, "group_id") != Json.i(folder, "id")) continue;
                cams.add(st.cameraView(cam));
                previews.add(st.previewView(Json.i(cam, "id")));
            }
            JsonObject node = folder.deepCopy();
            node.add("cameras", cams);
            node.add("children", null);
            node.add("previews", previews);
            node.addProperty("items_count", String.valueOf(cams.size()));
            out.add(node);
        }
        return Json.response(200, out);
    }

    /** GET cameras/{id}/streams/archive ?start,duration: a URL when recorded, else at the next recorded moment. */
    private static MockResponse archive(State st, Req req) {
        JsonObject cam = camera(st, req);
        long start = State.requireTime("start", req.query("start")).getEpochSecond();
        long next = Long.MAX_VALUE;
        for (JsonElement r : cam.getAsJsonArray("archive_ranges")) {
            long from = Json.i(r.getAsJsonObject(), "from");
            if (start >= from && start < from + Json.i(r.getAsJsonObject(), "duration")) next = start;
            else if (from > start) next = Math.min(next, from);
        }
        if (next == Long.MAX_VALUE) throw ApiError.invalid("start", "There is no archive at or after this time.");
        String url = st.baseUrl + "media/streams/" + Json.i(cam, "id") + "/archive/" + next + ".m3u8";
        return Json.response(200, Json.obj("url", url, "fallback_url", null,
                "move_to", next == start ? null : State.format(Instant.ofEpochSecond(next))));
    }

    /** User marks and system events of a camera on the timeline, oldest first. */
    private static List<JsonObject> timeline(State st, int cameraId, List<String> types) {
        List<JsonObject> list = new ArrayList<>();
        if (types.isEmpty() || types.contains("mark")) list.addAll(filtered(st.marks, List.of(cameraId), List.of(), st::markView));
        List<String> eventTypes = new ArrayList<>(types);
        eventTypes.remove("mark");
        if (types.isEmpty() || !eventTypes.isEmpty()) list.addAll(filtered(st.events, List.of(cameraId), eventTypes, st::eventView));
        list.sort(Comparator.comparing((JsonObject o) -> State.parseTime(Json.s(o, "from"))));
        return list;
    }

    /** GET cameras/{id}/marks/rewind ?from,types[],rewind: the nearest mark before or after from. */
    private static MockResponse rewind(State st, Req req) {
        int id = Json.i(camera(st, req), "id");
        Instant from = State.requireTime("from", req.query("from"));
        String dir = String.valueOf(req.query("rewind")).toLowerCase(Locale.ROOT);
        boolean forward = switch (dir) {
            case "next", "forward", "right" -> true;
            case "prev", "previous", "back", "backward", "left" -> false;
            default -> throw ApiError.invalid("rewind", "The rewind must be next or prev.");
        };
        JsonObject found = null;
        for (JsonObject m : timeline(st, id, req.queryAll("types[]"))) {
            Instant t = State.parseTime(Json.s(m, "from"));
            if (forward ? t.isAfter(from) && found == null : t.isBefore(from)) found = m;
        }
        if (found == null) throw new ApiError(404, Json.obj("message", "There is no mark in this direction."));
        return Json.response(200, Json.obj("mark", found));
    }

    /** POST cameras/{id}/sync-groups {groups}: the camera ends up in exactly these groups. */
    private static MockResponse syncGroups(StubServer server, State st, Req req) {
        int cam = Json.i(camera(st, req), "id");
        List<Integer> wanted = req.ints("groups", false);
        if (wanted == null) throw ApiError.invalid("groups", "The groups field is required.");
        for (int id : wanted) if (State.find(st.groups, id) == null) throw ApiError.invalid("groups", "The group " + id + " is invalid.");
        for (JsonObject g : st.groups) {
            List<Integer> items = Json.intList(g, "items");
            items.remove(Integer.valueOf(cam));
            if (wanted.contains(Json.i(g, "id"))) items.add(cam);
            g.add("items", Json.arr(items));
        }
        server.userPush("camera_groups_synced", Json.obj("camera_id", cam));
        return Json.response(200, Json.obj("type", "synced"));
    }
}
