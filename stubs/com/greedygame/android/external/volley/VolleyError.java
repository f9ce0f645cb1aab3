// Replacement for the Volley copy that GreedyGame repackages: the failure of a request.
package com.greedygame.android.external.volley;

public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }
}
