/*
 * Checks that a banner adds its view to the activity with the requested height, then reports its
 * load to the listener with that same view.
 */
package com.dradero.mobfox;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.mobfox.sdk.bannerads.BannerListener;
import com.unity3d.player.GameListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TLPBannerTest {

    @Test public void bannerHasItsSizeAndLoads() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameListener game = new GameListener("mobfox");
        new TLPBanner(activity, game.as(BannerListener.class), "hash-1", 300, 250, false).load();
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        // Only the height is checked: 250 is the second of the two size arguments.
        assertEquals(250, view.getLayoutParams().height);
        ShadowLooper.idleMainLooper();
        // The listener receives the banner view itself, so the expected string embeds that view's
        // toString.
        assertEquals("[onBannerLoaded[" + view + "]]", game.calls.toString());
    }
}
