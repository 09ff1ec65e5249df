/*
 * Stand-in for TrueTime (com.instacart.truetime), which no registry serves: sync takes the device clock
 * as its reference instead of asking NTP servers, and now counts on from that reference with the
 * monotonic elapsed-time clock, so later changes to the device clock do not move it.
 */
package com.instacart.truetime.time;

import android.os.SystemClock;

import java.util.Date;

public class TrueTimeImpl {

    private long syncedTimeMillis;
    private long syncedElapsedMillis;
    private boolean synced;

    public synchronized void sync() {
        syncedTimeMillis = System.currentTimeMillis();
        syncedElapsedMillis = SystemClock.elapsedRealtime();
        synced = true;
    }

    /**
     * The device clock until the first sync.
     */
    public synchronized Date now() {
        if (!synced) {
            return new Date();
        }
        return new Date(syncedTimeMillis + SystemClock.elapsedRealtime() - syncedElapsedMillis);
    }
}
