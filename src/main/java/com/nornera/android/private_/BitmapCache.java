package com.nornera.android.private_;

import android.graphics.Bitmap;

/**
 * The process-wide in-memory cache of loaded images.
 */
public final class BitmapCache
{

    private static BitmapCache sInstance;

    private BitmapCache()
    {
    }

    public static synchronized BitmapCache getInstance()
    {
        if (sInstance == null) {
            sInstance = new BitmapCache();
        }
        return sInstance;
    }

    /**
     * @return the cached image, or null.
     */
    public Bitmap get(String key)
    {
        return null; // pending #14
    }

    public void put(String key, Bitmap bitmap)
    {
        // pending #14
    }
}
