package com.nornera.android.profile;

import android.content.Context;

import com.nornera.android.private_.PreferencesManager;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's targeting data (e.g. "gender", "age"), written into ad requests; a saved profile
 * serves the requests that carry none.
 */
public class UserProfile
{

    /**
     * The preferences file and key of the saved profile; changing them loses the profiles already
     * saved.
     */
    private static final String PREFS_NAME = "com.nornera.android.profile.UserProfile";
    private static final String PROFILE_KEY = "profile";

    private final JSONObject values;

    public UserProfile()
    {
        this(new JSONObject());
    }

    private UserProfile(JSONObject values)
    {
        this.values = values;
    }

    /**
     * Sets one targeting value under its request key; a null value removes it.
     */
    public UserProfile set(String key, Object value) throws JSONException
    {
        // remove comes first so that a null value clears the key; putOpt alone would leave the old
        // value in place.
        values.remove(key);
        values.putOpt(key, value);
        return this;
    }

    /**
     * Keeps this profile for the ad requests that carry none.
     */
    public void save(Context context)
    {
        // Stored as one JSON string, so each save replaces the old profile whole.
        PreferencesManager.getInstance(context).getEditor(PREFS_NAME).putString(PROFILE_KEY, values.toString()).save();
    }

    /**
     * @return the saved profile, or null when none was saved.
     */
    public static UserProfile getSavedProfile(Context context)
    {
        String saved = PreferencesManager.getInstance(context).getEditor(PREFS_NAME).getString(PROFILE_KEY);
        try {
            // A stored value that no longer parses counts as no profile.
            return saved == null ? null : new UserProfile(new JSONObject(saved));
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Valid when it holds at least one value.
     */
    public boolean isValid()
    {
        return values.length() > 0;
    }

    /**
     * Writes the profile's keys into the request's parameters.
     */
    public void parseToJSON(JSONObject params) throws JSONException
    {
        // Profile keys overwrite request parameters of the same name.
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            params.put(key, values.get(key));
        }
    }
}
