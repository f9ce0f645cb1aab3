/*
 * Drives UnityBridge the way the game would under Robolectric. setUp makes a started Activity the
 * current Unity activity, clears InMobiSdk's recorded location, and gives the gps and network
 * providers a last known fix each. Each test then checks either what the bridge handed to
 * InMobiSdk or which callbacks a GameListener proxy recorded. The main looper is idled before
 * callbacks are checked.
 */
package com.solrarel.inmobi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.sdk.InMobiSdk;
import com.solrarel.inmobi.interstitial.Interstitial;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class UnityBridgeTest {
    Activity activity;
    GameListener game = new GameListener("inmobi");

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        InMobiSdk.location = null;
        ShadowLocationManager locations = shadowOf((LocationManager) activity.getSystemService("location"));
        locations.setProviderEnabled("network", true);
        String[] providers = {"gps", "network"};
        for (int i = 0; i < providers.length; i++) {
            Location fix = new Location(providers[i]);
            // Fix times come out as 1000 ms for gps (i = 0) and 2000 ms for network (i = 1), so
            // network holds the newest fix.
            fix.setTime(1000 * (i + 1));
            locations.setLastKnownLocation(providers[i], fix);
        }
    }

    @Test public void initPassesTheNewestKnownLocationAndAgeGroupMapsByIndex() {
        // Coarse location is granted only in this test; the next test runs without it and expects
        // no location at all.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        UnityBridge.init("account-1");
        assertEquals("account-1", InMobiSdk.accountId);
        assertEquals("network", InMobiSdk.location.getProvider());
        UnityBridge.setAgeGroup(1);
        // Index 1 is checked against the enum's own values() order rather than a named constant.
        assertSame(InMobiSdk.AgeGroup.values()[1], InMobiSdk.ageGroup);
    }

    @Test public void initWithoutLocationPermissionLeavesTheLocationUnset() {
        UnityBridge.init("account-1");
        assertNull(InMobiSdk.location);
    }

    @Test public void bannerSitsAtTheTopWithItsSizeInDp() {
        UnityBridge.createBanner(7L, true, 320, 50, 0, game.as(IUnityAdListener.class)).load();
        ViewGroup content = activity.findViewById(android.R.id.content);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) content.getChildAt(0).getLayoutParams();
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params.gravity);
        // Under the xhdpi qualifier one dp is two pixels, so the requested 320 by 50 becomes 640
        // by 100.
        assertEquals(640, params.width);
        assertEquals(100, params.height);
        // The load callback is expected only after queued main-thread work has run, so the looper
        // is idled before the calls are read.
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoadSucceeded]", game.calls.toString());
    }

    @Test public void interstitialIsReadyAfterLoadUntilShown() {
        Interstitial interstitial = UnityBridge.createInterstitial(9L, game.as(IUnityAdListener.class));
        interstitial.load();
        ShadowLooper.idleMainLooper();
        assertTrue(interstitial.isReady());
        interstitial.show();
        // Showing spends the loaded ad, and the recorded calls must show will-display before
        // displayed.
        assertFalse(interstitial.isReady());
        assertEquals("[onAdLoadSucceeded, onAdWillDisplay, onAdDisplayed]", game.calls.toString());
    }

    @Test public void interstitialWithoutPlacementFailsWithStatusOrdinalAndMessage() {
        UnityBridge.createInterstitial(0L, game.as(IUnityAdListener.class)).load();
        ShadowLooper.idleMainLooper();
        // The failure must carry the status code's ordinal rather than its name, then a message
        // naming placement id 0.
        assertEquals("[onAdLoadFailed[" + InMobiAdRequestStatus.StatusCode.REQUEST_INVALID.ordinal()
                + ", invalid placement id 0]]", game.calls.toString());
    }
}
