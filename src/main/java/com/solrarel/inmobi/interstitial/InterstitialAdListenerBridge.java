/*
 * Forwards each InMobi interstitial callback to the matching method of an IUnityAdListener. It
 * drops the ad instance and any parameter map, so the Unity side receives events without InMobi
 * types.
 */
package com.solrarel.inmobi.interstitial;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.solrarel.inmobi.IUnityAdListener;

import java.util.Map;

public class InterstitialAdListenerBridge implements InMobiInterstitial.InterstitialAdListener2 {
    final IUnityAdListener unity;

    public InterstitialAdListenerBridge(IUnityAdListener unity) {
        this.unity = unity;
    }

    /**
     * The reward map is discarded, so only the fact that the reward action completed reaches the
     * listener.
     */
    @Override public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        unity.onAdRewardActionCompleted();
    }

    @Override public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        unity.onAdDisplayFailed();
    }

    @Override public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        unity.onAdWillDisplay();
    }

    @Override public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        unity.onAdDisplayed();
    }

    @Override public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        unity.onAdDismissed();
    }

    @Override public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        unity.onAdInteraction();
    }

    @Override public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        unity.onAdLoadSucceeded();
    }

    @Override public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
        // Turns the failure status into primitives the Unity listener can take. The status code
        // enum becomes its ordinal, so reordering that enum changes the numbers Unity receives,
        // and the message is passed unchanged.
        unity.onAdLoadFailed(status.getStatusCode().ordinal(), status.getMessage());
    }

    @Override public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        unity.onAdReceived();
    }

    @Override public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        unity.onUserLeftApplication();
    }
}
