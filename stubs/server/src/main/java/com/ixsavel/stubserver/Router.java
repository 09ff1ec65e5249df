package com.ixsavel.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends each call to its endpoint: calls to the backend's base path by the name that follows it, calls to the
 * outside hosts by host name. Calls are handled one at a time, so endpoints need no locking of their own.
 */
final class Router implements HttpHandler {

    static final String BASE_PATH = "/v4_0/rapi";

    final Store store;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, RawEndpoint> rawEndpoints = new HashMap<>();
    private final Map<String, RawEndpoint> hosts = new HashMap<>();

    Router(Store store) {
        this.store = store;
    }

    /** A JSON endpoint of the backend: {@code https://live.example/v4_0/rapi/<name>}. */
    void api(String name, Endpoint endpoint) {
        endpoints.put(name, endpoint);
    }

    /** A backend path that answers with its own status and bytes. */
    void apiRaw(String name, RawEndpoint endpoint) {
        rawEndpoints.put(name, endpoint);
    }

    /** Every call to an outside host, whatever its path. */
    void host(String host, RawEndpoint endpoint) {
        hosts.put(host, endpoint);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String host = exchange.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = exchange.getRequestURI().getRawPath();
            Request request = new Request(exchange.getRequestMethod(), host, path,
                    exchange.getRequestURI().getRawQuery(), exchange.getRequestHeaders(), body, store);
            RawEndpoint.Reply reply;
            synchronized (store) {
                reply = dispatch(request);
            }
            send(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, RawEndpoint.Reply.json(500, new JSONObject().put("Error", String.valueOf(e))));
        } finally {
            exchange.close();
        }
    }

    private RawEndpoint.Reply dispatch(Request request) throws Exception {
        RawEndpoint hostEndpoint = hosts.get(request.host);
        if (hostEndpoint != null) {
            return hostEndpoint.handle(request);
        }
        if (!request.path.startsWith(BASE_PATH + "/")) {
            return notFound(request);
        }
        String[] segments = request.path.substring(BASE_PATH.length() + 1).split("/");
        String name = segments[0];
        for (int i = 1; i + 1 < segments.length; i += 2) {
            request.params.put(java.net.URLDecoder.decode(segments[i], StandardCharsets.UTF_8),
                    java.net.URLDecoder.decode(segments[i + 1], StandardCharsets.UTF_8));
        }
        try {
            authenticate(request);
            RawEndpoint raw = rawEndpoints.get(name);
            if (raw != null) {
                return raw.handle(request);
            }
            Endpoint endpoint = endpoints.get(name);
            if (endpoint == null) {
                return notFound(request);
            }
            return RawEndpoint.Reply.json(200, endpoint.handle(request));
        } catch (ApiError error) {
            return RawEndpoint.Reply.json(200, error.toJson());
        }
    }

    /** Checks the Basic auth keys that a call sends against the keys handed out at log-in. */
    private void authenticate(Request request) {
        String header = request.headers.getFirst("Authorization");
        if (header == null || !header.startsWith("Basic ")) {
            return;
        }
        String pair = new String(Base64.getDecoder().decode(header.substring(6).trim()), StandardCharsets.UTF_8);
        int colon = pair.indexOf(':');
        String publicKey = colon < 0 ? pair : pair.substring(0, colon);
        String privateKey = colon < 0 ? "" : pair.substring(colon + 1);
        JSONObject user = store.userByPublicKey(publicKey);
        if (user == null || !privateKey.equals(user.optString("private_key"))) {
            throw new ApiError("invalid_login", "Your login has expired. Please log in again.");
        }
        request.user = user;
    }

    private static RawEndpoint.Reply notFound(Request request) {
        System.err.println("No endpoint for " + request.method + " " + request.host + request.path);
        return RawEndpoint.Reply.json(404, new JSONObject().put("Error", "No such endpoint: " + request.path));
    }

    private static void send(HttpExchange exchange, RawEndpoint.Reply reply) throws IOException {
        if (reply.contentType != null) {
            exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        }
        reply.headers.forEach(exchange.getResponseHeaders()::set);
        boolean empty = reply.body == null || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.status, empty ? -1 : reply.body.length);
        if (!empty) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
    }
}
