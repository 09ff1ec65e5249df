/*
 * Sends Firebase Analytics events, each carrying the given message under the "MODE" parameter.
 */
package com.ixsavel.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

public class FireBaseLogs {

    /**
     * Static and set by the constructor, so a FireBaseLogs must be created before logEvents is
     * called. Each new instance overwrites it.
     */
    private static FirebaseAnalytics mFirebaseAnalytics;
    public FireBaseLogs(Context context) {

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

    }

    public static void logEvents(String event, String message){
        Bundle bundle = new Bundle();
        bundle.putString("MODE", message);
        mFirebaseAnalytics.logEvent(event, bundle);

    }
}
