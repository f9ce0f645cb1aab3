package com.nornera.android.private_;

import android.content.Context;

/**
 * Whether an ad can create calendar events here.
 */
public final class CalendarSupport
{

    private CalendarSupport()
    {
    }

    public static boolean isSupported(Context context)
    {
        return false; // pending #12
    }
}
