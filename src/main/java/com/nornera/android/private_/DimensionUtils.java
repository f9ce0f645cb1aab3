package com.nornera.android.private_;

import android.content.Context;
import android.graphics.Rect;

import com.nornera.android.models.Size;

/**
 * {@link DimensionUtils} contains some useful methods to assists some conversions between pixels and density independent pixels.
 */
public class DimensionUtils
{

    /**
     * Converts pixels to density independent pixels given a basic density provided by Android.
     *
     * @param context The context from where the resources are being acquired.
     * @param px      The pixels to be converted.
     */
    public static float pxToDp(Context context, float px)
    {
        // Density is px per dp, so 300 px at density 2.0 gives 150 dp.
        return px / ScreenState.getDensity(context);
    }


    /**
     * Converts density independent pixels to pixels given a basic density provided by Android.
     *
     * @param context The context from where the resources are being acquired.
     * @param dp      The dp measure to be converted.
     * @return The converted value in pixels units.
     */
    public static float dpToPx(Context context, float dp)
    {
        // 16 dp at density 3.0 gives 48 px.
        return dp * ScreenState.getDensity(context);
    }


    /**
     * Converts a {@link Rect} from px to dp measure.
     *
     * @param context The context to access resources.
     * @param rectPx  The rectangle to be converted.
     * @param rectDp  The resulting converted rectangle.
     */
    public static void rectPxToDp(Context context, Rect rectPx, Rect rectDp)
    {
        // Each edge is truncated toward zero, so 15 px at density 2.0 becomes 7 dp and a round
        // trip can shrink the rectangle.
        rectDp.set(
                (int) pxToDp(context, rectPx.left),
                (int) pxToDp(context, rectPx.top),
                (int) pxToDp(context, rectPx.right),
                (int) pxToDp(context, rectPx.bottom));
    }


    /**
     * Converts a {@link Rect} from dp to px measure.
     *
     * @param context The context to access resources.
     * @param rectDp  The dp rectangle to be converted.
     * @param rectPx  The resulting converted rectangle.
     */
    public static void rectDpToPx(Context context, Rect rectDp, Rect rectPx)
    {
        // Truncates fractional pixels, for example 10 dp at density 1.5 gives 15 px but 5 dp gives
        // 7 px.
        rectPx.set(
                (int) dpToPx(context, rectDp.left),
                (int) dpToPx(context, rectDp.top),
                (int) dpToPx(context, rectDp.right),
                (int) dpToPx(context, rectDp.bottom));
    }


    /**
     * Converts a given origin measured in pixels and converts it to density indepent pixels and copies to destination.
     *
     * @param context The context to access resources.
     * @param origin  The origin containing the pixel coordinates.
     * @param dest    The destination holding the dp values.
     */
    public static void convertPointPxToDp(Context context, Size origin, Size dest)
    {
        // Unlike the Rect helpers this keeps the fractional dp values.
        dest.set(DimensionUtils.pxToDp(context, origin.width),
                DimensionUtils.pxToDp(context, origin.height));
    }


}
