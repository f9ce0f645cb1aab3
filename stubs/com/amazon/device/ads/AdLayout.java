// Stand-in for the Amazon ad SDK's banner view (ad services are not rebuilt): loadAd answers the listener
// on the main thread, failing without an ad size; a loaded ad is shown at once, or after disableAutoShow
// only on showAd. adShown tells whether an ad is on the view.
package com.amazon.device.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdLayout extends View {
    final AdSize adSize;
    ExtendedAdListener listener;
    public int timeoutMillis;
    boolean autoShow = true, loading, adReady, destroyed;
    public boolean adShown;

    public AdLayout(Activity activity, AdSize adSize) {
        super(activity);
        this.adSize = adSize;
    }

    public void disableAutoShow() {
        autoShow = false;
    }

    public void setTimeout(int timeoutMillis) {
        // Stored only: loads here never time out, unlike the SDK's.
        this.timeoutMillis = timeoutMillis;
    }

    public void setListener(ExtendedAdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean loadAd(AdTargetingOptions options) {
        if (loading || destroyed) return false;
        loading = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                loading = false;
                if (destroyed) return;
                if (adSize == null) {
                    listener.onAdFailedToLoad(AdLayout.this, "no ad size");
                    return;
                }
                adReady = true;
                if (autoShow) showAd();
                listener.onAdLoaded(AdLayout.this);
            }
        });
        return true;
    }

    public boolean showAd() {
        if (!adReady || destroyed) return false;
        adReady = false;
        adShown = true;
        return true;
    }

    public void destroy() {
        destroyed = true;
        adShown = false;
    }
}
