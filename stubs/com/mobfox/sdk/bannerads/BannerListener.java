// Stand-in for the MobFox ad SDK's banner listener, which the game implements: the outcome of each load.
package com.mobfox.sdk.bannerads;

import android.view.View;

public interface BannerListener {
    void onBannerLoaded(View banner);
    void onBannerError(View banner, String error);
}
