package com.nornera.android.ads.interstitial;

import com.nornera.android.ads.AdError;

/**
 * The events of an {@link InterstitialAd}; override the ones you need.
 */
public abstract class InterstitialAdListener
{

    /**
     * Called when an ad is loaded; show() may be called from here or later.
     */
    public void onAdReady(InterstitialAd ad)
    {
    }

    public void onAdError(InterstitialAd ad, AdError error)
    {
    }

    /**
     * Called when the creative appears in AdActivity, not when show() is called.
     */
    public void onAdOpened(InterstitialAd ad)
    {
    }

    public void onAdClosed(InterstitialAd ad)
    {
    }

    public void onAdLeftApplication(InterstitialAd ad)
    {
    }
}
