/*
 * Names the ad formats and maps each constant to its wire value, to the variant that fits the
 * current device, and to two category tests.
 */
package com.nornera.android.ads;

import android.content.Context;
import android.content.res.Configuration;

/**
 * The kinds of ad the backend serves; the value is sent as the request's "type".
 */
public enum AdType
{
    DISPLAY_BANNER_FULL_IAB,
    DISPLAY_BANNER_LARGE,
    DISPLAY_BANNER_MEDIUM_RECTANGLE,
    DISPLAY_BANNER_SMALL,
    DISPLAY_BANNER_SMALL_LANDSCAPE,
    DISPLAY_BANNER_TABLET,
    DISPLAY_FULLSCREEN,
    DISPLAY_FULLSCREEN_LANDSCAPE,
    DISPLAY_FULLSCREEN_TABLET,
    DISPLAY_FULLSCREEN_TABLET_LANDSCAPE,
    DISPLAY_SMART_BANNER,
    DISPLAY_TILE,
    NATIVE_LARGE,
    NATIVE_OFFER,
    NATIVE_SMALL,
    NOTIFICATION;

    /**
     * e.g. "display_banner_small".
     */
    public String getValue()
    {
        return name().toLowerCase(java.util.Locale.US);
    }

    /**
     * This type as it applies to this device: the tablet or landscape variant where there is one.
     */
    public AdType getFunctionalAdType(Context context)
    {
        Configuration configuration = context.getResources().getConfiguration();
        // Tablet means a smallest width of at least 600dp. Tablet is tested before landscape, so a
        // small banner on a landscape tablet becomes DISPLAY_BANNER_TABLET, while
        // DISPLAY_FULLSCREEN on a 720dp landscape screen becomes
        // DISPLAY_FULLSCREEN_TABLET_LANDSCAPE; every other type comes back unchanged.
        boolean tablet = configuration.smallestScreenWidthDp >= 600;
        boolean landscape = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;
        if (this == DISPLAY_BANNER_SMALL && tablet) {
            return DISPLAY_BANNER_TABLET;
        } else if (this == DISPLAY_BANNER_SMALL && landscape) {
            return DISPLAY_BANNER_SMALL_LANDSCAPE;
        } else if (this == DISPLAY_FULLSCREEN && tablet) {
            return landscape ? DISPLAY_FULLSCREEN_TABLET_LANDSCAPE : DISPLAY_FULLSCREEN_TABLET;
        } else if (this == DISPLAY_FULLSCREEN && landscape) {
            return DISPLAY_FULLSCREEN_LANDSCAPE;
        }
        return this;
    }

    public boolean isFullScreen()
    {
        // The prefix match covers all four fullscreen variants.
        return name().startsWith("DISPLAY_FULLSCREEN");
    }

    public boolean isNotification()
    {
        return this == NOTIFICATION;
    }
}
