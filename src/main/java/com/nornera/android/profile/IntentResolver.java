/*
 * Asks the package manager for matching activities with no flags; one or more matches means the
 * intent resolves.
 */
package com.nornera.android.profile;

import android.content.Context;
import android.content.Intent;

/**
 * Whether some activity handles an intent.
 */
public final class IntentResolver
{

    private IntentResolver()
    {
    }

    public static boolean canResolve(Context context, Intent intent)
    {
        return !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
    }
}
