/*
 * Keeps a single shared Volley request queue and forwards requests to it. getInstance must be
 * followed by initialize with a Context before addToRequestQueue has any effect; until then,
 * requests are dropped silently. The queue is built once, and later initialize calls replace the
 * stored context but keep the existing queue.
 */
package com.greedygame.android.core.network;

import android.content.Context;

import com.greedygame.android.external.volley.Request;
import com.greedygame.android.external.volley.RequestQueue;
import com.greedygame.android.external.volley.VolleyLog;
import com.greedygame.android.external.volley.toolbox.HurlStack;
import com.greedygame.android.external.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Singleton helper class for adding requests to queue.
 */
public class VolleyMan {

    private static VolleyMan mInstance;
    private RequestQueue mRequestQueue;
    private Context mContext;

    /**
     * The first creation of the singleton turns off Volley's debug logging for the whole process.
     */
    private VolleyMan() {

        // Turn off logging.
        VolleyLog.DEBUG = false;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized VolleyMan getInstance() {
        if (mInstance == null) {
            mInstance = new VolleyMan();
        }
        return mInstance;
    }

    public void initialize(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();
    }

    private RequestQueue getRequestQueue() {
        // The queue is created only once and only after a context is set; with a null context it
        // stays null.
        if (mRequestQueue == null && mContext != null) {

            // Instantiate the RequestQueue with the cache and network. Start the queue.
            mRequestQueue = Volley.newRequestQueue(mContext, new HurlStack() {

                @Override
                protected HttpURLConnection createConnection(URL url) throws IOException {
                    final HttpURLConnection connection = super.createConnection(url);
                    // Lets each connection follow HTTP redirects on its own.
                    connection.setInstanceFollowRedirects(true);
                    return connection;
                }
            });

        }
        return mRequestQueue;
    }

    public void addToRequestQueue(Request req) {
        // Without a prior initialize, the request is discarded with no error and no callback.
        if (mRequestQueue != null) {
            mRequestQueue.add(req);
        }
    }
}
