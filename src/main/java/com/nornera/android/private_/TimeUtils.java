package com.nornera.android.private_;

import android.os.SystemClock;

import java.util.Calendar;

/**
 * Clock helpers.
 */
public final class TimeUtils
{

    private TimeUtils()
    {
    }

    /**
     * The local hour of the day, 0-23.
     */
    public static int getCurrentHour()
    {
        // Uses the device's default time zone at the time of the call.
        return Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Whether at least {@code millis} have passed since a {@link SystemClock#elapsedRealtime()} reading.
     */
    public static boolean hasElapsed(long sinceElapsedRealtime, long millis)
    {
        // elapsedRealtime counts through sleep and ignores wall-clock changes, so setting the
        // clock does not affect this test.
        return SystemClock.elapsedRealtime() - sinceElapsedRealtime >= millis;
    }
}
