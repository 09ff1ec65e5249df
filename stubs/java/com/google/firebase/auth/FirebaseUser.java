/*
 * Stand-in for Firebase Authentication's FirebaseUser (com.google.firebase:firebase-auth), which is not
 * on this build's class path: the stand-in user that FirebaseAuth signs in, with its id token. The user's id is
 * made from that token, and the user has hidden his own e-mail, so Apple hands over its relay address for him.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseUser {

    final String providerId;
    private final String idToken;

    FirebaseUser(String providerId, String idToken) {
        this.providerId = providerId;
        this.idToken = idToken;
    }

    /**
     * The token is made once for this install, so a forced refresh returns the same token.
     */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        return Tasks.forResult(new GetTokenResult(idToken));
    }

    public String getUid() {
        return idToken.replace("-", "");
    }

    public String getEmail() {
        return getUid() + "@privaterelay.appleid.com";
    }

    @Override
    public String toString() {
        return "FirebaseUser{" + providerId + "}";
    }
}
