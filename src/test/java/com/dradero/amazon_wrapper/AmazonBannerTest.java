/*
 * Drives a banner through load, show, hide and destroy under Robolectric. It checks both the
 * listener calls, read from game.calls in order, and the state of the ad view the banner adds to
 * the activity's content.
 */
package com.dradero.amazon_wrapper;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.unity3d.player.GameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AmazonBannerTest {

    @Test public void adShowsOnlyWhenVisibleAndHidingFetchesTheNext() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListener game = new GameListener("amazon");
        AmazonBanner banner = new AmazonBanner(activity, true, game.as(IAdListener.class),
                new AdSize(320, 50), new AdTargetingOptions(), 5000);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner has already added its view as the content's first child when the constructor
        // returns, before any load.
        AdLayout view = (AdLayout) content.getChildAt(0);
        banner.load();
        // A second load while the first is still pending gives no extra callback: only one
        // onAdLoaded follows the idle.
        banner.load();
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoaded]", game.calls.toString());
        // Loading alone does not show the ad; adShown turns true only after setVisibility(true).
        assertFalse(view.adShown);

        banner.setVisibility(true);
        assertTrue(view.adShown);
        banner.setVisibility(false);
        assertEquals(View.GONE, view.getVisibility());
        // Hiding starts a fresh fetch, whose onAdLoaded arrives only once the main looper runs.
        ShadowLooper.idleMainLooper();
        assertEquals("[onAdLoaded, onAdLoaded]", game.calls.toString());

        banner.destroy();
        assertNull(view.getParent());
        // Destroy both detaches the view and clears adShown.
        assertFalse(view.adShown);
    }
}
