/*
 * Stand-in for TrueTime (com.instacart.truetime), which no registry serves: sync takes the device clock
 * as its reference instead of asking NTP servers, so now is the device clock, the same wall clock that
 * Joda's DateTime.now() reads, and the app's offset between the two stays put.
 */
package com.instacart.truetime.time;

import java.util.Date;

public class TrueTimeImpl {

    public void sync() {
    }

    public Date now() {
        return new Date();
    }
}
