/*
 * Stand-in for the Bitly Android SDK, which no registry serves: handleIntent hands the callback given to
 * initialize a Response carrying the link the intent carries, or an Error when it carries none. Links are
 * passed on as they are; no Bitly server is asked to expand them.
 */
package com.bitly;

import android.content.Context;
import android.content.Intent;

import java.util.List;

public class Bitly {

    private static Callback callback;

    public static void initialize(Context context, String appId, List<String> domains, List<String> schemes,
                                  Callback callback) {
        Bitly.callback = callback;
    }

    public static void handleIntent(Intent intent) {
        if (intent.getData() != null) {
            callback.onResponse(new Response(intent.getData().toString()));
        } else {
            callback.onError(new Error("The intent carries no link"));
        }
    }

    public interface Callback {
        void onResponse(Response response);

        void onError(Error error);
    }
}
