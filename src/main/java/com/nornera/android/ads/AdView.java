package com.nornera.android.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner: loads an ad of its type and shows the creative in a NorneRaWebView (MRAID inline).
 */
public class AdView extends FrameLayout
{

    private AdViewListener listener;
    private String adUnitId;
    private AdType adType = AdType.DISPLAY_BANNER_SMALL;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdViewListener(AdViewListener listener)
    {
        this.listener = listener;
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdType(AdType adType)
    {
        this.adType = adType;
    }

    /**
     * Requests an ad (ADS feature on, app registered for ads) and shows it; the listener hears the
     * outcome.
     */
    public void loadAd(AdRequest request)
    {
        // pending #12
    }
}
