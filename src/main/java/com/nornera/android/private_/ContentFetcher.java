package com.nornera.android.private_;

import android.content.Context;

/**
 * Downloads a page off the main thread.
 */
public final class ContentFetcher
{

    private ContentFetcher()
    {
    }

    /**
     * Answers the page's text, or a RequestTimeoutException, AdvertisementRequestException,
     * ConnectionException or AuthenticationException.
     */
    public static void fetchContent(Context context, String url, ConfigCallback<String> callback)
    {
        // pending #12
    }
}
