// Stand-in for the MobFox ad SDK's banner view (ad services are not rebuilt): load answers the listener on
// the main thread, failing for an empty inventory hash.
package com.mobfox.sdk.bannerads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class Banner extends View {
    BannerListener listener;
    String inventoryHash;

    /** w and h are the ad size in dp; the view is laid out by its parent. */
    public Banner(Activity activity, int w, int h) {
        super(activity);
    }

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }

    public void setInventoryHash(String inventoryHash) {
        this.inventoryHash = inventoryHash;
    }

    /**
     * Loads any non-empty hash; the real SDK fetches, and may fail.
     */
    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                if (inventoryHash == null || inventoryHash.isEmpty()) {
                    listener.onBannerError(Banner.this, "empty inventory hash");
                } else {
                    listener.onBannerLoaded(Banner.this);
                }
            }
        });
    }
}
