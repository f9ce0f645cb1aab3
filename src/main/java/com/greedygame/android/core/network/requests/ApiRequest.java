package com.greedygame.android.core.network.requests;

import android.net.Uri;

import com.greedygame.android.core.network.NetworkUtilities;
import com.greedygame.android.core.network.RequestHeaders;
import com.greedygame.android.core.network.RequestParams;
import com.greedygame.android.core.network.VolleyMan;
import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RetryPolicy;
import com.greedygame.android.external.volley.VolleyError;

import java.nio.charset.Charset;
import java.util.Map;

/**
 * Base of the SDK's requests. submit() sends the request through VolleyMan with the default
 * headers, the POST params as a JSON body, and hands the answer to onSuccess or onError on the
 * main thread.
 */
public abstract class ApiRequest {

    private static final String JSON_CONTENT_TYPE = "application/json; charset=utf-8";

    /**
     * Set when the request object is created, not when it is submitted or retried.
     */
    private final long mEventTime = System.currentTimeMillis();

    public abstract void onSuccess(byte[] data);

    public abstract void onError(VolleyError error);

    public abstract Uri getUri();

    public abstract int getRequestMethod();

    public abstract RetryPolicy getRetryPolicy();

    public Request.Priority getRequestPriority() {
        return Request.Priority.NORMAL;
    }

    /**
     * Changes the headers after the default headers are set.
     */
    public void modifyHeaders(RequestHeaders pRequestHeaders) {
    }

    /**
     * Sets the params of a POST request.
     */
    public void modifyPOSTParams(RequestParams pRequestParams) {
    }

    /**
     * @return The time the request was created, in ms.
     */
    public long getEventTime() {
        return mEventTime;
    }

    public void submit() {
        Uri uri = getUri();
        // This onError runs on the calling thread, before anything is queued.
        if (uri == null) {
            onError(new VolleyError("No URI for " + getClass().getSimpleName()));
            return;
        }
        final RequestHeaders headers = new RequestHeaders();
        NetworkUtilities.setDefaultHeaders(headers);
        // Defaults go in first so a subclass can override or remove them.
        modifyHeaders(headers);
        final RequestParams params = new RequestParams();
        // Only POST collects params. Other methods keep them empty and so send no body.
        if (getRequestMethod() == Request.Method.POST) {
            modifyPOSTParams(params);
        }

        Request request = new Request(getRequestMethod(), uri.toString()) {
            @Override
            public Map<String, String> getHeaders() {
                return headers.getHeaderMap();
            }

            @Override
            public byte[] getBody() {
                // Empty params give a null body. The bytes are UTF-8 to match the declared content
                // type.
                return params.isEmpty() ? null : params.toString().getBytes(Charset.forName("UTF-8"));
            }

            @Override
            public String getBodyContentType() {
                return JSON_CONTENT_TYPE;
            }

            @Override
            public Priority getPriority() {
                // Asked when the queue needs it, so the subclass's current priority is used.
                return getRequestPriority();
            }

            @Override
            protected void deliverResponse(byte[] response) {
                onSuccess(response);
            }

            @Override
            public void deliverError(VolleyError error) {
                onError(error);
            }
        };
        request.setRetryPolicy(getRetryPolicy());
        VolleyMan.getInstance().addToRequestQueue(request);
    }
}
