/*
 * Checked exception that can keep the HttpURLConnection that caused it. shouldRetry reads that
 * connection's status to decide whether a failure is temporary, and TusExecutor uses the answer to
 * choose between retrying and rethrowing.
 */
package com.ixsavel.workapp_v2.tus.java.client;

import java.io.IOException;
import java.net.HttpURLConnection;

public class ProtocolException extends Exception {
    private HttpURLConnection connection;

    public ProtocolException(String message) {
        super(message);
    }

    public ProtocolException(String message, HttpURLConnection connection) {
        super(message);

        this.connection = connection;
    }

    public HttpURLConnection getCausingConnection() {
        return this.connection;
    }

    /**
     * Returns true for 5xx or 423 responses. It returns false when no connection is attached or
     * when reading the status throws.
     */
    public boolean shouldRetry() {
        if(connection == null) {
            return false;
        }

        try {
            int status = connection.getResponseCode();

            return (status >= 500 && status < 600) || status == 423;
        } catch(IOException e) {
            return false;
        }
    }
}
