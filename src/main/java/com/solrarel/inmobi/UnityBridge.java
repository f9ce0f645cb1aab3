/*
 * Static entry points for Unity: starting the InMobi SDK, setting logging and user targeting, and
 * building banner and interstitial wrappers on the current Unity activity. Integer arguments from
 * Unity are used as ordinals into the SDK's enums.
 */
package com.solrarel.inmobi;

import android.app.Activity;
import android.location.Location;

import com.inmobi.sdk.InMobiSdk;
import com.solrarel.inmobi.banner.Banner;
import com.solrarel.inmobi.interstitial.Interstitial;
import com.solrarel.inmobi.interstitial.InterstitialAdListenerBridge;
import com.unity3d.player.UnityPlayer;

public class UnityBridge {
    public static void init(final String accountId) {
        final Activity current = UnityPlayer.currentActivity;
        // SDK init and the location lookup are posted to the UI thread, so they may run after init
        // has returned.
        current.runOnUiThread(new Runnable() {
            @Override public void run() {
                InMobiSdk.init(current, accountId);

                Location lastKnown = Utils.getLastKnownLocation(current);
                // The location is set only when a last known fix exists; with none, the SDK is
                // given no location.
                if (lastKnown != null) InMobiSdk.setLocation(lastKnown);
            }
        });
    }

    public static String getVersion() {
        return InMobiSdk.getVersion();
    }

    public static void setLogLevel(int logLevel) {
        // logLevel is an ordinal of InMobiSdk.LogLevel, and an out-of-range value throws
        // ArrayIndexOutOfBoundsException; the age group and gender setters below work the same
        // way.
        InMobiSdk.setLogLevel(InMobiSdk.LogLevel.values()[logLevel]);
    }

    public static void setAgeGroup(final int ageGroup) {
        InMobiSdk.setAgeGroup(InMobiSdk.AgeGroup.values()[ageGroup]);
    }

    public static void setGender(final int gender) {
        InMobiSdk.setGender(InMobiSdk.Gender.values()[gender]);
    }

    /**
     * A refreshInterval of zero or less turns auto refresh off in the banner.
     */
    public static Banner createBanner(
            long placementId, boolean isTopBanner, int width, int height, int refreshInterval,
            IUnityAdListener listener
    ) {
        return new Banner(
                UnityPlayer.currentActivity, placementId, refreshInterval,
                isTopBanner, width, height, listener
        );
    }

    public static Interstitial createInterstitial(long placementId, IUnityAdListener listener) {
        // The interstitial gets the listener wrapped in an adapter that translates SDK callbacks
        // into Unity calls.
        return new Interstitial(
                UnityPlayer.currentActivity, placementId,
                new InterstitialAdListenerBridge(listener)
        );
    }
}
