package com.ixsavel.stubserver;

import com.sun.net.httpserver.Headers;

import org.json.JSONObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** One call as the router hands it to an endpoint. */
final class Request {

    final String method;
    final String host;
    final String path;
    final Map<String, String> query;
    /** Key/value pairs that follow the endpoint name in the path, e.g. /abu/lang/en/id/7 gives lang=en, id=7. */
    final Map<String, String> params = new LinkedHashMap<>();
    final Headers headers;
    final byte[] body;
    final Store store;
    /** The signed-in user whose keys came with Basic auth, or null when the call sent none. */
    JSONObject user;
    private JSONObject json;

    Request(String method, String host, String path, String rawQuery, Headers headers, byte[] body, Store store) {
        this.method = method;
        this.host = host;
        this.path = path;
        this.query = parseQuery(rawQuery);
        this.headers = headers;
        this.body = body;
        this.store = store;
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The JSON body; an empty object when the body is empty. */
    JSONObject json() {
        if (json == null) {
            String text = bodyText().trim();
            json = text.startsWith("{") ? new JSONObject(text) : new JSONObject();
        }
        return json;
    }

    /** The body's "data" object, where almost every call puts its fields; an empty object when it has none. */
    JSONObject data() {
        JSONObject data = json().optJSONObject("data");
        return data != null ? data : new JSONObject();
    }

    String lang() {
        return json().optString("lang", params.getOrDefault("lang", "en"));
    }

    /** The signed-in user, or an {@link ApiError} that the router answers with the login failure envelope. */
    JSONObject requireUser() {
        if (user == null) {
            throw new ApiError("not_logged_in", "Please log in first.");
        }
        return user;
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }
}
