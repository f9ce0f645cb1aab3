/*
 * Persists SDK configuration in one preferences group whose keys all share the PREFS_NAME prefix:
 * maps key and secret, ads key, cache size, log flag and development flag. Each getter and setter
 * goes through getPrefsEntry, which fetches an editor from PreferencesManager on every call, so no
 * field caches anything besides the application context. A single static instance is kept.
 * newInstance replaces it and wipes the stored values, getInstance creates it lazily without
 * wiping, and reset wipes the values and drops it.
 */
package com.nornera.android;

import android.annotation.SuppressLint;
import android.content.Context;

import com.nornera.android.private_.SdkVersion;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.android.profile.DeviceInfo;

/**
 * Lint's CommitPrefEdits check is silenced; the setters finish their chains with save() on the
 * editor wrapper.
 */
@SuppressLint("CommitPrefEdits")
public final class NorneRaOptions {

    //region Members
    private static final String PREFS_NAME = "in.ubee.api.UbeeOptios";

    private static final String PREFS_MAPS_KEY = PREFS_NAME + "#MAPS_KEY";
    private static final String PREFS_MAPS_SECRET = PREFS_NAME + "#MAPS_SECRET";

    private static final String PREFS_ADS_KEY = PREFS_NAME + "#ADS_KEY";

    private static final String PREFS_DEVELOPMENT_ENABLED = PREFS_NAME + "#DEVELOPMENT";
    private static final String PREFS_LOGS_ENABLED = PREFS_NAME + "#LOGS_ENABLED";

    private static final String PREFS_CACHE_SIZE = PREFS_NAME + "#CACHE_SIZE";

    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes, which getCacheSize returns when no size has been
     * stored.
     */
    private static final long CACHE_SIZE_DEFAULT = 10 * 1024 * 1024; // 10MB
    private static NorneRaOptions sInstance;
    //endregion

    private final Context mContext;

    //region Init and Reset
    public static synchronized NorneRaOptions newInstance(Context context) {
        // Builds a new instance with reset set to true, so any previously saved keys are cleared
        // before the caller sets new ones.
        sInstance = new NorneRaOptions(context, true);
        return sInstance;
    }

    public static synchronized NorneRaOptions getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NorneRaOptions(context, false);
        }
        return sInstance;
    }

    /**
     * Stores the application context, so the singleton does not hold onto an Activity passed in.
     */
    private NorneRaOptions(Context context, boolean reset) {
        mContext = context.getApplicationContext();
        if (reset) {
            clear();
        }
    }

    public void clear() {
        getPrefsEntry(mContext).clear();
    }
    //endregion

    //region Accessors
    public String getMapsKey() {
        return getPrefsEntry(mContext).getStringOrDefault(PREFS_MAPS_KEY, null);
    }

    public String getMapsSecret() {
        return getPrefsEntry(mContext).getStringOrDefault(PREFS_MAPS_SECRET, null);
    }

    public void setMapsKey(String mapsProductionKey, String mapsProductionSecret) {
        getPrefsEntry(mContext)
                .putString(PREFS_MAPS_KEY, mapsProductionKey)
                .putString(PREFS_MAPS_SECRET, mapsProductionSecret)
                .save();
    }

    public String getAdsKey() {
        return getPrefsEntry(mContext).getStringOrDefault(PREFS_ADS_KEY, null);
    }

    public void setAdsKey(String adsProductionKey) {
        getPrefsEntry(mContext).putString(PREFS_ADS_KEY, adsProductionKey).save();
    }

    public void setCacheSize(long cacheSize) {
        getPrefsEntry(mContext)
                .putLong(PREFS_CACHE_SIZE, cacheSize)
                .save();

    }

    public long getCacheSize() {
        return getPrefsEntry(mContext).getLong(PREFS_CACHE_SIZE, CACHE_SIZE_DEFAULT);
    }

    public void setLogEnabled(boolean enabled) {
        getPrefsEntry(mContext)
                .putBoolean(PREFS_LOGS_ENABLED, enabled)
                .save();
    }

    public boolean isLogEnabled() {
        // Logging defaults to on when nothing has been stored, while the development flag below
        // defaults to off.
        return getPrefsEntry(mContext).getBoolean(PREFS_LOGS_ENABLED, true);
    }

    @Deprecated
    public void setDevelopmentEnvironment(boolean development) {
        getPrefsEntry(mContext)
                .putBoolean(PREFS_DEVELOPMENT_ENABLED, development)
                .save();
    }

    public boolean isDevelopmentEnvironment() {
        return getPrefsEntry(mContext).getBoolean(PREFS_DEVELOPMENT_ENABLED, false);
    }

    /**
     * Writes the same key as setDevelopmentEnvironment, so whichever runs last wins. For example,
     * device ID "A" with deviceIds {"B","A"} stores true, while a blank device ID or a null array
     * stores false.
     */
    public void setDevelopmentDevices(String... deviceIds) {
        boolean developmentDevice = false;
        String deviceId = DeviceInfo.getDeviceId(mContext);
        if (!SdkVersion.isBlank(deviceId) && deviceIds != null) {
            for (String developmentDeviceId : deviceIds) {
                if (deviceId.equals(developmentDeviceId)) {
                    developmentDevice = true;
                    break;
                }
            }
        }
        getPrefsEntry(mContext)
                .putBoolean(PREFS_DEVELOPMENT_ENABLED, developmentDevice)
                .save();
    }
    //endregion

    private static PreferencesManager.PrefsEditor getPrefsEntry(Context context) {
        return PreferencesManager.getInstance(context).getEditor(PREFS_NAME);
    }

    /**
     * Unlike clear(), this also nulls the singleton, so the next getInstance builds a fresh object
     * without reset.
     */
    public static void reset(Context context) {
        NorneRaOptions.getPrefsEntry(context).clear();
        NorneRaOptions.sInstance = null;
    }
}
