package com.nornera.android.private_;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A locale in requests: JSON keys of ad requests, and the proto of location requests.
 */
public final class LocaleParams
{

    private LocaleParams()
    {
    }

    /**
     * Overwrites any language and country keys params already holds.
     */
    public static void putLocale(Locale locale, JSONObject params) throws JSONException
    {
        params.put("language", locale.getLanguage());
        params.put("country", locale.getCountry());
    }

    /**
     * The same two fields as putLocale, so both kinds of request carry the same locale.
     */
    public static LocaleProto.Locale fromLocale(Locale locale)
    {
        return LocaleProto.Locale.newBuilder().setLanguage(locale.getLanguage()).setCountry(locale.getCountry())
                .build();
    }
}
