/*
 * Checks the static bridge the game calls: SDK init and the video test switch, banner creation,
 * placement and lifecycle, load failures and the user config it builds. Each test first builds an
 * activity and sets it as UnityPlayer.currentActivity, which init is shown to hand to the SDK and
 * into whose content the banner view goes. Banner results reach the listener only after the main
 * looper idles.
 */
package com.dradero.inneractive;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.inneractive.banner.Banner;
import com.dradero.inneractive.banner.IUnityAdListener;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.inneractive.api.ads.sdk.InneractiveErrorCode;
import com.inneractive.api.ads.sdk.InneractiveUserConfig;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class UnityBridgeTest {
    Activity activity;
    /**
     * JUnit makes a new instance for each test, so recorded calls never carry over from one test
     * to the next.
     */
    GameListener game = new GameListener("banner");

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This must be set before any bridge call, because the bridge takes the current activity
        // from here rather than as an argument.
        UnityPlayer.currentActivity = activity;
    }

    @Test public void setUpInitsTheSdkAndSwitchesTestVideoAds() {
        UnityBridge.init();
        UnityBridge.setVideoTestMode(true);
        assertSame(activity, InneractiveAdManager.initializedWith);
        assertTrue(InneractiveAdManager.videoParams.testAd);
        // Switching back off shows that the flag follows each call rather than sticking once it
        // has been set.
        UnityBridge.setVideoTestMode(false);
        assertFalse(InneractiveAdManager.videoParams.testAd);
    }

    @Test public void bannerSitsAtTheBottomLoadsHidesAndGoes() {
        Banner banner = UnityBridge.createBanner(
                "app-1", false, game.as(IUnityAdListener.class), 30, 25, 1, "10001", "puzzle");
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        // The banner view is placed bottom-centre, and its width wraps its content instead of
        // filling the screen.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params.gravity);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        banner.load();
        ShadowLooper.idleMainLooper();
        assertEquals("[loaded]", game.calls.toString());

        // Hiding sets the view GONE but keeps it attached; only destroy removes it from the
        // content.
        banner.setVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        banner.destroy();
        assertNull(view.getParent());
    }

    @Test public void bannerWithEmptyAppIdFailsWithTheErrorOrdinal() {
        // An empty app id makes load fail. The listener gets the position of INVALID_INPUT within
        // InneractiveErrorCode as an int, not the enum value itself.
        UnityBridge.createBanner("", true, game.as(IUnityAdListener.class), 0, 0, -1, null, null).load();
        ShadowLooper.idleMainLooper();
        assertEquals("[failed[" + InneractiveErrorCode.INVALID_INPUT.ordinal() + "]]", game.calls.toString());
    }

    @Test public void createConfigLeavesUnsetFieldsAlone() {
        // Age 0, gender -1 and a null zip count as unset, so the config keeps its defaults of 0
        // and null.
        InneractiveUserConfig unset = UnityBridge.createConfig(0, -1, null);
        assertEquals(0, unset.age);
        assertNull(unset.gender);
        assertNull(unset.zipCode);
        // An empty zip still counts as set. Gender 1 is taken by ordinal, giving
        // Gender.values()[1].
        InneractiveUserConfig set = UnityBridge.createConfig(30, 1, "");
        assertEquals(30, set.age);
        assertSame(InneractiveUserConfig.Gender.values()[1], set.gender);
        assertEquals("", set.zipCode);
    }
}
