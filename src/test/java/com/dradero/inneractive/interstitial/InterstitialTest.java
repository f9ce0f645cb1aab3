/*
 * Checks that an interstitial made through the bridge carries its video settings and becomes ready
 * only once its load completes on the main looper. It is no longer ready after being shown.
 * Integer skip modes map to the SDK's enum, with Default for anything out of range.
 */
package com.dradero.inneractive.interstitial;

import static com.inneractive.api.ads.sdk.InterstitialVideoSkipMode.*;
import static org.junit.Assert.*;

import android.app.Activity;

import com.dradero.inneractive.UnityBridge;
import com.inneractive.api.ads.sdk.InneractiveActivityOrientationMode;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {

    @Test public void interstitialLoadsShowsOnceAndCarriesTheVideoConfig() {
        UnityPlayer.currentActivity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListener game = new GameListener("interstitial");
        // With these arguments the backing video config ends up with skip mode Immediately and
        // SENSOR_LANDSCAPE orientation.
        Interstitial interstitial = UnityBridge.createInterstitial(
                "app-1", 0, -1, null, "puzzle", game.as(IUnityAdListener.class), false, 2);
        assertEquals(Immediately, interstitial.backing.videoConfig.skipMode);
        assertEquals(InneractiveActivityOrientationMode.SENSOR_LANDSCAPE,
                interstitial.backing.videoConfig.orientationMode);
        interstitial.load();
        // Load does not finish at once: readiness appears only after the posted result runs on the
        // main looper.
        assertFalse(interstitial.isReady());
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        // Showing uses up the loaded ad, so the interstitial must load again before it can be
        // shown a second time.
        assertFalse(interstitial.isReady());
        assertEquals("[loaded, shown]", game.calls.toString());
    }

    @Test public void skipModesMapZeroToThreeAndFallBackToDefault() {
        // The activity is built but not set up, and most arguments are null; parseModeFromInt
        // needs none of them.
        Interstitial interstitial = new Interstitial(
                Robolectric.buildActivity(Activity.class).get(), "app-1", null, null, null, true, 0);
        assertEquals(Default, interstitial.parseModeFromInt(0));
        assertEquals(MinTime, interstitial.parseModeFromInt(1));
        assertEquals(Immediately, interstitial.parseModeFromInt(2));
        assertEquals(Disabled, interstitial.parseModeFromInt(3));
        // Values outside 0 to 3, above or below, fall back to Default; for example, 4 and -1 both
        // give Default.
        assertEquals(Default, interstitial.parseModeFromInt(4));
        assertEquals(Default, interstitial.parseModeFromInt(-1));
    }
}
