/*
 * Stand-in for the Dropbox v1 SDK's AccessTokenPair, which no registry serves: keeps an OAuth 1 access
 * token key and secret, read back through its public fields.
 */
package com.dropbox.client2.session;

public class AccessTokenPair {

    public final String key;
    public final String secret;

    public AccessTokenPair(String key, String secret) {
        this.key = key;
        this.secret = secret;
    }
}
