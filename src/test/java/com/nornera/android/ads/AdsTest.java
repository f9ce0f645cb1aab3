/*
 * Exercises the SDK's banners and interstitials as a Unity game would use them, with the adapter
 * listeners reporting to a recording GameListener. Before each test, start resets the SDK's static
 * state, starts the backend replacement with the app "ads-key" registered, and makes a fresh
 * activity the Unity player's current one. A test then calls init, loads an ad, and polls with
 * await until a creative appears or the game has heard enough calls. pageFinished and bridge play
 * the WebView engine by calling the SDK's WebViewClient directly. stop clears the backend address
 * property and stops the server.
 */
package com.nornera.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dradero.nornera_unity_adapter.AdViewListenerInterface;
import com.dradero.nornera_unity_adapter.BannerListener;
import com.dradero.nornera_unity_adapter.InterstitialListener;
import com.dradero.nornera_unity_adapter.InterstitialListenerInterface;
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.SdkState;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.core.views.AdWebView;
import com.nornera.android.models.LocationResult;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.UbeePath;
import com.nornera.android.private_.UbeeRequestBuilder;
import com.nornera.android.profile.ProfileInfo;
import com.nornera.backend.NorneRaServer;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

/**
 * The Unity game's banners and interstitials through the adapter listeners, against the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    NorneRaServer server;
    Activity activity;
    final GameListener game = new GameListener("game");

    @Before public void start() throws Exception {
        SdkState.reset(RuntimeEnvironment.getApplication());
        // The cached profile is cleared here on top of what SdkState.reset clears, so no profile
        // from an earlier test reaches the ad request.
        ReflectionHelpers.setStaticField(ProfileInfo.class, "cachedProfile", null);
        server = SdkState.startBackend();
        // The app is registered with the same string as id and key; init("") in the refusal test
        // does not match it.
        server.registerApp("ads-key", "ads-key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // banner() and the interstitial build their views from UnityPlayer.currentActivity, as the
        // game's code does, so it must point at this test's activity.
        UnityPlayer.currentActivity = activity;
    }

    @After public void stop() {
        SdkState.stopBackend(server);
    }

    /**
     * The options are returned so a test can change them after init, as the development-device
     * test does with setDevelopmentDevices.
     */
    NorneRaOptions init(String adsKey) {
        NorneRaOptions options = NorneRaOptions.newInstance(activity);
        options.setAdsKey(adsKey);
        NorneRa.init(activity, options);
        return options;
    }

    /** The game's part: a banner of the unit with the adapter's listener, under the screen's content. */
    AdView banner(String unit) {
        AdView banner = new AdView(UnityPlayer.currentActivity);
        banner.setAdViewListener(new BannerListener(game.as(AdViewListenerInterface.class)));
        banner.setAdUnitId(unit);
        // The banner gets a fixed height of 150 and is attached under the content view before
        // loading, so the MRAID test can see it move into and out of a full-screen container.
        activity.addContentView(banner, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 150));
        banner.loadAd(null);
        return banner;
    }

    /** Waits until the game has heard that many calls, or the ad view shows a creative. */
    AdWebView await(ViewGroup host, int calls) throws InterruptedException {
        // At most 250 rounds of 20 ms, so roughly five seconds, before the AssertionError that
        // lists what the game did hear. Each round first idles the main looper so posted callbacks
        // run.
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            // With a host, only a first child that is an AdWebView ends the wait and the call
            // count is ignored; with a null host, only the game's call count does. banner(...)
            // with 0 therefore waits for the creative alone.
            if (host != null && host.getChildCount() > 0 && host.getChildAt(0) instanceof AdWebView) {
                return (AdWebView) host.getChildAt(0);
            }
            if (host == null && game.calls.size() >= calls) {
                return null;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("nothing came: " + game.calls);
    }

    /** The WebView engine's part: the page has loaded. */
    static void pageFinished(AdWebView view) {
        // The shadow WebView renders nothing, so the page-finished event is handed straight to the
        // client the SDK installed; listener calls that wait for the page only happen after this.
        shadowOf(view).getWebViewClient().onPageFinished(view, "about:blank");
    }

    static void bridge(AdWebView view, String command) throws Exception {
        // The MRAID request URL is built the same way the creative's script would navigate to it,
        // and the override hook receives it. Idling afterwards runs the view changes the command
        // posts.
        shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
                UbeeRequestBuilder.request(UbeePath.MRAID, Collections.<String, Object>singletonMap("command", command)));
        ShadowLooper.idleMainLooper();
    }

    @Test public void bannerShowsItsCreativeAndTheGameHearsReadyAndTheClickThatLeaves() throws Exception {
        init("ads-key");
        AdWebView creative = await(banner("banner-1"), 0);
        // The first recorded "ads" request carries the unit id in its query string.
        assertEquals("banner-1", server.getRecords("ads").get(0).query.get("unit"));
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains("Ad: 20% off today (display_banner_small)"));

        pageFinished(creative);
        // Exactly one call so far: the banner reports ready only after the page has finished, not
        // when the creative arrives.
        assertEquals(1, game.calls.size());
        assertTrue(game.calls.get(0), game.calls.get(0).startsWith("onAdViewReady[com.nornera.android.ads.AdView"));

        // A navigation to an outside address leaves the app as an ACTION_VIEW intent, and the game
        // hears onAdLeftApplication as its second call.
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative, "https://shop.example.com/offer");
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.com/offer", opened.getDataString());
        assertTrue(game.calls.get(1).startsWith("onAdLeftApplication"));
    }

    @Test public void interstitialIsReadyThenOpensInAdActivityAndCloses() throws Exception {
        init("ads-key");
        InterstitialAd interstitial = new InterstitialAd(UnityPlayer.currentActivity);
        interstitial.setListener(new InterstitialListener(game.as(InterstitialListenerInterface.class)));
        interstitial.setAdUnitId("inters-1");
        interstitial.loadAd(null);
        // Waits for the first listener call alone, which must be onAdReady, before the request
        // body is checked.
        await(null, 1);
        assertTrue(game.calls.get(0).startsWith("onAdReady"));
        JSONObject sent = new JSONObject(server.getRecords("ads").get(0).bodyText());
        assertTrue(sent.getBoolean("inters"));
        assertEquals("display_fullscreen", sent.getString("type"));
        assertTrue(sent.getInt("unit_width") > 0 && sent.getInt("unit_height") > 0);

        interstitial.show();
        // Robolectric records started activities without launching them, so the AdActivity is
        // built from the intent the interstitial started.
        ActivityController<AdActivity> shown = Robolectric.buildActivity(AdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        // Within the content view's first child, the test takes child 0 as the creative and child
        // 1 as the control whose click finishes the activity.
        ViewGroup layout = (ViewGroup) ((ViewGroup) shown.get().findViewById(android.R.id.content)).getChildAt(0);
        pageFinished((AdWebView) layout.getChildAt(0));
        layout.getChildAt(1).performClick();
        assertTrue(shown.get().isFinishing());
        // The full teardown is needed before the count check: only then does the game hold three
        // calls, ready, opened and closed.
        shown.pause().stop().destroy();
        assertEquals(3, game.calls.size());
        assertTrue(game.calls.get(1).startsWith("onAdOpened") && game.calls.get(2).startsWith("onAdClosed"));
    }

    @Test public void anMraidBannerExpandsAndClosesThroughTheBridge() throws Exception {
        init("ads-key");
        AdView banner = banner("mraid-banner-1");
        AdWebView creative = await(banner, 0);
        assertEquals("file:///android_asset/nornera/", shadowOf(creative).getLastLoadDataWithBaseURL().baseUrl);
        pageFinished(creative);
        assertTrue(shadowOf(creative).getLastEvaluatedJavascript().contains("\"state\":\"default\""));

        // expand moves the creative into a container that hangs from the content view with full
        // height and reports state "expanded" to the page.
        bridge(creative, "expand");
        ViewGroup container = (ViewGroup) creative.getParent();
        assertSame(activity.findViewById(android.R.id.content), container.getParent());
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, container.getLayoutParams().height);
        assertTrue(shadowOf(creative).getLastEvaluatedJavascript().contains("\"state\":\"expanded\""));

        // The first close returns the creative to the banner in state "default"; a second close
        // from the default state hides the whole banner with View.GONE.
        bridge(creative, "close");
        assertSame(banner, creative.getParent());
        assertTrue(shadowOf(creative).getLastEvaluatedJavascript().contains("\"state\":\"default\""));
        bridge(creative, "close");
        assertEquals(View.GONE, banner.getVisibility());
    }

    @Test public void adsAreRefusedWithoutRegistrationWithoutAdActivityAndForAnUnknownUnit() throws Exception {
        // An empty ads key gives code 1 INVALID_REQUEST with the register message.
        init("");
        banner("banner-1");
        await(null, 1);
        assertTrue(game.calls.get(0), game.calls.get(0).contains("code=1 INVALID_REQUEST, message=You must register"));

        // With AdActivity gone from the package, the banner is refused before any request, which
        // the empty "ads" records confirm.
        shadowOf(activity.getPackageManager()).removeActivity(new ComponentName(activity, AdActivity.class));
        init("ads-key");
        banner("banner-1");
        await(null, 2);
        assertTrue(game.calls.get(1), game.calls.get(1).contains("INVALID_REQUEST, message=Ads are not available"));
        assertTrue(server.getRecords("ads").isEmpty());

        // Every feature is made active and uninitialized again, so the third banner is judged from
        // a fresh feature state; the unknown unit then yields code 3 NO_FILL.
        SdkState.resetFeatures();
        banner("no-such-unit");
        await(null, 3);
        assertTrue(game.calls.get(2), game.calls.get(2).contains("code=3 NO_FILL"));
    }

    @Test public void theRequestCarriesDevForADevelopmentDeviceAndTheLastLocation() throws Exception {
        // The device id "dev-phone" is also listed as a development device, so the request carries
        // dev=true and the backend answers with its "Test ad" creative.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev-phone");
        init("ads-key").setDevelopmentDevices("dev-phone");
        Location fix = new Location("gps");
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        LocationResult result = new LocationResult();
        result.setLocation(fix);
        // The cached fix is what the ad request sends: lat 52.52 and lng 13.40, compared to within
        // 1e-9.
        LocationCache.updateResult(activity, result);

        AdWebView creative = await(banner("banner-1"), 0);
        JSONObject sent = new JSONObject(server.getRecords("ads").get(0).bodyText());
        assertTrue(sent.getBoolean("dev"));
        assertEquals(52.52, sent.getDouble("lat"), 1e-9);
        assertEquals(13.40, sent.getDouble("lng"), 1e-9);
        assertTrue(shadowOf(creative).getLastLoadDataWithBaseURL().data.contains("Test ad"));
    }
}
