package com.nornera.android.private_;

import android.content.Context;

/**
 * Whether an ad can store pictures here.
 */
public final class StorageSupport
{

    private StorageSupport()
    {
    }

    public static boolean isSupported(Context context)
    {
        return false; // pending #12
    }
}
