/*
 * Drives several ad plug-ins inside a Robolectric activity, the way a Unity game would. run()
 * grants coarse location and a GPS fix, then passes three batches of plug-in calls to
 * onUnityThread, and after each batch showBanners prints the views in the activity's content
 * frame. Between batches it reads static state the plug-ins left in SDK classes, then prints
 * crash-report message types and a promo toast. Last, norneRaAds runs NorneRa's banner and
 * interstitial against a local NorneRaServer, feeding page loads and taps by hand through bridge
 * and awaitChild. The fields carry ad objects from one batch to the next, so the batches must run
 * in this order.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.amazon.device.ads.AdLayout;
import com.amazon.device.ads.AdSize;
import com.amazon.device.ads.AdTargetingOptions;
import com.dradero.amazon_wrapper.AmazonBanner;
import com.dradero.amazon_wrapper.IAdListener;
import com.dradero.inneractive.UnityBridge;
import com.dradero.inneractive.interstitial.Interstitial;
import com.dradero.mobfox.TLPBanner;
import com.dradero.smaato.IUnitySmaatoListener;
import com.dradero.tlplib.crash_reporting.UnityAssert;
import com.dradero.tlplib.crash_reporting.UnityError;
import com.dradero.tlplib.crash_reporting.UnityException;
import com.dradero.tlplib.crash_reporting.UnityLog;
import com.dradero.tlplib.crash_reporting.UnityUnknown;
import com.dradero.tlplib.crash_reporting.UnityWarning;
import com.inmobi.sdk.InMobiSdk;
import com.inneractive.api.ads.sdk.InneractiveAdManager;
import com.mobfox.sdk.bannerads.BannerListener;
import com.dradero.nornera_unity_adapter.AdViewListenerInterface;
import com.dradero.nornera_unity_adapter.InterstitialListener;
import com.dradero.nornera_unity_adapter.InterstitialListenerInterface;
import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.ads.AdActivity;
import com.nornera.android.ads.AdView;
import com.nornera.android.ads.interstitial.InterstitialAd;
import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.core.views.AdWebView;
import com.nornera.android.private_.UbeePath;
import com.nornera.android.private_.UbeeRequestBuilder;
import com.nornera.backend.NorneRaServer;
import com.smaato.soma.BannerStateListener;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.content.pm.PackageManager;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import promo.xiaoge.PromoToast;

/**
 * Plays the Unity game: calls each ad plug-in from the game's own thread, with listeners that print
 * what they receive, and shows where the banners sit.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsExample {
    /**
     * The one activity of the run, built first in run() and used by showBanners and norneRaAds.
     */
    Activity activity;
    /**
     * These ad objects are fields rather than locals because each is assigned inside an anonymous
     * Runnable and used again in a later one.
     */
    AdView norneRaBanner;
    InterstitialAd norneRaInterstitial;
    Interstitial inneractiveInterstitial;
    com.solrarel.inmobi.interstitial.Interstitial inMobiInterstitial;
    com.dradero.smaato.banner.Banner smaato;
    AmazonBanner amazon;

    @Test public void run() throws Exception {
        // setup() takes the activity through create, start and resume, so its content frame exists
        // before any banner is added.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Plug-ins that reach the game's activity through UnityPlayer.currentActivity get this
        // instance.
        UnityPlayer.currentActivity = activity;
        // Coarse location is granted and the GPS provider gets a last known fix, so plug-ins that
        // check the permission and read the last location find both.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        // "location" is the value of Context.LOCATION_SERVICE.
        shadowOf((LocationManager) activity.getSystemService("location"))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // First batch: each plug-in is initialised and its ads are created and loaded; objects
        // needed later are stored in the fields.
        onUnityThread("Set-up, banners and interstitials load", new Runnable() {
            @Override public void run() {
                UnityBridge.init();
                UnityBridge.setLogLevel(2);
                UnityBridge.setVideoTestMode(true);
                // One listener serves both banners below, so their callbacks print under the same
                // tag.
                com.dradero.inneractive.banner.IUnityAdListener banner = new GameListener("Inneractive banner")
                        .as(com.dradero.inneractive.banner.IUnityAdListener.class);
                UnityBridge.createBanner("inneractive-app", true, banner, 60, 30, 1, "10115", "puzzle").load();
                // A second banner with an empty app id and null optional strings; its callbacks go
                // to the same listener.
                UnityBridge.createBanner("", true, banner, 60, 0, -1, null, null).load();
                inneractiveInterstitial = UnityBridge.createInterstitial("inneractive-app", 30, -1, null, null,
                        new GameListener("Inneractive interstitial")
                                .as(com.dradero.inneractive.interstitial.IUnityAdListener.class), true, 1);
                inneractiveInterstitial.load();

                com.solrarel.inmobi.UnityBridge.init("inmobi-account");
                System.out.println("InMobi version " + com.solrarel.inmobi.UnityBridge.getVersion());
                com.solrarel.inmobi.UnityBridge.setLogLevel(2);
                com.solrarel.inmobi.UnityBridge.setAgeGroup(1);
                com.solrarel.inmobi.UnityBridge.setGender(0);
                com.solrarel.inmobi.IUnityAdListener inMobi =
                        new GameListener("InMobi").as(com.solrarel.inmobi.IUnityAdListener.class);
                com.solrarel.inmobi.UnityBridge.createBanner(1234L, false, 320, 50, 30, inMobi).load();
                inMobiInterstitial = com.solrarel.inmobi.UnityBridge.createInterstitial(5678L, inMobi);
                inMobiInterstitial.load();

                smaato = new com.dradero.smaato.banner.Banner(activity, 1100, 130, true, 0, false,
                        new GameListener("Smaato state").as(BannerStateListener.class),
                        new GameListener("Smaato").as(IUnitySmaatoListener.class));
                smaato.setKeywordList("puzzle,casual");
                new TLPBanner(activity, new GameListener("MobFox").as(BannerListener.class), "mobfox-hash",
                        300, 250, false).load();
                amazon = new AmazonBanner(activity, false, new GameListener("Amazon").as(IAdListener.class),
                        new AdSize(320, 50), new AdTargetingOptions(), 10000);
                amazon.load();
            }
        });
        // These static fields are read on the test thread after onUnityThread has joined the Unity
        // thread, so the plug-ins' writes are visible here. initializedWith is compared by
        // identity, giving true only if init used this very activity.
        System.out.println("Inneractive initialised: " + (InneractiveAdManager.initializedWith == activity)
                + ", test video ads " + InneractiveAdManager.videoParams.testAd);
        System.out.println("InMobi account " + InMobiSdk.accountId + ", location " + InMobiSdk.location.getLatitude()
                + "," + InMobiSdk.location.getLongitude() + ", " + InMobiSdk.ageGroup);
        // First snapshot: the banners added during the first batch, before any visibility change.
        showBanners();

        onUnityThread("Interstitials shown, Smaato and Amazon banners made visible", new Runnable() {
            @Override public void run() {
                // isReady is printed before show, so the output tells whether the loads from the
                // first batch finished while the looper was idled.
                System.out.println("ready: Inneractive " + inneractiveInterstitial.isReady()
                        + ", InMobi " + inMobiInterstitial.isReady());
                inneractiveInterstitial.show();
                // destroy follows show directly, and inneractiveInterstitial is not used after
                // this batch.
                inneractiveInterstitial.destroy();
                inMobiInterstitial.show();
                smaato.setVisibility(true);
                amazon.setVisibility(true);
            }
        });
        // Second snapshot: the same views, now with smaato and amazon set visible.
        showBanners();

        // Third batch: amazon is hidden and smaato destroyed, so the next snapshot shows the
        // effect on their views.
        onUnityThread("Amazon hidden (fetches the next ad), Smaato destroyed", new Runnable() {
            @Override public void run() {
                amazon.setVisibility(false);
                smaato.destroy();
            }
        });
        showBanners();

        System.out.println("== Crash-report messages");
        // Each Unity* type is assignable to Exception, so one array holds all six, and the loop
        // prints each class's simple name with its message.
        Exception[] messages = {
                new UnityLog("level loaded"), new UnityWarning("slow frame"), new UnityError("missing asset"),
                new UnityAssert("score >= 0"), new UnityException("NullReferenceException"), new UnityUnknown("?")
        };
        for (Exception message : messages) {
            System.out.println(message.getClass().getSimpleName() + ": " + message.getMessage());
        }
        // PromoToast.xiaoge receives the activity; ShadowToast then reports how many toasts this
        // test showed and the text of the last one.
        PromoToast.xiaoge(activity);
        System.out.println("== Promo toast shown " + ShadowToast.shownToastCount() + " times: "
                + ShadowToast.getTextOfLatestToast());
        // Runs last because it grants the manifest's permissions and sets a system property that
        // it clears only at its own end.
        norneRaAds();
    }

    /**
     * NorneRa's banner (an MRAID unit) and interstitial with the adapter's listeners, against the backend
     * replacement; this example also plays the WebView engine (pages finish loading) and the user (taps).
     */
    void norneRaAds() throws Exception {
        // The local server must know the key that NorneRa.init sends below; registerApp is given
        // the same string twice.
        NorneRaServer server = new NorneRaServer();
        server.registerApp("ads-key", "ads-key");
        // Points DefaultCommunication at the local server before NorneRa.init runs; it is cleared
        // at the end so later code in this JVM does not target the stopped server.
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
        // Android grants an app the permissions its manifest asks for when it is installed.
        shadowOf(activity.getApplication()).grantPermissions(activity.getPackageManager()
                .getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Final locals, so the anonymous Runnables can use them.
        final GameListener banner = new GameListener("NorneRa banner");
        final GameListener interstitial = new GameListener("NorneRa interstitial");
        onUnityThread("NorneRa: init, a banner and an interstitial load", new Runnable() {
            @Override public void run() {
                NorneRaOptions options = NorneRaOptions.newInstance(activity);
                options.setAdsKey("ads-key");
                NorneRa.init(activity, options);
                // The banner view is built and attached on the UI thread. onUnityThread idles the
                // main looper while the Unity thread runs, and that is what lets this posted
                // Runnable execute.
                activity.runOnUiThread(new Runnable() {
                    @Override public void run() {
                        norneRaBanner = new AdView(activity);
                        norneRaBanner.setAdViewListener(new com.dradero.nornera_unity_adapter.BannerListener(
                                banner.as(AdViewListenerInterface.class)));
                        norneRaBanner.setAdUnitId("mraid-banner-1");
                        // Added to the activity's content frame at the bottom, full width and 100
                        // px high, so showBanners lists it next to the other banners.
                        activity.addContentView(norneRaBanner,
                                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100, Gravity.BOTTOM));
                        norneRaBanner.loadAd(null);
                    }
                });
                // Unlike the banner, the interstitial is created and loaded directly on the Unity
                // thread.
                norneRaInterstitial = new InterstitialAd(activity);
                norneRaInterstitial.setListener(new InterstitialListener(interstitial.as(InterstitialListenerInterface.class)));
                norneRaInterstitial.setAdUnitId("inters-1");
                norneRaInterstitial.loadAd(null);
            }
        });
        // Waits for two "ads" records, matching the two loadAd calls, with 5000 as the limit. Each
        // body is cut to its first 80 characters, so a shorter body makes substring throw
        // StringIndexOutOfBoundsException.
        for (NorneRaServer.Record record : server.await("ads", 2, 5000)) {
            System.out.println("server: " + record + " " + record.bodyText().substring(0, 80) + "...");
        }
        // The creative is attached to norneRaBanner asynchronously. awaitChild returns the
        // banner's first child, which must be an AdWebView for the cast to hold.
        AdWebView creative = (AdWebView) awaitChild(norneRaBanner);
        System.out.println("-- the WebView engine loads the banner's creative");
        // Robolectric's WebView loads nothing, so the example calls the SDK's
        // WebViewClient.onPageFinished itself to report the page as ready.
        shadowOf(creative).getWebViewClient().onPageFinished(creative, "about:blank");
        System.out.println("-- the banner's ad expands through the MRAID bridge, then closes");
        bridge(creative, "expand");
        // This snapshot is taken while the ad is expanded, so the output shows where the expanded
        // creative sits among the content views.
        showBanners();
        bridge(creative, "close");
        // Prints true when close has put the creative back into the banner view.
        System.out.println("   back in the banner: " + (creative.getParent() == norneRaBanner));

        onUnityThread("NorneRa: the interstitial is shown", new Runnable() {
            @Override public void run() {
                norneRaInterstitial.show();
            }
        });
        // Under Robolectric, show() only records a started-activity intent. The example takes that
        // intent and builds AdActivity from it with setup(), so the interstitial's screen actually
        // runs.
        ActivityController<AdActivity> adActivity = Robolectric.buildActivity(AdActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        ViewGroup layout = (ViewGroup) awaitChild((ViewGroup) adActivity.get().findViewById(android.R.id.content));
        System.out.println("-- the WebView engine loads the interstitial; the user taps the store link, then Close");
        // Child 0 of the ad layout is the full-screen web view; child 1 is clicked below as the
        // Close control.
        AdWebView fullScreen = (AdWebView) layout.getChildAt(0);
        shadowOf(fullScreen).getWebViewClient().onPageFinished(fullScreen, "about:blank");
        // Simulates the creative navigating to a store link; the activity the SDK started in
        // response is read from the ad activity's shadow and printed next.
        shadowOf(fullScreen).getWebViewClient().shouldOverrideUrlLoading(fullScreen, "https://shop.example.com/store");
        System.out.println("   opened outside the app: " + shadowOf(adActivity.get()).getNextStartedActivity());
        layout.getChildAt(1).performClick();
        // Ends the ad activity's lifecycle, then undoes the property and the server in reverse
        // order of their set-up.
        adActivity.pause().stop().destroy();
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
        server.stop();
    }

    /**
     * Sends one MRAID command the way a creative would. It builds the SDK's own request URL for
     * UbeePath.MRAID with command set, hands that URL to the web view's client as a navigation,
     * and idles the main looper so the reply gets evaluated. The regex takes the first "state":"…"
     * value from the last evaluated script: a script containing "state":"default" prints default,
     * and no match prints ?.
     */
    static void bridge(AdWebView creative, String command) throws Exception {
        shadowOf(creative).getWebViewClient().shouldOverrideUrlLoading(creative,
                UbeeRequestBuilder.request(UbeePath.MRAID, Collections.<String, Object>singletonMap("command", command)));
        ShadowLooper.idleMainLooper();
        Matcher state = Pattern.compile("\"state\":\"(\\w+)\"").matcher(shadowOf(creative).getLastEvaluatedJavascript());
        System.out.println("   the ad sends " + command + ", the SDK answers state " + (state.find() ? state.group(1) : "?"));
    }

    /**
     * Polls until parent has a child, for up to 250 rounds of a 20 ms sleep plus a main-looper
     * idle, about 5 s of sleeping. The idling lets the UI-thread work that adds the child run. On
     * timeout it still returns getChildAt(0), which is null for an empty ViewGroup.
     */
    static View awaitChild(ViewGroup parent) throws InterruptedException {
        for (int i = 0; i < 250 && parent.getChildCount() == 0; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return parent.getChildAt(0);
    }

    /** Runs the game's calls on a thread of their own while the UI thread works, as in Unity. */
    void onUnityThread(String title, final Runnable calls) throws InterruptedException {
        System.out.println("== " + title);
        // A one-element array, because the anonymous Runnable cannot assign a local. A Throwable
        // caught on the Unity thread is stored here and rethrown on the test thread.
        final Throwable[] error = new Throwable[1];
        Thread unity = new Thread(new Runnable() {
            @Override public void run() {
                try {
                    calls.run();
                } catch (Throwable t) {
                    error[0] = t;
                }
            }
        }, "Unity");
        unity.start();
        // The test thread keeps idling the main looper while it waits, so Unity-thread calls that
        // post to the UI thread, such as runOnUiThread, make progress. join(10) bounds each wait
        // to 10 ms.
        while (unity.isAlive()) {
            ShadowLooper.idleMainLooper();
            unity.join(10);
        }
        // One more idle drains work the Unity thread posted just before it ended.
        ShadowLooper.idleMainLooper();
        // The AssertionError carries the batch title as its message and the original throwable as
        // its cause.
        if (error[0] != null) throw new AssertionError(title, error[0]);
    }

    /**
     * Lists every child of the activity's content frame, and casts each child's params to
     * FrameLayout.LayoutParams. A vertical gravity of TOP prints top; any other value, including
     * none, prints bottom. For an AdLayout it also prints the adShown field.
     */
    void showBanners() {
        System.out.println("-- banners on screen:");
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            View view = content.getChildAt(i);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
            System.out.println("  " + view.getClass().getName() + " at the "
                    + ((params.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.TOP ? "top" : "bottom")
                    + ", " + size(params.width) + " x " + size(params.height) + " px, "
                    + (view.getVisibility() == View.VISIBLE ? "visible" : "hidden")
                    + (view instanceof AdLayout ? ", ad on it: " + ((AdLayout) view).adShown : ""));
        }
    }

    /**
     * Turns a LayoutParams size into text: WRAP_CONTENT (-2) gives wrap, MATCH_PARENT (-1) gives
     * full, and any other value gives the number itself, so 50 gives 50.
     */
    static String size(int px) {
        return px == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap"
                : px == ViewGroup.LayoutParams.MATCH_PARENT ? "full" : String.valueOf(px);
    }
}
