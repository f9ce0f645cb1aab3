package com.greedygame.android.core.network;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * Header store. Through set, empty keys or values are never stored.
 */
public class RequestHeaders {
    private HashMap<String, String> requestHeaders;

    public RequestHeaders() {
        requestHeaders = new HashMap<>();
    }

    /**
     * Returns the live map. Edits through it skip set's empty check.
     */
    public HashMap<String, String> getHeaderMap() { return requestHeaders; }

    /**
     * Set Header key-value pair
     *
     * @param key Param
     * @param value Param value
     */
    public void set(String key, String value) {
        // An empty value does not clear an existing entry; call remove for that.
        if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
            return;
        }
        requestHeaders.put(key, value);
    }

    /**
     * Return Value for a particular Header key
     *
     * @param key Param
     * @return Header value
     */
    public String get(String key) {
        return requestHeaders.get(key);
    }

    /**
     * Removes Header for particular key
     *
     * @param key Param
     */
    public void remove(String key) {
        requestHeaders.remove(key);
    }

    /**
     * Removes all Headers
     */
    public void removeAll() { requestHeaders.clear(); }
}
