package com.nornera.android.ads;

/**
 * The events of an {@link AdView}; override the ones you need.
 */
public abstract class AdViewListener
{

    /**
     * Called once the creative has been shown, not when the ad arrives.
     */
    public void onAdViewReady(AdView adView)
    {
    }

    public void onAdError(AdView adView, AdError error)
    {
    }

    public void onAdLeftApplication(AdView adView)
    {
    }
}
