package com.ixsavel.stubserver;

import org.json.JSONObject;

/** One JSON endpoint of the backend: the answer is sent with status 200, as the client reads only 200. */
interface Endpoint {
    JSONObject handle(Request request) throws Exception;
}
