/*
 * Builds request headers and URL query parameters from values looked up by key. getParams resolves
 * a key first from DeviceHelper, then from SDKHelper, and finally from a fixed set of computed or
 * campaign values. Both setDefaultHeaders and appendQuery rely on it. Keys are the constants in
 * RequestConstants, and a value is sent only when one of these sources yields non-empty text.
 */
package com.greedygame.android.core.network;

import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.campaign.uii.GGUiiActivity;
import com.greedygame.android.core.helper.DeviceHelper;
import com.greedygame.android.core.helper.SDKHelper;

/**
 * Helper class to handle network request related stuff.
 */
public class NetworkUtilities {

    // Header related

    /**
     * Set default headers
     *
     * @param requestHeaders request headers options.
     */
    public static void setDefaultHeaders(RequestHeaders requestHeaders) {
        // A null headers object is ignored with no error, so callers need not check before
        // calling.
        if (requestHeaders == null) {
            return;
        }
        // RequestHeaders.set drops null or empty values, so any id that getParams cannot resolve
        // is left out rather than sent blank.
        requestHeaders.set(RequestConstants.ADVERTISER_ID, getParams(RequestConstants.ADVERTISER_ID));
        requestHeaders.set(RequestConstants.AI5, getParams(RequestConstants.AI5));
        requestHeaders.set(RequestConstants.ANDROID_ID, getParams(RequestConstants.ANDROID_ID));
        requestHeaders.set(RequestConstants.DEVICE_ID, getParams(RequestConstants.DEVICE_ID));
        requestHeaders.set(RequestConstants.UUID, getParams(RequestConstants.UUID));
        requestHeaders.set(RequestConstants.APP_VERSION, getParams(RequestConstants.APP_VERSION));
        // The SDK version and name are read directly from SDKHelper and do not go through the
        // getParams fallback.
        requestHeaders.set(RequestConstants.SDK_V, SDKHelper.getInstance().getSDKVersion());
        requestHeaders.set(RequestConstants.SDK_N, SDKHelper.getInstance().getValue(RequestConstants.SDK_N));
        // Reads the JVM system property named by PROPERTY and sends it under the USER_PROPERTY
        // header key; if the property is unset, the value is null and the header is skipped.
        requestHeaders.set(RequestConstants.USER_PROPERTY, System.getProperty(RequestConstants.PROPERTY));
        requestHeaders.set(RequestConstants.ACCEPT, RequestConstants.CONTENT_VALUE);
        requestHeaders.set(RequestConstants.GAME_ENGINE, SDKHelper.gameEngine);
        // The session id is added only when it is non-empty, and the header key "random" matches
        // the case that getParams handles.
        if (!TextUtils.isEmpty(CampaignManager.getInstance().getSessionId())) {
            requestHeaders.set("random", CampaignManager.getInstance().getSessionId());
        }
    }

    /**
     * Get Params from instances of evaluated campaign details
     *
     * @param key key to be looked for .
     * @return return the value of key, null if key is not found.
     */
    public static String getParams(String key) {
        String result = null;
        // A null or empty key returns null before any helper is asked.
        if (TextUtils.isEmpty(key))
            return null;
        // Device values take precedence over SDK values, so for a key that both helpers know, the
        // device value wins.
        result = DeviceHelper.getInstance().getValue(key);
        if (!TextUtils.isEmpty(result)) {
            return result;
        }
        result = SDKHelper.getInstance().getValue(key);

        if (!TextUtils.isEmpty(result)) {
            return result;
        }

        // This switch is reached only when both helpers returned empty. For example, EPOCH with a
        // clock of 1234567 ms gives "1234", because integer division drops the remaining 567 ms.
        switch (key) {
            case RequestConstants.EPOCH:
                result = String.valueOf(System.currentTimeMillis() / 1000);
                break;
            case RequestConstants.EPOCH_MS:
                result = String.valueOf(System.currentTimeMillis());
                break;
            case RequestConstants.GAME_ID:
                result = SDKHelper.getInstance().getGameId();
                break;
            case RequestConstants.FRAME_HEIGHT:
                result = String.valueOf(GGUiiActivity.getHeight());
                break;
            case RequestConstants.FRAME_WIDTH:
                result = String.valueOf(GGUiiActivity.getWidth());
                break;
            case RequestConstants.CAMPAIGN_ID:
                result = CampaignManager.getInstance().getActiveCampaignId();
                break;
            case RequestConstants.GAME_ENGINE:
                result = SDKHelper.gameEngine;
                break;
            // TIMESTAMP and EPOCH_MS produce the same millisecond format, but each call reads the
            // clock separately.
            case RequestConstants.TIMESTAMP:
                result = String.valueOf(System.currentTimeMillis());
                break;
            case "random":
                result = CampaignManager.getInstance().getSessionId();
                break;
            default:
                result = null;
                break;
        }
        return result;
    }

    /**
     * Add Query to string of interested parameters
     *
     * @param uri current URI
     * @param key key to be appended
     * @return modfied Uri
     */
    public static Uri appendQuery(Uri uri, String key) {
        // When the key has no value, the same Uri is returned untouched, so optional keys can be
        // appended in a chain without checks; otherwise a new Uri is built with the pair appended.
        String value = getParams(key);
        if (TextUtils.isEmpty(value)) {
            return uri;
        }
        return uri.buildUpon()
                .appendQueryParameter(key, value)
                .build();
    }
}
