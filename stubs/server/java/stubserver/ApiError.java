// Stand-in for the service's server: an error answer (401/403/404/422/419...) in the service's JSON.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/** An error answer: thrown by a handler, turned into the response by the dispatcher. */
final class ApiError extends RuntimeException {
    private static final long serialVersionUID = 1L;

    final int code;
    final JsonObject body;

    ApiError(int code, JsonObject body) {
        super(body.toString(), null, false, false);
        this.code = code;
        this.body = body;
    }

    /** 422 {"message": m, "errors": {field: [m]}}: the shape ApiErrors.getErrorMessage reads. */
    static ApiError invalid(String field, String message) {
        JsonObject errors = new JsonObject();
        JsonArray list = new JsonArray();
        list.add(message);
        errors.add(field, list);
        JsonObject body = Json.obj("message", message);
        body.add("errors", errors);
        return new ApiError(422, body);
    }

    static ApiError notFound() {
        return new ApiError(404, Json.obj("message", "Not found."));
    }

    static ApiError unauthenticated() {
        return new ApiError(401, Json.obj("message", "Unauthenticated."));
    }

    static ApiError forbidden() {
        return new ApiError(403, Json.obj("message", "This action is unauthorized."));
    }
}
