package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.interstitial.InterstitialAd;

/**
 * The five interstitial events that InterstitialListener forwards. The error arrives as a string
 * rather than as the SDK's error object.
 */
public interface InterstitialListenerInterface {
    void onAdReady(InterstitialAd interstitialAd);
    void onAdError(InterstitialAd interstitialAd, String error);
    void onAdLeftApplication(InterstitialAd interstitialAd);
    void onAdOpened(InterstitialAd interstitialAd);
    void onAdClosed(InterstitialAd interstitialAd);
}
