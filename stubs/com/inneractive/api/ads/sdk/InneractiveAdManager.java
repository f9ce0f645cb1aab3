// Stand-in for the Inneractive ad SDK's global set-up (ad services are not rebuilt): keeps what it is
// given in public fields for the host to read.
package com.inneractive.api.ads.sdk;

import android.app.Activity;

public class InneractiveAdManager {
    public static Activity initializedWith;
    public static int logLevel;
    public static InneractiveVideoConfig videoParams;

    public static void initialize(Activity activity) {
        initializedWith = activity;
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void setVideoParams(InneractiveVideoConfig config) {
        videoParams = config;
    }
}
