package com.nornera.android.private_;

import android.content.Context;

/**
 * Whether ad requests ask for visit tracking.
 */
public final class VisitTracker
{

    private VisitTracker()
    {
    }

    public static boolean isEnabled(Context context)
    {
        return false; // pending #12
    }
}
