package com.nornera.android.private_;

import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;

import com.nornera.android.profile.IntentResolver;

/**
 * Whether an ad can create calendar events here: some app takes an insert into the calendar.
 */
public final class CalendarSupport
{

    private CalendarSupport()
    {
    }

    public static boolean isSupported(Context context)
    {
        // Resolved on every call, so the answer follows the apps installed now.
        return IntentResolver.canResolve(context, newInsertIntent());
    }

    /**
     * The intent that asks the calendar app to add an event; the caller puts the event's extras.
     */
    public static Intent newInsertIntent()
    {
        // The events URI points the insert at calendar apps.
        return new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI);
    }
}
