package com.nornera.android.private_;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * The process-wide in-memory cache of loaded images.
 */
public final class BitmapCache
{

    private static BitmapCache sInstance;

    /**
     * Least recently used images go first once the images take an eighth of the heap.
     */
    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE))
            {
                // Counts bytes to match the byte limit above. A 256 MB heap gives a 32 MB cache,
                // and the limit is capped so the int cast cannot overflow.
                @Override
                protected int sizeOf(String key, Bitmap bitmap)
                {
                    return bitmap.getByteCount();
                }
            };

    private BitmapCache()
    {
    }

    public static synchronized BitmapCache getInstance()
    {
        // Synchronized, so concurrent first calls share one instance.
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
        return cache.get(key);
    }

    public void put(String key, Bitmap bitmap)
    {
        cache.put(key, bitmap);
    }
}
