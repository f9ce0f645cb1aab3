// Stand-in for the InMobi ad SDK's interstitial (ad services are not rebuilt): load answers the listener
// on the main thread, failing for a placement id of 0 or less; show displays a loaded ad once.
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class InMobiInterstitial {
    public interface InterstitialAdListener2 {
        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);
        void onAdDisplayFailed(InMobiInterstitial ad);
        void onAdWillDisplay(InMobiInterstitial ad);
        void onAdDisplayed(InMobiInterstitial ad);
        void onAdDismissed(InMobiInterstitial ad);
        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);
        void onAdLoadSucceeded(InMobiInterstitial ad);
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);
        void onAdReceived(InMobiInterstitial ad);
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    final long placementId;
    final InterstitialAdListener2 listener;
    volatile boolean ready;

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener2 listener) {
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                // Here only the sign of the placement id decides the outcome and no ad is fetched,
                // unlike the InMobi SDK.
                InMobiAdRequestStatus error = InMobiAdRequestStatus.checkPlacement(placementId);
                if (error != null) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, error);
                } else {
                    ready = true;
                    listener.onAdLoadSucceeded(InMobiInterstitial.this);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            listener.onAdDisplayFailed(this);
            return;
        }
        ready = false;
        listener.onAdWillDisplay(this);
        // No ad is drawn and onAdDismissed never follows, unlike the InMobi SDK.
        listener.onAdDisplayed(this);
    }
}
