package com.nornera.android.ads.interstitial;

import android.content.Context;

import com.nornera.android.ads.AdRequest;

/**
 * A full-screen ad: loaded as an interstitial of a full-screen type, shown in AdActivity.
 */
public class InterstitialAd
{

    private final Context context;
    private InterstitialAdListener listener;
    private String adUnitId;

    public InterstitialAd(Context context)
    {
        this.context = context;
    }

    public void setListener(InterstitialAdListener listener)
    {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request)
    {
        // pending #12
    }

    /**
     * Opens the loaded ad in AdActivity.
     */
    public void show()
    {
        // pending #12
    }
}
