/*
 * Stand-in for TrueTime (com.instacart.truetime), which no registry serves: sync takes the device clock
 * as its reference instead of asking NTP servers, and now counts on from that reference with the
 * same wall clock that Joda's DateTime.now() reads, so the app's offset between the two stays put.
 */
package com.instacart.truetime.time;

import java.util.Date;

public class TrueTimeImpl {

    private long syncedTimeMillis;
    private long syncedElapsedMillis;
    private boolean synced;

    public synchronized void sync() {
        syncedTimeMillis = System.currentTimeMillis();
        syncedElapsedMillis = System.currentTimeMillis();
        synced = true;
    }

    /**
     * The device clock until the first sync.
     */
    public synchronized Date now() {
        if (!synced) {
            return new Date();
        }
        return new Date(syncedTimeMillis + System.currentTimeMillis() - syncedElapsedMillis);
    }
}
