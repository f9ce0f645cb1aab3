package com.dradero.nornera_unity_adapter;

import com.nornera.android.ads.AdError;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.AdViewListener;

/**
 * Adapts the SDK's abstract banner listener to a plain interface. Each of the three callbacks is
 * forwarded with the same ad view.
 */
public class BannerListener extends AdViewListener {
    private final AdViewListenerInterface unity;

    public BannerListener(AdViewListenerInterface unity) {
        this.unity = unity;
    }

    @Override public void onAdViewReady(AdView adView) {
        unity.onAdViewReady(adView);
    }
    @Override public void onAdLeftApplication(AdView adView) {
        unity.onAdLeftApplication(adView);
    }
    @Override public void onAdError(AdView adView, AdError adError) {
        // Unity receives only the error's toString text, not the error object.
        unity.onAdError(adView, adError.toString());
    }
}
