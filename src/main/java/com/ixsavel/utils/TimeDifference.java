package com.ixsavel.utils;

import android.content.Context;

import org.joda.time.DurationFieldType;
import org.joda.time.Period;
import org.joda.time.PeriodType;
import org.joda.time.format.PeriodFormat;

/**
 * Elapsed time between two instants as words in the user's language, for example "5 minutes" or
 * "2 weeks and 3 days". The text never holds "ago"; callers add R.string.id_ago or put it in a
 * template such as id_refreshed_ago.
 * List rows pass isDetailed false and get the largest unit only; detail screens pass true and get
 * the next unit as well.
 */
public class TimeDifference {

    private long nCurrentTime;
    private long nPastTime;
    private boolean isDetailed;
    private Context myContext;

    /**
     * Both times are in milliseconds.
     */
    public TimeDifference(long nCurrentTime, long nPastTime, boolean isDetailed, Context context) {
        this.nCurrentTime = nCurrentTime;
        this.nPastTime = nPastTime;
        this.isDetailed = isDetailed;
        this.myContext = context;
    }

    /**
     * Less than a second, or a past time after the current one (clock skew), reads "1 second".
     */
    public String getDifferenceString() {
        Period elapsed = new Period(Math.min(nPastTime, nCurrentTime - 1000), nCurrentTime,
                PeriodType.standard().withMillisRemoved());

        // Keeps the largest non-zero unit, and with isDetailed the next non-zero one too.
        int nUnits = isDetailed ? 2 : 1;
        Period shown = new Period();
        for (DurationFieldType fieldType : elapsed.getFieldTypes()) {
            int value = elapsed.get(fieldType);
            if (value != 0 && nUnits > 0) {
                shown = shown.withField(fieldType, value);
                nUnits--;
            }
        }

        return PeriodFormat.wordBased(myContext.getResources().getConfiguration().locale).print(shown);
    }
}
