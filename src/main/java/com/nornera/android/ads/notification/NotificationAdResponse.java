package com.nornera.android.ads.notification;

import org.json.JSONObject;

/**
 * One received notification ad, as the backend sent it: its ad id, the notification's title and
 * text, and the target its click opens.
 */
public class NotificationAdResponse
{

    private final String adId;
    private final String title;
    private final String text;
    private final String targetUrl;

    NotificationAdResponse(JSONObject ad)
    {
        // optString without a default gives "" for a missing key, so the id, title and text are
        // never null. Only the url can be null.
        this.adId = ad.optString("ad_id");
        this.title = ad.optString("title");
        this.text = ad.optString("text");
        this.targetUrl = ad.optString("url", null);
    }

    public String getAdId()
    {
        return adId;
    }

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    /**
     * @return the address the click opens, or null.
     */
    public String getTargetUrl()
    {
        return targetUrl;
    }
}
