/*
 * Builds an Inneractive banner on top of BannerBase. The factory passed to super runs on the UI
 * thread, configures the SDK view and attaches a BannerAdListenerBridge so SDK events reach
 * listener. BannerBase then lays the view out at the top or bottom, sized to its content. Later,
 * load() posts loadRunsOnUiThread, which asks the SDK for an ad.
 */
package com.dradero.inneractive.banner;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

/**
 * Wraps an Inneractive banner view, sized to its content.
 */
public class Banner extends BannerBase<InneractiveAdView> {
    static final String TAG = "Unity-InneractiveBanner";
    @Override protected String TAG() { return Banner.TAG; }

    public Banner(
            final Activity activity, final boolean isTopBanner, final String appId,
            final InneractiveUserConfig config, final int autoReloadInterval,
            final IUnityAdListener listener, final String keywords
    ) {
        super(
                activity, isTopBanner, BannerMode.WrapContent.instance,
                new Fn1<InneractiveAdView>() {
                    @Override public InneractiveAdView run() {
                        InneractiveAdView banner = new InneractiveAdView(activity, appId);
                        // A null config or keywords skips the call.
                        if (config != null) banner.setUserParams(config);
                        if (keywords != null) banner.setKeywords(keywords);
                        banner.setAutoReloadInterval(autoReloadInterval);
                        banner.setBannerAdListener(new BannerAdListenerBridge(listener));
                        return banner;
                    }
                }
        );
    }

    /**
     * BannerBase.load calls this on the UI thread; banner is already set because the constructor
     * waits for the factory to finish.
     */
    @Override protected void loadRunsOnUiThread() {
        banner.loadAd();
    }
}
