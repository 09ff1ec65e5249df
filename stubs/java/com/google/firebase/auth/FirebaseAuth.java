/*
 * Stand-in for Firebase Authentication (com.google.firebase:firebase-auth), which is not on this build's
 * class path: sign-in with a provider completes at once as one stand-in user whose id token is made for
 * this install and kept in SharedPreferences. No Firebase server is contacted.
 */
package com.google.firebase.auth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseAuth {

    private static final String PREFS_NAME = "firebase_auth_stand_in";
    private static final String KEY_ID_TOKEN = "id_token";

    private static FirebaseAuth instance;

    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    /**
     * The user of the last sign-in, or null before any sign-in.
     */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * Sign-in here never leaves the activity, so no sign-in is ever pending.
     */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /**
     * Signs in the stand-in user of this install with the given provider.
     */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String idToken = prefs.getString(KEY_ID_TOKEN, null);
        if (idToken == null) {
            idToken = UUID.randomUUID().toString();
            prefs.edit().putString(KEY_ID_TOKEN, idToken).apply();
        }
        final FirebaseUser user = new FirebaseUser(provider.providerId, idToken);
        currentUser = user;
        return Tasks.<AuthResult>forResult(new AuthResult() {
            @Override
            public FirebaseUser getUser() {
                return user;
            }
        });
    }
}
