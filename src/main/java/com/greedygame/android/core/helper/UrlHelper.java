package com.greedygame.android.core.helper;

import android.content.Context;
import android.net.Uri;

import com.greedygame.android.core.network.RequestConstants;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Builds the URLs of the SDK's API from the API base in use.
 */
public class UrlHelper {

    /**
     * @param api The API to call.
     * @return The URI of the API under the current API base.
     * @throws MalformedURLException if the SDK has no context yet or the base does not form a URL.
     */
    public static Uri getApiUri(RequestConstants.API api) throws MalformedURLException {
        Context context = SDKHelper.getInstance().getContext();
        if (context == null) {
            throw new MalformedURLException("SDKHelper is not initialized");
        }
        // The API's toString() value is the path segment after the base.
        String url = RequestConstants.getApiBase(context) + "/" + api;
        // Only checks that the string forms a URL, throwing MalformedURLException if not. The
        // result is discarded.
        new URL(url);
        return Uri.parse(url);
    }
}
