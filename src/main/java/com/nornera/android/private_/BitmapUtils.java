package com.nornera.android.private_;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Bitmap helpers.
 */
public final class BitmapUtils
{

    private BitmapUtils()
    {
    }

    /**
     * The bitmap fitted to the view's size; runs off the main thread.
     */
    public static Bitmap adjustToView(Bitmap bitmap, ImageView view)
    {
        return bitmap; // pending #14
    }
}
