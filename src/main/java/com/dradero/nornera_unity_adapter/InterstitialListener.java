package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.ads.interstitial.InterstitialAdListener;

/**
 * Adapts the SDK's abstract interstitial listener to a plain interface that Unity can implement.
 * Each of the five overridden callbacks is passed through with the same ad instance, and callbacks
 * left unoverridden keep the base class behaviour.
 */
public class InterstitialListener extends InterstitialAdListener {
    private final InterstitialListenerInterface listener;

    public InterstitialListener(InterstitialListenerInterface listener) {
        this.listener = listener;
    }

    @Override public void onAdReady(InterstitialAd interstitialAd) {
        listener.onAdReady(interstitialAd);
    }
    @Override public void onAdError (InterstitialAd interstitialAd, AdError adError) {
        // The receiver gets only the error's toString text, so any details missing from that
        // string are lost.
        listener.onAdError(interstitialAd, adError.toString());
    }
    @Override public void onAdOpened(InterstitialAd interstitialAd) {
        listener.onAdOpened(interstitialAd);
    }
    @Override public void onAdClosed(InterstitialAd interstitialAd) {
        listener.onAdClosed(interstitialAd);
    }
    @Override public void onAdLeftApplication(InterstitialAd interstitialAd) {
        listener.onAdLeftApplication(interstitialAd);
    }
}
