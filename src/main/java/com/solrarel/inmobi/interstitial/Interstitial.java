/*
 * Wraps an InMobi interstitial behind IStandardInterstitial and posts load and show to the
 * activity's UI thread, so callers may invoke them from any thread.
 */
package com.solrarel.inmobi.interstitial;

import android.app.Activity;

import com.inmobi.ads.InMobiInterstitial;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
    final Activity activity;
    final InMobiInterstitial backing;

    /**
     * Volatile because it is written on the UI thread but read by isReady on the caller's thread.
     * It becomes true after a posted load runs and false after a show.
     */
    volatile boolean canBeReady;

    public Interstitial(
        Activity activity, long placementId, InMobiInterstitial.InterstitialAdListener2 handler
    ) {
        this.activity = activity;
        backing = new InMobiInterstitial(activity, placementId, handler);
    }

    @Override public void load() {
        activity.runOnUiThread(
            new Runnable() {
                @Override public void run() {
                    backing.load();
                    canBeReady = true;
                }
            }
        );
    }

    @Override public boolean isReady() {
        return canBeReady && backing.isReady();
    }

    @Override public void show() {
        activity.runOnUiThread(
            new Runnable() {
                @Override public void run() {
                    backing.show();
                    canBeReady = false;
                }
            }
        );
    }
}
