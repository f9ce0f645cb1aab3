// Stand-in for the Inneractive ad SDK's video settings: whether test video ads are asked for.
package com.inneractive.api.ads.sdk;

public class InneractiveVideoConfig {
    public boolean testAd;

    public InneractiveVideoConfig useTestAd() {
        testAd = true;
        return this;
    }
}
