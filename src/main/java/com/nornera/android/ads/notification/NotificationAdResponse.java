package com.nornera.android.ads.notification;

/**
 * One received notification ad.
 */
public class NotificationAdResponse
{

    private final String adId;
    private final String title;
    private final String text;
    private final String targetUrl;

    public NotificationAdResponse(String adId, String title, String text, String targetUrl)
    {
        this.adId = adId;
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
    }
}
