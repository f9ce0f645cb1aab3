package com.nornera.android.profile;

import android.content.Context;

/**
 * The id of this device's profile at the backend, sent as the config request's profile id.
 */
public final class ProfileIdentifier
{

    private ProfileIdentifier()
    {
    }

    /**
     * @return the id, or null when there is none.
     */
    public static String get(Context context)
    {
        return null; // pending #6
    }
}
