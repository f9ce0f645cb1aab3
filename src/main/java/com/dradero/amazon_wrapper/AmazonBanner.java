/*
 * Wraps an SDK ad layout as a banner managed by BannerBase, which receives a factory that builds
 * the view with auto-show disabled, a load timeout and an ExtendedAdListenerBridge for events.
 * Loading reuses the stored targeting options, and hiding the banner starts the next request so an
 * ad is waiting for the next show.
 */
package com.dradero.amazon_wrapper;

import android.app.Activity;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class AmazonBanner extends BannerBase<AdLayout> {
    final static String TAG = "Unity-AmazonBanner";

    @Override protected String TAG() { return TAG; }

    final AdTargetingOptions opts;

    public AmazonBanner(final Activity activity, boolean top, final IAdListener listener,
                        final AdSize adSize, final AdTargetingOptions opts,
                        final int timeoutMillis) {
        // Because auto-show is off, a loaded ad stays hidden until setVisibility(true) calls
        // showAd.
        super(activity, top, BannerMode.WrapContent.instance, new Fn1<AdLayout>() {
            @Override public AdLayout run() {
                final AdLayout banner = new AdLayout(activity, adSize);
                banner.disableAutoShow();
                banner.setTimeout(timeoutMillis);
                banner.setListener(new ExtendedAdListenerBridge(listener));
                return banner;
            }
        });
        this.opts = opts;
    }

    @Override protected void loadRunsOnUiThread() {
        // Skipping the call while a request is still in flight keeps a second load from starting
        // over it.
        if (!banner.isLoading()) banner.loadAd(opts);
    }

    @Override protected void setVisibilityRunsOnUiThread(boolean visible) {
        // There is no hide call here.
        if (visible) banner.showAd();
        // load next basically
        else loadRunsOnUiThread();
    }

    @Override protected void afterDestroyRunsOnUiThread() {
        banner.destroy();
    }
}
