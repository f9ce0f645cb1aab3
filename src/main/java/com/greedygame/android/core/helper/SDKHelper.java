package com.greedygame.android.core.helper;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.greedygame.android.core.network.RequestConstants;

/**
 * Singleton holding the SDK's own values and the application context.
 * <p>
 * The game id is read from the application's manifest meta-data {@link #GAME_ID_KEY}.
 */
public class SDKHelper {

    public static final String GAME_ID_KEY = "com.greedygame.android.GAME_ID";
    private static final String SDK_VERSION = "1.6.0";
    private static final String SDK_NAME = "greedygame-android";

    /** Engine of the game hosting the SDK, set by the engine's wrapper. */
    public static String gameEngine;

    private static SDKHelper sInstance;
    private Context mContext;

    private SDKHelper() {
    }

    public static synchronized SDKHelper getInstance() {
        if (sInstance == null) {
            sInstance = new SDKHelper();
        }
        return sInstance;
    }

    public void initialize(Context context) {
        // getPackageName and getGameId dereference mContext, so initialize must run before them.
        mContext = context.getApplicationContext();
    }

    public boolean isInitialized() {
        return mContext != null;
    }

    /**
     * Package-private for UrlHelper. Null before initialize.
     */
    Context getContext() {
        return mContext;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getPackageName() {
        return mContext.getPackageName();
    }

    /**
     * @return the game id from the manifest meta-data, or null
     */
    public String getGameId() {
        try {
            ApplicationInfo info = mContext.getPackageManager()
                    .getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // A numeric meta-data value is stored as a number, so String.valueOf is used: 12345
            // comes back as "12345".
            return metaData == null || metaData.get(GAME_ID_KEY) == null ? null : String.valueOf(metaData.get(GAME_ID_KEY));
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * @return the SDK's value for the key, or null for a key it does not know
     */
    public String getValue(String key) {
        // SDK_N is the only key known here; every other key gives null.
        if (RequestConstants.SDK_N.equals(key)) {
            return SDK_NAME;
        }
        return null;
    }
}
