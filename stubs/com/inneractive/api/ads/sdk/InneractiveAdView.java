// Stand-in for the Inneractive ad SDK's banner view (ad services are not rebuilt): loadAd answers the
// listener on the main thread, with INVALID_INPUT for an empty app id; settings stay in public fields.
package com.inneractive.api.ads.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class InneractiveAdView extends View {
    public interface InneractiveBannerAdListener {
        void inneractiveBannerLoaded(InneractiveAdView adView);
        void inneractiveBannerFailed(InneractiveAdView adView, InneractiveErrorCode errorCode);
        void inneractiveBannerClicked(InneractiveAdView adView);
        void inneractiveBannerExpanded(InneractiveAdView adView);
        void inneractiveBannerCollapsed(InneractiveAdView adView);
        void inneractiveBannerResized(InneractiveAdView adView);
        void inneractiveAdWillOpenExternalApp(InneractiveAdView adView);
        void inneractiveInternalBrowserDismissed(InneractiveAdView adView);
    }

    public final String appId;
    public InneractiveUserConfig userParams;
    public String keywords;
    public int autoReloadInterval;
    InneractiveBannerAdListener bannerListener;

    public InneractiveAdView(Context context, String appId) {
        super(context);
        this.appId = appId;
    }

    public void setUserParams(InneractiveUserConfig userParams) {
        this.userParams = userParams;
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    /**
     * This stub only stores the interval and never reloads, unlike the Inneractive SDK.
     */
    public void setAutoReloadInterval(int seconds) {
        autoReloadInterval = seconds;
    }

    public void setBannerAdListener(InneractiveBannerAdListener listener) {
        bannerListener = listener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                // Any non-empty app id loads at once with no ad fetched or drawn, unlike the
                // Inneractive SDK.
                if (appId == null || appId.isEmpty()) {
                    failed(InneractiveErrorCode.INVALID_INPUT);
                } else {
                    loaded();
                }
            }
        });
    }

    void loaded() {
        if (bannerListener != null) bannerListener.inneractiveBannerLoaded(this);
    }

    void failed(InneractiveErrorCode errorCode) {
        if (bannerListener != null) bannerListener.inneractiveBannerFailed(this, errorCode);
    }
}
