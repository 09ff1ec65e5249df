package com.ixsavel.stubserver;

import org.json.JSONObject;

/**
 * A business error. The client reads only status 200, so the router answers it with 200 and the envelope
 * {"result":{"status":"failed","code":..,"reason":..}} unless the endpoint gives its own body.
 */
final class ApiError extends RuntimeException {

    final String code;
    final JSONObject body;

    ApiError(String code, String reason) {
        this(code, reason, null);
    }

    ApiError(String code, String reason, JSONObject body) {
        super(reason);
        this.code = code;
        this.body = body;
    }

    JSONObject toJson() {
        if (body != null) {
            return body;
        }
        return new JSONObject().put("result", new JSONObject()
                .put("status", "failed").put("code", code).put("reason", getMessage()));
    }
}
