package com.nornera.android.ads.core;

import android.content.Context;

import com.nornera.android.models.Category;
import com.nornera.android.private_.ConfigCallback;

import java.util.List;
import java.util.Locale;

/**
 * The ad categories request (ads registration required).
 */
public final class AdsCategories
{

    private AdsCategories()
    {
    }

    /**
     * Answers the categories named in the locale, on any thread.
     */
    public static void fetchCategories(Context context, Locale locale, ConfigCallback<List<Category>> callback)
    {
        // pending #8
    }
}
