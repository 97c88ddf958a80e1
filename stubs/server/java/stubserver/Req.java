// Stand-in for the service's server: one HTTP request as its REST handlers see it.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;

final class Req {
    final RecordedRequest raw;
    final String method;
    /** The path without the leading slash and the query. */
    final String path;
    /** The path below api/v1/, which the handlers match on. */
    final String route;
    final HttpUrl url;
    final List<String> params = new ArrayList<>();
    State.Session session;
    private JsonObject json;

    Req(RecordedRequest raw) {
        this.raw = raw;
        this.method = raw.getMethod();
        this.url = raw.getRequestUrl();
        this.path = url.encodedPath().substring(1);
        this.route = path.startsWith("api/v1/") ? path.substring(7) : path;
    }

    /** Matches e.g. ("GET", "cameras/{}/marks"); the {} parts go to params. */
    boolean is(String m, String pattern) {
        String[] want = pattern.split("/");
        String[] have = route.split("/");
        if (!method.equals(m) || want.length != have.length) return false;
        List<String> found = new ArrayList<>();
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("{}")) found.add(URLDecoder.decode(have[i], StandardCharsets.UTF_8));
            else if (!want[i].equals(have[i])) return false;
        }
        params.clear();
        params.addAll(found);
        return true;
    }

    String param(int i) {
        return params.get(i);
    }

    int intParam(int i) {
        try {
            return Integer.parseInt(params.get(i));
        } catch (NumberFormatException e) {
            throw ApiError.notFound();
        }
    }

    String query(String name) {
        return url.queryParameter(name);
    }

    List<String> queryAll(String name) {
        List<String> out = new ArrayList<>();
        for (String v : url.queryParameterValues(name)) if (v != null && !v.isEmpty()) out.add(v);
        return out;
    }

    List<Integer> queryInts(String name) {
        List<Integer> out = new ArrayList<>();
        try {
            for (String v : queryAll(name)) out.add(Integer.parseInt(v));
        } catch (NumberFormatException e) {
            throw ApiError.invalid(name.replace("[]", ""), "The " + name + " must be integers.");
        }
        return out;
    }

    int page() {
        try {
            return query("page") == null ? 1 : Math.max(1, Integer.parseInt(query("page")));
        } catch (NumberFormatException e) {
            throw ApiError.invalid("page", "The page must be an integer.");
        }
    }

    String header(String name) {
        return raw.getHeader(name);
    }

    /** The JSON body; an empty body reads as {}. */
    JsonObject body() {
        if (json == null) {
            String text = raw.getBody().clone().readUtf8();
            try {
                json = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            } catch (RuntimeException e) {
                throw new ApiError(400, Json.obj("message", "The body is not a JSON object."));
            }
        }
        return json;
    }

    /** A form-encoded body (what the Pusher client posts to broadcasting/auth). */
    Map<String, String> form() {
        Map<String, String> out = new HashMap<>();
        for (String pair : raw.getBody().clone().readUtf8().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** A string field of the body; null when missing or null. */
    String str(String field) {
        JsonElement e = body().get(field);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    /** A non-blank string field, or a 422 naming it. */
    String required(String field) {
        String v = str(field);
        if (v == null || v.isBlank()) throw ApiError.invalid(field, "The " + field + " field is required.");
        return v.trim();
    }

    /** An array of integers in the body (null when absent and not required), or a 422 naming it. */
    List<Integer> ints(String field, boolean required) {
        JsonElement e = body().get(field);
        if ((e == null || e.isJsonNull()) && !required) return null;
        List<Integer> out = new ArrayList<>();
        try {
            for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsInt());
        } catch (RuntimeException ex) {
            throw ApiError.invalid(field, "The " + field + " must be an array of integers.");
        }
        if (required && out.isEmpty()) throw ApiError.invalid(field, "The " + field + " field is required.");
        return out;
    }
}
