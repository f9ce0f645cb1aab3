package com.dradero.mobfox;

import android.app.Activity;

import com.mobfox.sdk.bannerads.Banner;
import com.mobfox.sdk.bannerads.BannerListener;
import com.dradero.tlplib.ads.BannerBase;
import com.dradero.tlplib.ads.BannerMode;
import com.dradero.tlplib.fns.Fn1;

/**
 * Wraps a MobFox banner at a fixed size, set by in_w and in_h.
 */
public class TLPBanner extends BannerBase<Banner> {
	@Override protected String TAG() { return "Unity-MobFoxBanner"; }

	public TLPBanner(
            final Activity activity, final BannerListener listener, final String myHash,
            final int in_w, final int in_h, final boolean isTopBanner
    ) {
	    super(
	            activity, isTopBanner, new BannerMode.FixedSize(in_w, in_h), new Fn1<Banner>() {
                    @Override public Banner run() {
                        // The same in_w and in_h size both the SDK banner and the fixed banner
                        // mode, so the two agree.
                        Banner banner = new Banner(activity, in_w, in_h);
                        banner.setListener(listener);
                        banner.setInventoryHash(myHash);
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
