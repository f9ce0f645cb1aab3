package com.nornera.android.profile;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's targeting data, written into ad requests.
 */
public class UserProfile
{

    /**
     * @return the saved profile, or null when none was saved.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        return null; // pending #12
    }

    public boolean isValid()
    {
        return false; // pending #12
    }

    /**
     * Writes the profile's keys into the request's parameters.
     */
    public void parseToJSON(JSONObject params) throws JSONException
    {
        // pending #12
    }
}
