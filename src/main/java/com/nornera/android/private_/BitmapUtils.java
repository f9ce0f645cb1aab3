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
     * The bitmap fitted to the view's size; runs off the main thread. A larger bitmap is scaled down,
     * keeping its aspect ratio, to fit inside the view; a smaller one, or any bitmap for a view not yet
     * laid out, is kept as it is.
     */
    public static Bitmap adjustToView(Bitmap bitmap, ImageView view)
    {
        int width = view.getWidth();
        int height = view.getHeight();
        if (width <= 0 || height <= 0 || (bitmap.getWidth() <= width && bitmap.getHeight() <= height)) {
            return bitmap;
        }
        // The smaller ratio makes both sides fit: 2000x1000 into 500x500 gives 0.25, so 500x250.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Keeps a side from rounding to 0, which createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }
}
