// Replacement for the Volley copy that GreedyGame repackages (com.greedygame.android.external.volley): a request
// that a RequestQueue sends through HurlStack, with only the members the SDK uses.
package com.greedygame.android.external.volley;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every request. The response body reaches deliverResponse, every failure deliverError,
 * both on the main thread.
 */
public abstract class Request {

    /** HTTP methods. */
    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    /** Order in which queued requests are sent, lowest first. */
    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int mMethod;
    private final String mUrl;
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1.0f);
    int mSequence;

    public Request(int method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** @return the body to send, or null for none */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        mRetryPolicy = retryPolicy;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    protected abstract void deliverResponse(byte[] response);

    public abstract void deliverError(VolleyError error);
}
