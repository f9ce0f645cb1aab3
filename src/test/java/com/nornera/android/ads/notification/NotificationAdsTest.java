/*
 * Covers notification ads from the app's side: enabling them, the background fetch that posts a
 * notification, boot handling, lookup, reposting and discarding by ad id, and the click. start
 * resets the SDK, starts the backend replacement, inits the SDK on the application with "ads-key",
 * and stores a request for unit "notification-1" with the keyword "shoes" before any test enables
 * ads. awaitNotification polls the shadow NotificationManager for the first posted notification.
 * newProcess drops two singletons so later calls must rebuild them from what was stored, as after
 * a restart.
 */
package com.nornera.android.ads.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.NorneRa;
import com.nornera.android.NorneRaOptions;
import com.nornera.android.SdkState;
import com.nornera.android.private_.PreferencesManager;
import com.nornera.backend.NorneRaServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;

/**
 * The app enables notification ads through NorneRa; they are fetched from the backend replacement, posted, and
 * clicked through NorneRaReceiver.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationAdsTest {

    Application app;
    NorneRaServer server;
    Activity activity;
    NotificationManager manager;
    ShadowNotificationManager notifications;

    @Before public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        SdkState.reset(app);
        server = SdkState.startBackend();
        server.registerApp("ads-key", "ads-key");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("ads-key");
        NorneRa.init(app, options);
        manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId("notification-1");
        request.setKeywords(Arrays.asList("shoes"));
        // The request is stored while ads are still disabled; enabling later fetches with it, as
        // the first test checks in the request's query and body.
        NorneRa.setNotificationAdRequest(app, request);
    }

    @After public void stop() {
        SdkState.stopBackend(server);
    }

    /** Waits for the background fetch to post its notification. */
    Notification awaitNotification() throws InterruptedException {
        // Up to 250 rounds of 20 ms; if nothing is posted by then, get(0) throws and fails the
        // test.
        for (int i = 0; i < 250 && notifications.getAllNotifications().isEmpty(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        return notifications.getAllNotifications().get(0);
    }

    /** The app's process ends: the next calls start from what was stored. */
    static void newProcess() {
        // Only the notification ads and preferences singletons are dropped, unlike SdkState.reset,
        // so the options and stored data survive into the "new process".
        ReflectionHelpers.setStaticField(NotificationAds.class, "sInstance", null);
        ReflectionHelpers.setStaticField(PreferencesManager.class, "instance", null);
    }

    @Test public void enablingFetchesWithTheStoredRequestAndPostsTheAd() throws Exception {
        NorneRa.setNotificationAdEnabled(activity, true);
        Notification posted = awaitNotification();
        assertEquals("Shoe store, level 1", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("20% off running shoes until 8 pm", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        NorneRaServer.Record sent = server.getRecords("ads").get(0);
        assertEquals("notification-1", sent.query.get("unit"));
        JSONObject params = new JSONObject(sent.bodyText());
        assertEquals("notification", params.getString("type"));
        assertEquals("shoes", params.getJSONArray("keywords").getString(0));
        assertTrue(params.getInt("unit_width") > 0 && params.getInt("unit_height") > 0);
    }

    @Test public void afterBootAdsAreFetchedOnlyWhileEnabled() throws Exception {
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName());
        // A boot broadcast while ads are disabled sends no "ads" request within 500 ms.
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        assertTrue(server.await("ads", 1, 500).isEmpty());
        assertFalse(NorneRa.isNotificationAdEnabled(app));

        NorneRa.setNotificationAdEnabled(activity, true);
        awaitNotification();
        // Cancelling first makes the next awaitNotification wait for the post caused by the second
        // boot instead of returning the earlier one.
        manager.cancelAll();
        newProcess();
        // The enabled flag survives newProcess, so it is read back from storage; the boot then
        // gives the second request, again for "notification-1".
        assertTrue(NorneRa.isNotificationAdEnabled(app));
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        awaitNotification();
        List<NorneRaServer.Record> requests = server.getRecords("ads");
        assertEquals(2, requests.size());
        assertEquals("notification-1", requests.get(1).query.get("unit"));
    }

    @Test public void keptAdsAreFoundShownAndDiscardedById() throws Exception {
        NorneRa.setNotificationAdEnabled(activity, true);
        // The ad id is read from the extra of the intent inside the notification's content
        // PendingIntent.
        String adId = shadowOf(awaitNotification().contentIntent).getSavedIntent()
                .getStringExtra(NotificationAds.EXTRA_AD_ID);
        newProcess();
        NotificationAdResponse ad = NorneRa.getNotificationById(app, adId);
        assertEquals("https://shop.example.com/shoes", ad.getTargetUrl());

        // With all notifications cancelled, the count of 1 comes from showNotificationById
        // reposting the kept ad.
        manager.cancelAll();
        NorneRa.showNotificationById(app, adId);
        assertEquals(1, notifications.size());

        // discard returns true once, removing both the notification and the kept ad; a repeated
        // discard and an unknown id both return false.
        assertTrue(NorneRa.discardNotificationById(app, adId));
        assertEquals(0, notifications.size());
        assertNull(NorneRa.getNotificationById(app, adId));
        assertFalse(NorneRa.discardNotificationById(app, adId));
        assertFalse(NorneRa.discardNotificationById(app, "unknown"));
    }

    @Test public void disabledAdsAreNotPosted() throws Exception {
        NorneRa.setNotificationAdEnabled(activity, true);
        awaitNotification();
        manager.cancelAll();
        NorneRa.setNotificationAdEnabled(activity, false);
        // "notification-1-1" is the id the click test finds in the click body; once disabled,
        // showing it posts nothing.
        NorneRa.showNotificationById(app, "notification-1-1");
        assertEquals(0, notifications.size());
    }

    @Test public void clickOpensTheTargetAndReachesTheServersClickRecord() throws Exception {
        NorneRa.setNotificationAdEnabled(activity, true);
        // Sending the content intent delivers the click; the server's click record is awaited for
        // up to 5000 ms, and the app then starts an ACTION_VIEW intent for the ad's target
        // address.
        awaitNotification().contentIntent.send();
        ShadowLooper.idleMainLooper();
        List<NorneRaServer.Record> clicks = server.await("ads/click", 1, 5000);
        assertEquals(1, clicks.size());
        assertEquals(200, clicks.get(0).status);
        assertEquals("notification-1-1", new JSONObject(clicks.get(0).bodyText()).getString("ad_id"));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://shop.example.com/shoes", opened.getDataString());
    }
}
