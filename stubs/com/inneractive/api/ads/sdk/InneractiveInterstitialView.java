// Stand-in for the Inneractive ad SDK's interstitial (ad services are not rebuilt): loads like the
// banner view; showAd reports the ad shown and uses it up.
package com.inneractive.api.ads.sdk;

import android.app.Activity;

public class InneractiveInterstitialView extends InneractiveAdView {
    public interface InneractiveInterstitialAdListener {
        void inneractiveInterstitialLoaded(InneractiveInterstitialView view);
        void inneractiveInterstitialFailed(InneractiveInterstitialView view, InneractiveErrorCode errorCode);
        void inneractiveInterstitialShown(InneractiveInterstitialView view);
        void inneractiveInterstitialClicked(InneractiveInterstitialView view);
        void inneractiveInterstitialDismissed(InneractiveInterstitialView view);
        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);
        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
        void inneractiveInterstitialVideoCompleted(InneractiveInterstitialView view);
    }

    public InneractiveFullscreenVideoConfig videoConfig;
    InneractiveInterstitialAdListener listener;
    boolean ready;

    public InneractiveInterstitialView(Activity activity, String appId) {
        super(activity, appId);
    }

    public void setInterstitialAdListener(InneractiveInterstitialAdListener listener) {
        this.listener = listener;
    }

    public void setVideoConfig(InneractiveFullscreenVideoConfig videoConfig) {
        this.videoConfig = videoConfig;
    }

    @Override void loaded() {
        if (listener == null) return;
        ready = true;
        listener.inneractiveInterstitialLoaded(this);
    }

    @Override void failed(InneractiveErrorCode errorCode) {
        if (listener != null) listener.inneractiveInterstitialFailed(this, errorCode);
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) return;
        ready = false;
        // Nothing is displayed and no dismissed or video-completed callback follows, unlike the
        // Inneractive SDK, which opens a full-screen ad.
        if (listener != null) listener.inneractiveInterstitialShown(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
