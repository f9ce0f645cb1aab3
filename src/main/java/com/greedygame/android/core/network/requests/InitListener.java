package com.greedygame.android.core.network.requests;

import com.greedygame.android.external.volley.VolleyError;

/**
 * Callback for InitRequest; onError also fires when the server answers with an empty body.
 */
public interface InitListener {
    /**
     *
     * @param response The value without any processing.
     */
    void onSuccess(String response);

    /**
     *
     *  @param error Error encountered during the request call.
     */
    void onError(VolleyError error);
}
