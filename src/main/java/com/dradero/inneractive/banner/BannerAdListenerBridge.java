/*
 * Forwards each SDK banner callback to the Unity-side listener and drops the ad view argument,
 * since Unity receives only event notifications.
 */
package com.dradero.inneractive.banner;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;

public class BannerAdListenerBridge implements InneractiveAdView.InneractiveBannerAdListener {
    final IUnityAdListener unity;

    public BannerAdListenerBridge(IUnityAdListener unity) {
        this.unity = unity;
    }

    @Override
    public void inneractiveBannerLoaded(InneractiveAdView inneractiveAdView) {
        unity.loaded();
    }

    @Override
    public void inneractiveBannerFailed(InneractiveAdView inneractiveAdView, InneractiveErrorCode inneractiveErrorCode) {
        // Only the enum's position in its declaration order crosses the bridge. The Unity side
        // must decode it against that same order, which matches the errorCode convention noted in
        // IBaseUnityAdListener.
        unity.failed(inneractiveErrorCode.ordinal());
    }

    @Override
    public void inneractiveBannerClicked(InneractiveAdView inneractiveAdView) {
        unity.clicked();
    }

    @Override
    public void inneractiveBannerExpanded(InneractiveAdView inneractiveAdView) {
        unity.expanded();
    }

    @Override
    public void inneractiveBannerCollapsed(InneractiveAdView inneractiveAdView) {
        unity.collapsed();
    }

    @Override
    public void inneractiveBannerResized(InneractiveAdView inneractiveAdView) {
        unity.resized();
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
        unity.adWillOpenExternalApp();
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
        unity.internalBrowserDismissed();
    }
}
