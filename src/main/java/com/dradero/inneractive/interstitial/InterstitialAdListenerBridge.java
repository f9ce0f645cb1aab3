/*
 * Forwards every SDK interstitial event to the Unity-side listener and discards the view
 * arguments. This covers the load result, show, click, dismissal, leaving the app, closing the
 * in-app browser and video completion.
 */
package com.dradero.inneractive.interstitial;

import com.inneractive.api.ads.sdk.InneractiveAdView;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;

public class InterstitialAdListenerBridge implements InneractiveInterstitialView.InneractiveInterstitialAdListener {
    public IUnityAdListener unity;

    public InterstitialAdListenerBridge(IUnityAdListener unity) {
        this.unity = unity;
    }

    @Override
    public void inneractiveInterstitialLoaded(InneractiveInterstitialView inneractiveInterstitialView) {
        unity.loaded();
    }

    @Override
    public void inneractiveInterstitialFailed(InneractiveInterstitialView inneractiveInterstitialView, InneractiveErrorCode inneractiveErrorCode) {
        // The error crosses the bridge as its enum ordinal, so the receiver must decode it against
        // the SDK's own declaration order.
        unity.failed(inneractiveErrorCode.ordinal());
    }

    @Override
    public void inneractiveInterstitialShown(InneractiveInterstitialView inneractiveInterstitialView) {
        unity.shown();
    }

    @Override
    public void inneractiveInterstitialClicked(InneractiveInterstitialView inneractiveInterstitialView) {
        unity.clicked();
    }

    @Override
    public void inneractiveInterstitialDismissed(InneractiveInterstitialView inneractiveInterstitialView) {
        unity.dismissed();
    }

    @Override
    public void inneractiveAdWillOpenExternalApp(InneractiveAdView inneractiveAdView) {
        unity.adWillOpenExternalApp();
    }

    @Override
    public void inneractiveInternalBrowserDismissed(InneractiveAdView inneractiveAdView) {
        unity.internalBrowserDismissed();
    }

    @Override
    public void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView inneractiveInterstitialView) {
        // This event fires only for video interstitials, so Unity must not count on receiving it
        // for other formats.
        unity.videoCompleted();
    }
}
