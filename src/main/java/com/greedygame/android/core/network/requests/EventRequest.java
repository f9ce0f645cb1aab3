/*
 * Builds a POST request that reports one event of a given type to the events API endpoint,
 * fire-and-forget, with results only logged. A caller creates it with the event type, can add
 * custom parameters, headers and a unit ID, and the request machinery then calls modifyHeaders and
 * modifyPOSTParams to fill in the outgoing request. Custom values sit in two maps until those
 * hooks copy them out. Standard fields (timestamp, active campaign ID, event name, optional unit
 * ID) are written before the custom parameters.
 */
package com.greedygame.android.core.network.requests;

import android.net.Uri;
import android.text.TextUtils;

import com.greedygame.android.core.campaign.CampaignManager;
import com.greedygame.android.core.helper.UrlHelper;
import com.greedygame.android.core.logger.Logger;
import com.greedygame.android.core.network.RequestConstants;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.external.volley.DefaultRetryPolicy;
import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RetryPolicy;
import com.greedygame.android.external.volley.VolleyError;

import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EventRequest extends ApiRequest {
    private static final String TAG = "EvnRqst";
    private RequestConstants.EventType mEventType;

    // Unit ID for events specific to a particular unit
    private String mUnitID;

    private Uri mUri;
    private HashMap<String, String> mParams;
    private HashMap<String, String> mHeaders;
    private static final int REQ_EXPIRY_MS = 30 * 1000;
    private static final int RETRY_ATTEMPTS = 0;
    private static final float RETRY_FACTOR = 1.0f;

    public EventRequest(RequestConstants.EventType eventType) {
        mParams = new HashMap<>();
        mHeaders = new HashMap<>();

        try {
            // If this throws, mUri stays null and getUri returns null; the failure is only logged
            // at debug level.
            mUri = UrlHelper.getApiUri(RequestConstants.API.EVENTS);
        } catch (MalformedURLException e) {
            Logger.d(TAG, "[ERROR] Exception when creating the URI for events. " + e.getMessage());
        }
        mEventType = eventType;
    }

    public void addParams(String paramName, String paramVal) {
        // A null or empty name or value is silently dropped; a repeated name replaces the earlier
        // value, as HashMap.put overwrites.
        if (!TextUtils.isEmpty(paramName) && !TextUtils.isEmpty(paramVal)) {
            mParams.put(paramName, paramVal);
        }
    }

    public void addHeaders(String headerName, String headerVal) {
        // Same rules as addParams: blank names or values are ignored and a later duplicate wins.
        if (!TextUtils.isEmpty(headerName) && !TextUtils.isEmpty(headerVal)) {
            mHeaders.put(headerName, headerVal);
        }
    }

    public void setUnitID(String unitID) {
        this.mUnitID = unitID;
    }

    @Override
    public void onSuccess(byte[] data) {
        Logger.d(TAG, "Event Request successful");
    }

    @Override
    public void onError(VolleyError error) {
        Logger.d(TAG, "[ERROR] Error response for EventRequest " + error.toString());
    }

    @Override
    public Uri getUri() {
        return mUri;
    }

    @Override
    public int getRequestMethod() {
        return Request.Method.POST;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        // 30000 ms timeout, 0 retries and a 1.0 backoff multiplier, so the event is attempted once
        // and never resent.
        return new DefaultRetryPolicy(REQ_EXPIRY_MS, RETRY_ATTEMPTS, RETRY_FACTOR);
    }

    @Override
    public void modifyHeaders(RequestHeaders pRequestHeaders) {
        // The base class's headers are handled first and the custom headers are set after them.
        super.modifyHeaders(pRequestHeaders);

        // Adding custom headers to the request
        Iterator customHeaders = mHeaders.entrySet().iterator();
        while (customHeaders.hasNext()) {
            Map.Entry pair = (Map.Entry) customHeaders.next();
            String key = pair.getKey().toString();
            String value = pair.getValue().toString();
            pRequestHeaders.set(key, value);
        }
    }

    @Override
    public void modifyPOSTParams(RequestParams pRequestParams) {
        // Standard fields are set before the custom loop below, so a custom parameter whose key
        // matches one of these is set after it.
        pRequestParams.set(RequestConstants.TIMESTAMP, String.valueOf(getEventTime()));
        pRequestParams.set(RequestConstants.CAMPAIGN_ID, CampaignManager.getInstance().getActiveCampaignId());
        // mEventType is dereferenced here, so an EventRequest built with a null type throws
        // NullPointerException at this point.
        pRequestParams.set(RequestConstants.Params.EVENT, mEventType.toString());

        // The unit ID is only sent when it is non-null and non-empty.
        if (!TextUtils.isEmpty(mUnitID)) {
            pRequestParams.set(RequestConstants.UNIT_ID, mUnitID);
        }

        // HashMap iteration order is unspecified, so custom parameters are set in no fixed order.
        Iterator customParams = mParams.entrySet().iterator();
        while (customParams.hasNext()) {
            Map.Entry pair = (Map.Entry) customParams.next();
            String key = pair.getKey().toString();
            String value = pair.getValue().toString();
            pRequestParams.set(key, value);
        }
    }
}
