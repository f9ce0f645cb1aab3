/*
 * Builds a Smaato BannerView at a fixed size chosen by an ad dimension index, and exposes setters
 * that pass targeting and reload options straight to that view. The constructor hands the base
 * class a factory that sets publisher, ad space, dimension and COPPA, attaches a UnityBridge to
 * relay load results to the Unity listener, and starts a load at once. The same dimension index
 * selects both the SDK's AdDimension and the pixel size given to the base class.
 */
package com.dradero.smaato.banner;

import android.app.Activity;

import com.smaato.soma.AdDimension;
import com.smaato.soma.AdSettings;
import com.smaato.soma.BannerStateListener;
import com.smaato.soma.BannerView;
import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

public class Banner extends BannerBase<BannerView> {
    static final String TAG = "Unity-smaatoBanner";
    protected String TAG() { return Banner.TAG; }

    public Banner(
            final Activity activity, final int publisherId, final int adSpaceId,
            final boolean isTopBanner, final int adDimension, final boolean setCOPPA,
            final BannerStateListener stateListener,
            final IUnitySmaatoListener unityListener
    ) {
        super(
                activity, isTopBanner, getBannerMode(adDimension),
                new Fn1<BannerView>() {
                    @Override public BannerView run() {
                        BannerView banner = new BannerView(activity);
                        AdSettings adSettings = banner.getAdSettings();
                        adSettings.setPublisherId(publisherId);
                        adSettings.setAdspaceId(adSpaceId);
                        // The index is used as an ordinal into the SDK's AdDimension enum, so a
                        // value outside its range throws ArrayIndexOutOfBoundsException.
                        adSettings.setAdDimension(AdDimension.values()[adDimension]);
                        banner.getUserSettings().setCOPPA(setCOPPA);
                        banner.addAdListener(new UnityBridge(unityListener));
                        banner.setBannerStateListener(stateListener);
                        banner.setScalingEnabled(false);
                        // A load begins as soon as the view is built, before the base class
                        // receives it.
                        banner.asyncLoadNewBanner();
                        return banner;
                    }
                }
        );
        // The banner starts hidden once the base constructor has finished.
        setVisibility(false);
    }

    public void setKeywordList(final String keywordList) {
        banner.getUserSettings().setKeywordList(keywordList);
    }

    public void setSearchQuery(final String smaatoSearchQuery) {
        banner.getUserSettings().setSearchQuery(smaatoSearchQuery);
    }

    public void setLocationUpdateEnabled(final boolean locationUpdateEnabled) {
        banner.setLocationUpdateEnabled(locationUpdateEnabled);
    }

    public final void setAutoReloadFrequency(final int autoReloadFrequency) {
        banner.setAutoReloadFrequency(autoReloadFrequency);
    }

    public final void setAutoReloadEnabled(final boolean autoReloadEnabled) {
        banner.setAutoReloadEnabled(autoReloadEnabled);
    }

    /**
     * Maps the dimension index to a width and height in the same order as the switch cases, for
     * example 1 gives 300 by 250 and 2 gives 728 by 90.
     */
    static BannerMode.FixedSize getBannerMode(int adDimension) {
        int width, height;
        switch (adDimension) {
            case 0:
                width = 320;
                height = 50;
                break;
            case 1:
                width = 300;
                height = 250;
                break;
            case 2:
                width = 728;
                height = 90;
                break;
            case 3:
                width = 120;
                height = 50;
                break;
            // Any other index, negative ones included, falls back to 320 by 50, although the
            // AdDimension lookup in the factory still uses the raw index.
            default:
                width = 320;
                height = 50;
                break;
        }
        return new BannerMode.FixedSize(width, height);
    }

    /**
     * A reload asks the SDK view for a new banner, the same call the factory makes on creation.
     */
    @Override protected void loadRunsOnUiThread() {
        banner.asyncLoadNewBanner();
    }
}
