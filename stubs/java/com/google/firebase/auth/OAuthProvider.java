/*
 * Stand-in for Firebase Authentication's OAuthProvider (com.google.firebase:firebase-auth), which is not
 * on this build's class path: keeps the provider id, custom parameters and scopes given to its builder.
 */
package com.google.firebase.auth;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OAuthProvider {

    final String providerId;
    final Map<String, String> customParameters;
    final List<String> scopes;

    private OAuthProvider(Builder builder) {
        this.providerId = builder.providerId;
        this.customParameters = builder.customParameters;
        this.scopes = builder.scopes;
    }

    public static Builder newBuilder(String providerId) {
        return new Builder(providerId);
    }

    public static class Builder {
        private final String providerId;
        private final Map<String, String> customParameters = new HashMap<>();
        private List<String> scopes = new ArrayList<>();

        private Builder(String providerId) {
            this.providerId = providerId;
        }

        public Builder addCustomParameter(String paramKey, String paramValue) {
            customParameters.put(paramKey, paramValue);
            return this;
        }

        public Builder setScopes(List<String> scopes) {
            this.scopes = new ArrayList<>(scopes);
            return this;
        }

        public OAuthProvider build() {
            return new OAuthProvider(this);
        }
    }
}
