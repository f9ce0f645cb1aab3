/*
 * Drives one full-screen interstitial through the standard load, show and ready interface. The
 * constructor queues the view's creation and configuration on the UI thread, so backing stays null
 * until that runnable has run. load, show and destroy each post their own work to the UI thread
 * behind it. Events reach Unity through InterstitialAdListenerBridge.
 */
package com.dradero.inneractive.interstitial;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveActivityOrientationMode;
import com.inneractive.api.ads.sdk.InneractiveFullscreenVideoConfig;
import com.inneractive.api.ads.sdk.InneractiveInterstitialView;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InterstitialVideoSkipMode;
import com.dradero.tlplib.ads.IStandardInterstitial;

public class Interstitial implements IStandardInterstitial {
    InneractiveInterstitialView backing;
    final Activity activity;

    public Interstitial(
            final Activity activity, final String appId,
            final InneractiveUserConfig config, final String keywords,
            final IUnityAdListener listener, final boolean isPortrait,
            final int videoSkipMode
    ) {
        this.activity = activity;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                backing = new InneractiveInterstitialView(activity, appId);
                // A null config or null keywords leaves that SDK setting untouched instead of
                // clearing it.
                if(config != null) backing.setUserParams(config);
                if(keywords != null) backing.setKeywords(keywords);
                backing.setInterstitialAdListener(new InterstitialAdListenerBridge(listener));
                // Video config

                InneractiveFullscreenVideoConfig videoConfig = new InneractiveFullscreenVideoConfig();
                videoConfig.setSkipMode(parseModeFromInt(videoSkipMode));
                // The orientation is locked to the chosen axis but still follows the sensor, so it
                // can flip between the two ends of that axis.
                videoConfig.setActivityOrientationMode(isPortrait
                        ? InneractiveActivityOrientationMode.SENSOR_PORTRAIT
                        : InneractiveActivityOrientationMode.SENSOR_LANDSCAPE
                );
                backing.setVideoConfig(videoConfig);
            }
        });
    }

    /**
     * Maps Unity's integer onto the SDK skip mode, so 0 gives Default, 1 MinTime, 2 Immediately
     * and 3 Disabled. Any other value, such as 7 or -1, falls back to Default.
     */
    InterstitialVideoSkipMode parseModeFromInt(int skipModeInt) {
        InterstitialVideoSkipMode skipMode;
        switch (skipModeInt) {
            case 0:
                skipMode = InterstitialVideoSkipMode.Default;
                break;
            case 1:
                skipMode = InterstitialVideoSkipMode.MinTime;
                break;
            case 2:
                skipMode = InterstitialVideoSkipMode.Immediately;
                break;
            case 3:
                skipMode = InterstitialVideoSkipMode.Disabled;
                break;
            default:
                skipMode = InterstitialVideoSkipMode.Default;
                break;
        }
        return skipMode;
    }

    @Override public void load() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                backing.loadAd();
            }
        });
    }

    @Override public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                backing.showAd();
            }
        });
    }

    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                backing.destroy();
            }
        });
    }

    @Override public boolean isReady() {
        // The null check covers calls made before the constructor's UI-thread runnable has created
        // the view, and during that window it reports false.
        return this.backing != null && backing.isReady();
    }

}
