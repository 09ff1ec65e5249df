/*
 * Stand-in for the Bitly Android SDK, which no registry serves: handleIntent hands the callback given to
 * initialize a Response carrying the link the intent carries, expanded when it is a short link (the link's
 * host answers with a redirect to the long URL, as a link shortener does), or an Error when the intent
 * carries no link. The callback runs on the main thread.
 */
package com.bitly;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Bitly {

    private static Callback callback;

    public static void initialize(Context context, String appId, List<String> domains, List<String> schemes,
                                  Callback callback) {
        Bitly.callback = callback;
    }

    public static void handleIntent(Intent intent) {
        final Callback target = callback;
        final Handler main = new Handler(Looper.getMainLooper());
        if (intent.getData() == null) {
            main.post(() -> target.onError(new Error("The intent carries no link")));
            return;
        }
        final String link = intent.getData().toString();
        new Thread(() -> {
            String url = expand(link);
            main.post(() -> target.onResponse(new Response(url)));
        }).start();
    }

    /** The long URL a short link redirects to, or the link itself when it does not redirect. */
    private static String expand(String link) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(link).openConnection();
            connection.setInstanceFollowRedirects(false);
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            return code / 100 == 3 && location != null ? location : link;
        } catch (Exception e) {
            return link;
        }
    }

    public interface Callback {
        void onResponse(Response response);

        void onError(Error error);
    }
}
