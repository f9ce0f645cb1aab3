// Stand-in for the Inneractive ad SDK's full-screen video settings, kept in public fields.
package com.inneractive.api.ads.sdk;

public class InneractiveFullscreenVideoConfig {
    public InterstitialVideoSkipMode skipMode;
    public InneractiveActivityOrientationMode orientationMode;

    public void setSkipMode(InterstitialVideoSkipMode skipMode) {
        this.skipMode = skipMode;
    }

    public void setActivityOrientationMode(InneractiveActivityOrientationMode orientationMode) {
        this.orientationMode = orientationMode;
    }
}
