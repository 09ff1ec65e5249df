/*
 * Keeps fingerprint-to-URL entries in a HashMap that lasts only as long as this object; get
 * returns null for unknown fingerprints.
 */
package com.ixsavel.workapp_v2.tus.java.client;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class TusURLMemoryStore implements TusURLStore {
    private Map<String, URL> store;

    public TusURLMemoryStore() {
        this.store = new HashMap<String, URL>();
    }

    public void set(String fingerprint, URL url) {
        this.store.put(fingerprint, url);
    }

    public URL get(String fingerprint) {
        return this.store.get(fingerprint);
    }

    public void remove(String fingerprint) {
        this.store.remove(fingerprint);
    }
}
