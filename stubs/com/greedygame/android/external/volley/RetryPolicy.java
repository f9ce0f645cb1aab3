// Replacement for the Volley copy that GreedyGame repackages: how long a request may take and how often it is sent again.
package com.greedygame.android.external.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /** Prepares the next attempt, or throws the error when no attempt is left. */
    void retry(VolleyError error) throws VolleyError;
}
