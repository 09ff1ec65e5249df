/*
 * Stand-in for the Bitly Android SDK's Response, which no registry serves: carries the link handed to
 * the Bitly callback.
 */
package com.bitly;

public class Response {

    private final String url;

    Response(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
