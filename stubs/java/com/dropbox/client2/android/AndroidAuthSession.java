/*
 * Stand-in for the Dropbox v1 Android SDK's AndroidAuthSession, which no registry serves: keeps the app
 * key pair and the OAuth 2 token or OAuth 1 token pair it is given, for the app's token storage in
 * SharedPreferences. Dropbox calls go through the served v2 SDK (dropbox-core-sdk).
 */
package com.dropbox.client2.android;

import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

public class AndroidAuthSession {

    private final AppKeyPair appKeyPair;
    private String oauth2AccessToken;
    private AccessTokenPair accessTokenPair;

    public AndroidAuthSession(AppKeyPair appKeyPair) {
        this.appKeyPair = appKeyPair;
    }

    public void setOAuth2AccessToken(String accessToken) {
        oauth2AccessToken = accessToken;
    }

    public String getOAuth2AccessToken() {
        return oauth2AccessToken;
    }

    public void setAccessTokenPair(AccessTokenPair accessTokenPair) {
        this.accessTokenPair = accessTokenPair;
    }

    public AccessTokenPair getAccessTokenPair() {
        return accessTokenPair;
    }
}
