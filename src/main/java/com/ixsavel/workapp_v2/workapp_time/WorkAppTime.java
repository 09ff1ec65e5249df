/*
 * Supplies the current time in UTC, taken from the application's trueTime source when it is set
 * and from the device clock otherwise. The millisecond and second getters and the offset method
 * all build on getUTCDateTime.
 */
package com.ixsavel.workapp_v2.workapp_time;

import android.util.Log;

import com.ixsavel.workapp.WorkAppApplication;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WorkAppTime {

    public static DateTime getUTCDateTime() {
        // A missing trueTime is only logged; the call still goes on and falls back to the device
        // clock.
        if (WorkAppApplication.getInstance().trueTime == null) {
            Log.e("TrueTimeRx", "++++Not Initiallized");
        }

        // Whichever Date is used, only its epoch milliseconds are kept, wrapped in a DateTime
        // fixed to the UTC zone.
        return new DateTime((WorkAppApplication.getInstance().trueTime != null ? WorkAppApplication.getInstance().trueTime.now() : new Date()).getTime(), DateTimeZone.UTC);
    }

    public static long getUTCDateTimeInMillis() {
        DateTime dateTime = getUTCDateTime();
        return dateTime.getMillis();
    }

    public static long getUTCDateTimeInSeconds() {
        return getUTCDateTimeInSeconds(0, TimeUnit.SECONDS);
    }

    /**
     * Adds the given amount in the given unit to the current UTC time, then returns epoch seconds.
     * For example, 90 with SECONDS gives the current seconds plus 90.
     */
    public static long getUTCDateTimeInSeconds(int amountOfTimeToBeAdded, TimeUnit timeUnit) {
        DateTime dateTime = getUTCDateTime();
        switch (timeUnit) {
            case NANOSECONDS:
                try {
                    // The exception is caught at once, so no offset is added and the current time
                    // is returned.
                    throw new Exception("This function cannot work with Nano seconds");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case MICROSECONDS:
                // Integer division drops the remainder: 1500 microseconds adds 1 ms, and anything
                // under 1000 adds nothing.
                dateTime = dateTime.plusMillis((amountOfTimeToBeAdded / 1000));
                break;
            case MILLISECONDS:
                dateTime = dateTime.plusMillis(amountOfTimeToBeAdded);
                break;
            case SECONDS:
                dateTime = dateTime.plusSeconds(amountOfTimeToBeAdded);
                break;
            case MINUTES:
                dateTime = dateTime.plusMinutes(amountOfTimeToBeAdded);
                break;
            case HOURS:
                dateTime = dateTime.plusHours(amountOfTimeToBeAdded);
                break;
            case DAYS:
                dateTime = dateTime.plusDays(amountOfTimeToBeAdded);
                break;
        }
        // Integer division truncates, so 5999 ms becomes 5 s.
        return dateTime.getMillis() / 1000;
    }

    public static DateTime toUTCDateTime(DateTime date) {
        // Same instant shown in the UTC zone, so getMillis is unchanged.
        return new DateTime(date, DateTimeZone.UTC);
    }


    public static long getDifferenceUtcAndCurrentTime() {
        // Positive when the trueTime clock is ahead of the device clock. With no trueTime, both
        // sides read the device clock, so the result is close to zero.
        return getUTCDateTimeInMillis() - toUTCDateTime(DateTime.now()).getMillis();
    }
}
