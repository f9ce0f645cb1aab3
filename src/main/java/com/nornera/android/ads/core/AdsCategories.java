/*
 * Fetches the ad categories through a BackendRequest. Its load method runs the ads-registration
 * check, sends the locale body to the "categories" path and parses the JSON answer into Category
 * objects. start then hands the result or the failure to the callback.
 */
package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.models.Category;
import com.nornera.android.private_.BackendRequest;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.PermissionChecker;

import java.util.List;
import java.util.Locale;

/**
 * The ad categories request (ads registration required).
 */
public final class AdsCategories
{

    /**
     * Only static members, so it is never instantiated.
     */
    private AdsCategories()
    {
    }

    /**
     * Answers the categories named in the locale (the device's when null), on the main thread.
     */
    public static void fetchCategories(final Context context, final Locale locale,
            ConfigCallback<List<Category>> callback)
    {
        new BackendRequest<List<Category>>()
        {
            @Override
            protected List<Category> load() throws Exception
            {
                // Runs inside load, before any network call, so a refusal surfaces through the
                // same path as request errors.
                PermissionChecker.requireAdsRegistration(context);
                return Category.parseListFromJSON(json(CommunicationProvider.getCommunication(context)
                        .request("categories", "application/json", localeBody(locale))));
            }
        }.start(callback);
    }
}
