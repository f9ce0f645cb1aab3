/*
 * Wraps an InMobi banner for one placement at a fixed width and height. The base class takes a
 * factory that builds the SDK banner, sets its refresh policy and attaches a listener bridge that
 * forwards SDK events to Unity. Loading goes through the SDK banner's own load call.
 */
package com.solrarel.inmobi.banner;

import android.app.Activity;

import com.inmobi.ads.InMobiBanner;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;
import com.solrarel.inmobi.IUnityAdListener;

public class Banner extends BannerBase<InMobiBanner> {
    static final String TAG = "Unity-InMobiBanner";
    @Override protected String TAG() { return Banner.TAG; }

    public Banner(
            final Activity activity, final long placementId, final int refreshInterval,
            final boolean isTopBanner, final int width, final int height,
            final IUnityAdListener listener
    ) {
        super(
                activity, isTopBanner, new BannerMode.FixedSize(width, height),
                new Fn1<InMobiBanner>() {
                    @Override public InMobiBanner run() {
                        InMobiBanner banner = new InMobiBanner(activity, placementId);
                        // A positive interval turns auto refresh on at that interval; 0 or -1, for
                        // example, disables it and leaves the SDK's interval unset.
                        final boolean enableAutoRefresh = refreshInterval > 0;
                        banner.setEnableAutoRefresh(enableAutoRefresh);
                        if (enableAutoRefresh) banner.setRefreshInterval(refreshInterval);
                        banner.setListener(new BannerAdListenerBridge(listener));
                        return banner;
                    }
                }
        );
    }

    @Override protected void loadRunsOnUiThread() {
        banner.load();
    }
}
