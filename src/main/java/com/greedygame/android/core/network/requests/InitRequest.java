/*
 * Builds a high-priority GET to the init API endpoint and hands the raw response body to an
 * InitListener. The constructor assembles the URI by appending a fixed series of device, network,
 * location, app and timestamp query values to the base init URI. When the request completes,
 * onSuccess turns a non-empty body into a String for the listener, while an empty or missing body
 * and any transport error both reach the listener's onError. Retries are disabled, so the listener
 * hears exactly one outcome per request.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.external.volley.DefaultRetryPolicy;
import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RetryPolicy;
import com.greedygame.android.external.volley.VolleyError;

import java.net.MalformedURLException;

public class InitRequest extends ApiRequest {
    private static final String TAG = "IniRqst";

    private InitListener mInitListener;

    // Request info
    private Uri mUri;

    // retry policy config
    private static final int REQ_EXPIRY_MS = 30 * 1000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 1.0f;

    public InitRequest(InitListener pInitListener) {
        // The listener is not null-checked, and both outcome callbacks below call it directly.
        this.mInitListener = pInitListener;

        try {
            // Each appendQuery returns a new Uri that is reassigned here. If any step throws, mUri
            // keeps the value from the last successful step. If this first call throws, mUri stays
            // null.
            mUri = UrlHelper.getApiUri(RequestConstants.API.INIT);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.LATITUDE_LONGITUDE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.LOCATION_ACCURACY);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_OS);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_MODEL);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CARRIER_NAME);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_NAME);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_TYPE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.CONNECTION_ON_ROAM);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.BUNDLE);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.MCC);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.SCREEN_DENSITY);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.DEVICE_RES);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.OPTOUT);
            mUri = NetworkUtilities.appendQuery(mUri, RequestConstants.TIMESTAMP);
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Building initialize url failed " + e.getMessage());
        }

    }

    @Override
    public void onSuccess(byte[] data) {

        // A null or zero-length body counts as an error, so the listener's onSuccess never
        // receives an empty string.
        if (data != null && data.length > 0) {
            // The bytes are decoded with the platform default charset.
            mInitListener.onSuccess(new String(data));
        } else {
            mInitListener.onError(new VolleyError("Init Request received with no response from the server"));
        }
    }

    @Override
    public void onError(VolleyError pVolleyError) {
        // The error is logged and then passed to the listener unchanged.
        Logger.d(TAG, "[ERROR] Init job has given up hope. -_- \n" + pVolleyError.getMessage());
        mInitListener.onError(pVolleyError);
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    /**
     * 30000 ms timeout, 0 retries and a 1.0 multiplier: one attempt, no retry.
     */
    @Override
    public RetryPolicy getRetryPolicy() {
        // Request expiry time, No of Retries, and retry factor
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.HIGH;
    }


}
