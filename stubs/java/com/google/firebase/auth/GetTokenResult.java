/*
 * Stand-in for Firebase Authentication's GetTokenResult (com.google.firebase:firebase-auth), which is not
 * on this build's class path: carries the id token of the stand-in user.
 */
package com.google.firebase.auth;

public class GetTokenResult {

    private final String token;

    GetTokenResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
