package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.external.volley.DefaultRetryPolicy;
import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RetryPolicy;
import com.greedygame.android.external.volley.VolleyError;

/**
 * This class is responsible for sending a tracker URL via GET request
 */

public class TrackerRequest extends ApiRequest {
    private static final String TAG = "TrkRqst";

    private String mUrl;

    // retry policy config
    private static final int REQ_EXPIRY_MS = 30 * 1000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 0.0f;

    @Override
    public Request.Priority getRequestPriority() {
        return Request.Priority.IMMEDIATE;
    }

    @Override
    public Uri getUri() {
        return Uri.parse(mUrl);
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.GET;
    }

    @Override
    public void onSuccess(byte[] pResponse) {
        Logger.d(TAG, "Tracker request successful");
    }

    @Override
    public void onError(VolleyError pError) {
        // Silent failure ¯\_(ツ)_/¯
    }

    @Override
    public void modifyHeaders(RequestHeaders pRequestHeaders) {
        // Clear any headers being added by default
        pRequestHeaders.removeAll();
    }

    /**
     * Constructor
     *
     * @param pUrl The URL to be hit
     */
    public TrackerRequest(String pUrl) {
        this.mUrl = pUrl;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // Request expiry time, No of Retries, and retry factor
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }
}
