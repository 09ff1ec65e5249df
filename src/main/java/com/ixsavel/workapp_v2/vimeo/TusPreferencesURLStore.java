/*
 * Persists tus upload URLs in SharedPreferences, keyed by upload fingerprint, so they can be
 * looked up again later. All three operations ignore an empty fingerprint, and an empty or
 * unparsable stored value reads back as null.
 */
package com.ixsavel.workapp_v2.vimeo;

import android.content.SharedPreferences;

import com.ixsavel.workapp_v2.tus.java.client.TusURLStore;

import java.net.MalformedURLException;
import java.net.URL;

public class TusPreferencesURLStore implements TusURLStore {

    private SharedPreferences preferences;

    public TusPreferencesURLStore(SharedPreferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public URL get(String fingerprint) {
        if (fingerprint.length() == 0) {
            return null;
        }
        String url = this.preferences.getString(fingerprint, "");
        // The empty default passed to getString doubles as the "not stored" marker.
        if (url.length() == 0) {
            return null;
        }
        try {
            return new URL(url);
        } catch (MalformedURLException ex) {
            // An unparsable entry is deleted, so later lookups for that fingerprint return null
            // straight away.
            this.remove(fingerprint);
            return null;
        }
    }

    @Override
    public void set(String fingerprint, URL url) {
        // url must be non-null, because toString runs before the empty-fingerprint check.
        String urlStr = url.toString();
        if (fingerprint.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.putString(fingerprint, urlStr);
        // apply writes to disk asynchronously, but a get right after still sees the value in the
        // in-memory preferences.
        editor.apply();
    }

    @Override
    public void remove(String fingerprint) {
        if (fingerprint.length() == 0) {
            return;
        }
        SharedPreferences.Editor editor = this.preferences.edit();
        editor.remove(fingerprint);
        editor.apply();
    }
}
