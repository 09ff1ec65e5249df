/*
 * Wraps a Google sign-in client for one activity and reports results through an optional listener.
 * The constructor stores the activity, registers an activity-result launcher on it and builds a
 * client that requests the default sign-in data plus email. SignInInWithGoogle reuses a last
 * signed-in account if there is one; otherwise it launches the sign-in screen, whose result
 * reaches the registered callback and becomes onSignedInSuccess or onFail. Sign-out and disconnect
 * use the same client. Call setListener before signing in, because results that arrive while no
 * listener is set are dropped.
 */
package com.ixsavel.utils;

import android.app.Activity;
import android.content.Intent;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.EventListener;

/**
 * Handles Google account sign-in, sign-out and disconnect.
 *
 */
public class GoogleAppSignIn {

    /**
     * Serves as the lifecycle owner for task listeners and, cast to ComponentActivity, for
     * registering the launcher; an Activity that is not a ComponentActivity makes the constructor
     * throw ClassCastException.
     */
    private Activity activity;
    /**
     * Stays null until the constructor registers it, and SignInInWithGoogle launches through it.
     */
    ActivityResultLauncher<Intent> signInActivityResult = null;
    GoogleSignInClient mGoogleSignInClient;
    GoogleAppSignInListener googleAppSignInListener;

    /**
     * With a cached account the listener gets it at once and no screen appears; otherwise the
     * intent is launched and the answer comes later through the launcher callback, so there is no
     * result when this returns.
     */
    public void SignInInWithGoogle() {

        GoogleSignInAccount googleSignInAccount = GoogleSignIn.getLastSignedInAccount(activity);
        if (googleSignInAccount != null) {
            if (googleAppSignInListener != null) {
                googleAppSignInListener.onSignedInSuccess(googleSignInAccount);
            }
        } else {
            Intent signInIntent = mGoogleSignInClient.getSignInIntent();
            signInActivityResult.launch(signInIntent);
        }
    }

    /**
     * The completion listener is bound to the activity, so the Tasks API removes it if the
     * activity stops before sign-out completes.
     */
    public void SignOutWithGoogle() {
        mGoogleSignInClient.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                    }
                });
    }

    /**
     * Revokes access only when a last signed-in account exists; with none, the call does nothing.
     */
    public void DisconnectWithGoogle() {
        if (GoogleSignIn.getLastSignedInAccount(activity) != null) {
            mGoogleSignInClient.revokeAccess()
                    .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                        @Override
                        public void onComplete(Task<Void> task) {
                        }
                    });
        }
    }

    /**
     * Assigns activity before registerActivityResults because registration casts and uses it.
     * AndroidX only allows result registration before the activity is started, so create this
     * object while the activity is being created, for example in onCreate.
     */
    public GoogleAppSignIn(Activity activity) {
        this.activity = activity;
        registerActivityResults();

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);

    }

    /**
     * The callback turns the returned intent data into a sign-in task; getResult throws
     * ApiException when sign-in failed, and the stack trace is printed before onFail is called.
     */
    private void registerActivityResults() {
        signInActivityResult = ((ComponentActivity) activity).registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {

                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        try {
                            // Google Sign In was successful
                            GoogleSignInAccount account = task.getResult(ApiException.class);
                            if (googleAppSignInListener != null) {
                                googleAppSignInListener.onSignedInSuccess(account);
                            }
                        } catch (ApiException e) {
                            e.printStackTrace();
                            if (googleAppSignInListener != null) {
                                googleAppSignInListener.onFail();
                            }
                        }
                    }
                });
    }


    public interface GoogleAppSignInListener extends EventListener {
        void onSignedInSuccess(GoogleSignInAccount googleSignInAccount);

        void onFail();

        void onSignedOutSuccess();
    }

    /**
     * Replaces any earlier listener; passing null makes later results go unreported.
     */
    public void setListener(GoogleAppSignInListener googleAppSignInListener) {
        this.googleAppSignInListener = googleAppSignInListener;
    }

    public interface GoogleAppDisconnectListener extends EventListener {
        void onDisconnectSuccess(GoogleSignInAccount googleSignInAccount);

        void onFail();
    }


}
