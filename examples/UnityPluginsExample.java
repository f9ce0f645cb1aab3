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
import com.smaato.soma.BannerStateListener;
import com.unity3d.player.GameListener;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import promo.xiaoge.PromoToast;

/**
 * Plays the Unity game: calls each ad plug-in from the game's own thread, with listeners that print
 * what they receive, and shows where the banners sit.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPluginsExample {
    Activity activity;
    Interstitial inneractiveInterstitial;
    com.solrarel.inmobi.interstitial.Interstitial inMobiInterstitial;
    com.dradero.smaato.banner.Banner smaato;
    AmazonBanner amazon;

    @Test public void run() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(52.52);
        fix.setLongitude(13.40);
        shadowOf((LocationManager) activity.getSystemService("location"))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        onUnityThread("Set-up, banners and interstitials load", new Runnable() {
            @Override public void run() {
                UnityBridge.init();
                UnityBridge.setLogLevel(2);
                UnityBridge.setVideoTestMode(true);
                com.dradero.inneractive.banner.IUnityAdListener banner = new GameListener("Inneractive banner")
                        .as(com.dradero.inneractive.banner.IUnityAdListener.class);
                UnityBridge.createBanner("inneractive-app", true, banner, 60, 30, 1, "10115", "puzzle").load();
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
        System.out.println("Inneractive initialised: " + (InneractiveAdManager.initializedWith == activity)
                + ", test video ads " + InneractiveAdManager.videoParams.testAd);
        System.out.println("InMobi account " + InMobiSdk.accountId + ", location " + InMobiSdk.location.getLatitude()
                + "," + InMobiSdk.location.getLongitude() + ", " + InMobiSdk.ageGroup);
        showBanners();

        onUnityThread("Interstitials shown, Smaato and Amazon banners made visible", new Runnable() {
            @Override public void run() {
                System.out.println("ready: Inneractive " + inneractiveInterstitial.isReady()
                        + ", InMobi " + inMobiInterstitial.isReady());
                inneractiveInterstitial.show();
                inneractiveInterstitial.destroy();
                inMobiInterstitial.show();
                smaato.setVisibility(true);
                amazon.setVisibility(true);
            }
        });
        showBanners();

        onUnityThread("Amazon hidden (fetches the next ad), Smaato destroyed", new Runnable() {
            @Override public void run() {
                amazon.setVisibility(false);
                smaato.destroy();
            }
        });
        showBanners();

        System.out.println("== Crash-report messages");
        Exception[] messages = {
                new UnityLog("level loaded"), new UnityWarning("slow frame"), new UnityError("missing asset"),
                new UnityAssert("score >= 0"), new UnityException("NullReferenceException"), new UnityUnknown("?")
        };
        for (Exception message : messages) {
            System.out.println(message.getClass().getSimpleName() + ": " + message.getMessage());
        }
        PromoToast.xiaoge(activity);
        System.out.println("== Promo toast shown " + ShadowToast.shownToastCount() + " times: "
                + ShadowToast.getTextOfLatestToast());
    }

    /** Runs the game's calls on a thread of their own while the UI thread works, as in Unity. */
    void onUnityThread(String title, final Runnable calls) throws InterruptedException {
        System.out.println("== " + title);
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
        while (unity.isAlive()) {
            ShadowLooper.idleMainLooper();
            unity.join(10);
        }
        ShadowLooper.idleMainLooper();
        if (error[0] != null) throw new AssertionError(title, error[0]);
    }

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

    static String size(int px) {
        return px == ViewGroup.LayoutParams.WRAP_CONTENT ? "wrap" : String.valueOf(px);
    }
}
