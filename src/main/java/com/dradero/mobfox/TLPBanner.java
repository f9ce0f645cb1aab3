package com.dradero.mobfox;

import android.app.Activity;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

/**
 * Wraps a MobFox banner at a fixed size, set by width and height.
 */
public class TLPBanner extends BannerBase<Banner> {
	@Override protected String TAG() { return "Unity-MobFoxBanner"; }

	public TLPBanner(
            final Activity activity, final BannerListener listener, final String inventoryHash,
            final int width, final int height, final boolean isTopBanner
    ) {
	    super(
	            activity, isTopBanner, new BannerMode.FixedSize(width, height), new Fn1<Banner>() {
                    @Override public Banner run() {
                        // The same width and height size both the SDK banner and the fixed banner
                        // mode, so the two agree.
                        Banner banner = new Banner(activity, width, height);
                        banner.setListener(listener);
                        banner.setInventoryHash(inventoryHash);
                        return banner;
                    }
                }
        );
	}

	/**
	 * Starts an ad request on the wrapped banner.
	 */
	@Override protected void loadRunsOnUiThread() {
		banner.load();
	}
}
