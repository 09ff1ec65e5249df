/*
 * Stand-in for Firebase Authentication's AuthResult (com.google.firebase:firebase-auth), which is not on
 * this build's class path: the outcome of a sign-in, holding the signed-in user.
 */
package com.google.firebase.auth;

public interface AuthResult {

    FirebaseUser getUser();
}
