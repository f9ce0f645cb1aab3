/*
 * Static entry points that Unity calls, each bound to the current Unity activity. init posts SDK
 * initialization to the UI thread, and the log level and video test mode go to the SDK's global
 * settings. The two factories build a Banner or an Interstitial, and both share the user targeting
 * built by createConfig.
 */
package com.dradero.inneractive;

import android.app.Activity;

import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.inneractive.api.ads.sdk.InneractiveVideoConfig;
import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.dradero.inneractive.interstitial.Interstitial;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    public static void init() {
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable() {
            @Override public void run() {
                InneractiveAdManager.initialize(activity);
            }
        });
    }

    public static void setLogLevel(int level) {
        InneractiveAdManager.setLogLevel(level);
    }

    public static void setVideoTestMode(boolean enableTestMode) {
        InneractiveVideoConfig config = new InneractiveVideoConfig();
        if(enableTestMode) {
            // The config returned by useTestAd is kept in place of the old one.
            config = config.useTestAd();
        }
        InneractiveAdManager.setVideoParams(config);
    }

    public static Banner createBanner(
            String appId, boolean isTopBanner, IUnityAdListener listener, int autoReloadInterval,
            int age, int gender, String zip, String keywords
    ) {
        return new Banner(
                UnityPlayer.currentActivity, isTopBanner, appId,
                createConfig(age, gender, zip), autoReloadInterval, listener, keywords
        );
    }

    public static Interstitial createInterstitial(
            String appId,
            int age, int gender, String zip, String keywords,
            com.dradero.inneractive.interstitial.IUnityAdListener listener,
            boolean isPortrait,
            int videoSkipMode
    ) {
        return new Interstitial(
                UnityPlayer.currentActivity, appId, createConfig(age, gender, zip),
                keywords, listener, isPortrait, videoSkipMode
        );
    }

    /**
     * Each field is set only when its sentinel allows. Age must be above zero, gender must not be
     * -1 and zip must not be null. With age 0, gender -1 and a null zip, the config comes back
     * empty.
     */
    static InneractiveUserConfig createConfig(int age, int gender, String zip) {
        InneractiveUserConfig config = new InneractiveUserConfig();
        if (age > 0) {
            config = config.setAge(age);
        }
        if (gender != -1) {
            // gender is an index into the Gender enum's declaration order, for example 1 picks
            // values()[1]. Any other value besides -1 must therefore lie within that array's
            // range.
            config = config.setGender(InneractiveUserConfig.Gender.values()[gender]);
        }
        if (zip != null) {
            config = config.setZipCode(zip);
        }

        return config;
    }
}
