/*
 * Runs makeAttempt repeatedly, pausing between failed tries for the times in the delays array,
 * given in milliseconds.
 */
package com.ixsavel.workapp_v2.tus.java.client;

import java.io.IOException;

public abstract class TusExecutor {
    /**
     * The default array allows four retries after the first try, so at most five attempts with
     * 6500 ms of total waiting.
     */
    private int[] delays = new int[] { 500, 1000, 2000, 3000 };

    public void setDelays(int[] delays) {
        this.delays = delays;
    }

    public int[] getDelays() {
        return this.delays;
    }

    /**
     * Attempt i sleeps delays[i] after a retryable failure. When i reaches delays.length, the
     * failure is rethrown. A ProtocolException whose shouldRetry is false is rethrown at once,
     * while an IOException is always retried. Returns false only if a sleep is interrupted.
     */
    public boolean makeAttempts() throws ProtocolException, IOException {
        for(int i = 0; ; i++) {
            try {
                this.makeAttempt();
                return true;
            } catch(ProtocolException e) {
                if(!e.shouldRetry()) {
                    throw e;
                } else if(i >= this.delays.length) {
                    throw e;
                }
            } catch(IOException e) {
                if(i >= this.delays.length) {
                    // Retry limit was reached
                    throw e;
                }
                // Ignore exception
            }

            try {
                Thread.sleep(this.delays[i]);
            } catch(InterruptedException e) {
                return false;
            }
        }
    }

    protected abstract void makeAttempt() throws ProtocolException, IOException;
}
