package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Thin wrapper over one private preferences file; every read and write opens it by name, so
 * instances keep no state other than the context.
 */
public class SharedPrefHelper {

    /**
     * Prefs file name
     */
    private static final String PREFS_NAME = "GreedyGamePrefsFile";

    private Context mContext;

    /**
     * Keys
     */
    static final String UUID_ID = "uuid_id";
    public static final String STAGE_INIT = "stage_init";
    public static final String API_PATH = "api_path";

    /**
     * Get a Helper instance with context loaded
     * @return {@link SharedPrefHelper} instance
     */
    public static SharedPrefHelper with(Context context){
        // A new helper is built on each call, unlike PermissionHelper, so different callers never
        // share a context.
        SharedPrefHelper helper = new SharedPrefHelper();
        helper.mContext = context;
        return helper;
    }

    /**
     * Remove a shared preference
     */
    public void remove(String key) {
        // Removing a key that is absent leaves the file unchanged.
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.remove(key);
        // apply() commits to memory at once and writes to disk in the background, so a read right
        // after sees the new value, but a disk failure is not reported.
        editor.apply();
    }

    /**
     * Add a String shared preference
     * @param key Key for shared preference
     * @param value Value to be persited in shared preference
     */
    public void add(String key, String value){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // A null value has the same effect as removing the key.
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Add a boolean shared preference
     * @param key Key for shared preference
     * @param value Value to be persited in shared preference
     */
    public void add(String key, boolean value){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Add a int shared preference
     * @param key Key for shared preference
     * @param value Value to be persited in shared preference
     */
    public void add(String key, int value){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Add a long shared preference
     * @param key Key for shared preference
     * @param value Value to be persited in shared preference
     */
    public void add(String key, long value){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * Fetch a stored preference if exists
     * @param key Key to be searched
     * @param defaultValue Value to be returned if key doesnt exist
     * @return Returns the stored String value for the key mapped if exists else returns the provided default value
     */
    public String getPrefs(String key, String defaultValue){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns the default only when the key is absent; a key stored under another type throws
        // ClassCastException rather than falling back, and the same holds for the other getters.
        return settings.getString(key, defaultValue);
    }

    /**
     * Fetch a stored preference if exists
     * @param key Key to be searched
     * @param defaultValue Value to be returned if key doesnt exist
     * @return Returns the stored boolean value for the key mapped if exists else returns the provided default value
     */
    public boolean getPrefs(String key, boolean defaultValue){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getBoolean(key, defaultValue);
    }

    /**
     * Fetch a stored preference if exists
     * @param key Key to be searched
     * @param defaultValue Value to be returned if key doesnt exist
     * @return Returns the stored int value for the key mapped if exists else returns the provided default value
     */
    public int getPrefs(String key, int defaultValue){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // An int stored with add(String, int) cannot be read back with the long getter, and the
        // reverse is true too; the key must be read with the type it was written with.
        return settings.getInt(key, defaultValue);
    }

    /**
     * Fetch a stored preference if exists
     * @param key Key to be searched
     * @param defaultValue Value to be returned if key doesnt exist
     * @return Returns the stored long value for the key mapped if exists else returns the provided default value
     */
    public long getPrefs(String key, long defaultValue){
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getLong(key, defaultValue);
    }

    /**
     * Get all the shared preferences
     */
    public Map<String, ?> getAll() {
        SharedPreferences settings = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The map returned is for reading only; changes to it are not written back to the
        // preferences.
        return settings.getAll();
    }
}
