package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Bitmap;

import com.nornera.android.core.communication.Request;

/**
 * Downloads images off the main thread.
 */
public final class ImageDownloader
{

    private ImageDownloader()
    {
    }

    /**
     * Answers the callback on a background thread, unless the returned request is cancelled first.
     */
    public static Request download(Context context, String url, String cacheKey, ConfigCallback<Bitmap> callback)
    {
        return new Request(); // pending #14
    }
}
