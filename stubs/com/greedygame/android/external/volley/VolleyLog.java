// Replacement for the Volley copy that GreedyGame repackages: the switch for the queue's own log lines.
package com.greedygame.android.external.volley;

public class VolleyLog {

    /**
     * Fixed true here; Volley reads it from Log.isLoggable.
     */
    public static boolean DEBUG = true;
}
