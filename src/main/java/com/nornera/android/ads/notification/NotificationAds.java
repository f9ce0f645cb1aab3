package com.nornera.android.ads.notification;

import android.app.Activity;
import android.content.Context;

/**
 * Notification ads: the enabled flag and the request persist; while enabled, ads are fetched,
 * kept by ad id and posted as notifications whose click broadcasts
 * "com.android.nornera.ads.notification_click".
 */
public class NotificationAds
{

    private static NotificationAds sInstance;

    private final Context context;

    private NotificationAds(Context context)
    {
        this.context = context;
    }

    public static synchronized NotificationAds getInstance(Context context)
    {
        if (sInstance == null) {
            sInstance = new NotificationAds(context.getApplicationContext());
        }
        return sInstance;
    }

    public static void setEnabled(Activity activity, boolean enabled)
    {
        // pending #13
    }

    public static boolean isEnabled(Context context)
    {
        return false; // pending #13
    }

    public static void setRequest(Context context, NotificationAdRequest request)
    {
        // pending #13
    }

    /**
     * @return the kept ad, or null.
     */
    public NotificationAdResponse getById(String adId)
    {
        return null; // pending #13
    }

    public void showById(String adId)
    {
        // pending #13
    }

    /**
     * @return true when the ad was kept.
     */
    public boolean discardById(String adId)
    {
        return false; // pending #13
    }
}
