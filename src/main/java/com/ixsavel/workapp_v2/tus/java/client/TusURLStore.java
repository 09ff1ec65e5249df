/*
 * Maps fingerprint strings to URLs; each implementation chooses the storage.
 */
package com.ixsavel.workapp_v2.tus.java.client;

import java.net.URL;

public interface TusURLStore {
    void set(String fingerprint, URL url);
    URL get(String fingerprint);
    void remove(String fingerprint);
}
