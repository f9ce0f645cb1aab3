package com.nornera.android.private_;

import android.content.Context;

/**
 * Whether ad requests ask for visit tracking: the remote config's visit (stalker) tracking is on.
 */
public final class VisitTracker
{

    private VisitTracker()
    {
    }

    public static boolean isEnabled(Context context)
    {
        StalkerConfig config = ConfigManager.getStalkerConfig(context);
        // A missing config counts as tracking off.
        return config != null && config.isEnabled();
    }
}
