/*
 * Checked exception whose message carries the fingerprint that was not found.
 */
package com.ixsavel.workapp_v2.tus.java.client;

public class FingerprintNotFoundException extends Exception {

    public FingerprintNotFoundException(String fingerprint) {
        super("fingerprint not in storage found: " + fingerprint);
    }
}
