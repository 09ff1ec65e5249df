/*
 * Keeps an HTTP transport, a JSON factory and a request initializer together so they can be passed
 * as one value. All three are set once in the constructor, stored as the given references with no
 * null checks, and only read back through getters, since there are no setters.
 */
package com.ixsavel.utils;

import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.json.JsonFactory;

/**
 * Holds the HTTP transport, JSON factory and request initializer of a Google sign-in.
 */
public class GoogleSignInSuccessResponse {

    private HttpTransport transport;
    private JsonFactory jsonFactory;
    private HttpRequestInitializer initializer;

    public GoogleSignInSuccessResponse(
            HttpTransport transport, JsonFactory jsonFactory, HttpRequestInitializer initializer) {

        this.transport = transport;
        this.jsonFactory = jsonFactory;
        this.initializer = initializer;
    }

    public HttpTransport getTransport() {
        return transport;
    }

    public JsonFactory getJsonFactory() {
        return jsonFactory;
    }

    public HttpRequestInitializer getInitializer() {
        return initializer;
    }
}
