/*
 * Checks a banner that starts loading as soon as it is built. Its view starts hidden with the
 * chosen ad dimension, and success, failure and no-fill each reach the listener through their own
 * call. An integer dimension maps to a fixed size, and a banner built from another thread has its
 * view in place once the constructor returns. Results are posted, so each check follows an idle of
 * the main looper.
 */
package com.dradero.smaato.banner;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.ads.BannerMode;
import com.smaato.soma.AdDimension;
import com.smaato.soma.BannerView;
import com.smaato.soma.ErrorCode;
import com.smaato.soma.ReceivedBannerInterface;
import com.smaato.soma.bannerutilities.constant.BannerStatus;
import com.unity3d.player.GameListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {
    Activity activity;
    ViewGroup content;
    GameListener game = new GameListener("smaato");
    /**
     * A single listener per test instance is built from the game recorder, so every callback lands
     * in game.calls.
     */
    IUnitySmaatoListener listener = game.as(IUnitySmaatoListener.class);

    @Before public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        content = activity.findViewById(android.R.id.content);
    }

    @Test public void bannerStartsHiddenAndLoadsAtOnce() {
        Banner banner = new Banner(activity, 1100, 130, false, 1, true, null, listener);
        BannerView view = (BannerView) content.getChildAt(0);
        // The view is added GONE even though loading has already begun; it stays hidden until
        // setVisibility(true).
        assertEquals(View.GONE, view.getVisibility());
        // The ad dimension is picked by ordinal, so here it is AdDimension.values()[1].
        assertSame(AdDimension.values()[1], view.getAdSettings().adDimension);
        ShadowLooper.idleMainLooper();
        assertEquals("[onBannerReady]", game.calls.toString());

        banner.setVisibility(true);
        assertEquals(View.VISIBLE, view.getVisibility());
    }

    @Test public void failuresSendTheErrorNameAndNoFillItsOwnCall() throws Exception {
        // This banner's load fails, and the failure is reported by error name, as
        // onBannerLoadFailed[INVALID_SETTINGS].
        new Banner(activity, 1100, 0, true, 0, false, null, listener);
        ShadowLooper.idleMainLooper();
        // The bridge is driven directly with an ERROR status and NETWORK_NO_FILL. That code gets
        // its own onNoFill call rather than a load failure carrying the name.
        new UnityBridge(listener).onReceiveAd(null, new ReceivedBannerInterface() {
            @Override public BannerStatus getStatus() { return BannerStatus.ERROR; }
            @Override public ErrorCode getErrorCode() { return ErrorCode.NETWORK_NO_FILL; }
        });
        // The order shows the constructor's failure was delivered before the direct bridge call.
        assertEquals("[onBannerLoadFailed[INVALID_SETTINGS], onNoFill]", game.calls.toString());
    }

    @Test public void bannerModeGivesTheSizeOfEachDimensionAndFallsBackTo320x50() {
        // Dimension 2 gives a fixed size of 728 by 90.
        BannerMode.FixedSize leaderboard = Banner.getBannerMode(2);
        assertEquals(728, leaderboard.width);
        assertEquals(90, leaderboard.height);
        // Out-of-range values on either side fall back to 320 by 50.
        for (int dimension : new int[] {4, -1}) {
            assertEquals(320, Banner.getBannerMode(dimension).width);
            assertEquals(50, Banner.getBannerMode(dimension).height);
        }
    }

    @Test public void bannerBuiltOnUnityThreadIsThereWhenTheConstructorReturns() throws Exception {
        final Throwable[] error = new Throwable[1];
        // The banner is built off the main thread. Any throwable is kept in error[0], since JUnit
        // would not see a failure raised there.
        Thread unity = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    new Banner(activity, 1100, 130, true, 0, false, null, listener).setKeywordList("puzzle");
                } catch (Throwable t) {
                    error[0] = t;
                }
            }
        });
        unity.start();
        // Idling the main looper while the thread lives lets any work the constructor posts to it
        // run. join(10) bounds each wait between idles.
        while (unity.isAlive()) {
            ShadowLooper.idleMainLooper();
            unity.join(10);
        }
        assertNull(error[0]);
        // The keyword list set right after construction reached the view, so the view already
        // existed when the constructor returned.
        assertEquals("puzzle", ((BannerView) content.getChildAt(0)).getUserSettings().keywordList);
    }
}
