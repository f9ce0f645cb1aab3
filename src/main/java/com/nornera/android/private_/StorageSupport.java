package com.nornera.android.private_;

import android.content.Context;

/**
 * Whether an ad can store pictures here: the external storage is writable by the app.
 */
public final class StorageSupport
{

    private StorageSupport()
    {
    }

    public static boolean isSupported(Context context)
    {
        // Checked on each call, since external storage can be mounted or removed at any time.
        return BitmapStorage.isExternalStorageWritable(context);
    }
}
