// Replacement for the Volley copy that GreedyGame repackages: builds a started RequestQueue.
package com.greedygame.android.external.volley.toolbox;

import android.content.Context;

import com.greedygame.android.external.volley.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context, HurlStack stack) {
        // No disk cache here, unlike Volley's, which adds one.
        RequestQueue queue = new RequestQueue(stack);
        queue.start();
        return queue;
    }
}
