/*
 * Stand-in for FirebaseUI Auth (com.firebaseui:firebase-ui-auth), which cannot be resolved here (its POM
 * imports an unserved Firebase BOM): builds the sign-in intent from the chosen providers. No FirebaseUI
 * sign-in screen is in this build, so starting the intent finds no activity and the caller's catch
 * reports it.
 */
package com.firebase.ui.auth;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class AuthUI {

    public static final String ACTION_SIGN_IN = "com.firebase.ui.auth.SIGN_IN";
    public static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.PROVIDERS";
    public static final String EXTRA_SMART_LOCK_ENABLED = "com.firebase.ui.auth.SMART_LOCK_ENABLED";

    private static AuthUI instance;

    private AuthUI() {
    }

    public static synchronized AuthUI getInstance() {
        if (instance == null) {
            instance = new AuthUI();
        }
        return instance;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    public static class IdpConfig {
        final String providerId;

        IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public static class GoogleBuilder {
            public IdpConfig build() {
                return new IdpConfig("google.com");
            }
        }
    }

    public static class SignInIntentBuilder {
        private final ArrayList<String> providerIds = new ArrayList<>();
        private boolean smartLockEnabled = true;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            providerIds.clear();
            for (IdpConfig provider : providers) {
                providerIds.add(provider.providerId);
            }
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean enabled) {
            smartLockEnabled = enabled;
            return this;
        }

        public Intent build() {
            Intent intent = new Intent(ACTION_SIGN_IN);
            intent.putStringArrayListExtra(EXTRA_PROVIDERS, providerIds);
            intent.putExtra(EXTRA_SMART_LOCK_ENABLED, smartLockEnabled);
            return intent;
        }
    }
}
