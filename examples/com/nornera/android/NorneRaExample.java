/*
 * Exercises the NorneRa SDK end to end in Robolectric against a local NorneRaServer. runTheApp
 * starts the backend and registers the ads key, and the maps key with its secret. It then runs
 * startSdk, where NorneRa.init is called, before the feature steps. All methods share the fields
 * app and server, while answers counts catalogue listener calls so requestCatalogue knows when to
 * stop idling. Asynchronous work is awaited by polling with sleeps and main-looper idles, by
 * latches, or through LocationHost, which runs the services the SDK starts. Last, runTheApp prints
 * every server record.
 */
package com.nornera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.nornera.android.ads.notification.NotificationAdRequest;
import com.nornera.android.ads.notification.NotificationAds;
import com.nornera.android.core.communication.listeners.CategoriesRequestListener;
import com.nornera.android.core.communication.listeners.ImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapImageRequestListener;
import com.nornera.android.core.communication.listeners.RetailMapsRequestListener;
import com.nornera.android.core.communication.listeners.RetailsRequestListener;
import com.nornera.android.core.communication.listeners.StoresRequestListener;
import com.nornera.android.exception.NorneRaAPIException;
import com.nornera.android.location.LocationError;
import com.nornera.android.models.Category;
import com.nornera.android.models.Retail;
import com.nornera.android.models.RetailMap;
import com.nornera.android.models.RetailMapImage;
import com.nornera.android.models.Store;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.GeofenceResult;
import com.nornera.android.private_.GeofenceStorage;
import com.nornera.android.private_.ImageViewLoader;
import com.nornera.android.private_.ItemVisibilityListener;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.NativeListTest;
import com.nornera.android.private_.LogStreamClient;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.RecyclerAdapterWrapper;
import com.nornera.android.private_.ResultListener;
import com.nornera.android.private_.ScanConfig;
import com.nornera.android.private_.Scheduler;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.backend.NorneRaServer;
import com.nornera.logstream.LogStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Plays the app's part: starts the NorneRa backend replacement, sets the options (keys) and calls
 * NorneRa.init on the application context; prints what the SDK reports and what the server received.
 * Each NorneRa issue adds its own calls as a method of its own. Run: mvn -B test -Dtest=NorneRaExample
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHost.StreetGeocoder.class)
public class NorneRaExample {

    /**
     * Both fields are set at the start of runTheApp; the server stays up until every step has run.
     */
    private Application app;
    private NorneRaServer server;

    @Test
    public void runTheApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out; // the SDK tells the developer why a feature is off
        SdkState.reset(app); // a freshly installed app
        server = SdkState.startBackend();
        // The ads key is registered with itself as secret and the maps key with its own secret,
        // matching what startSdk puts in the options.
        server.registerApp("example-ads-key", "example-ads-key");
        server.registerApp("example-maps-key", "example-maps-secret");
        System.out.println("Backend replacement at " + server.getBaseUrl());

        startSdk();
        requestCatalogue();
        showNativeTileAndList();
        reportAnError();
        notificationAds();
        locate();
        walkOnTheMap();
        stalk();

        for (NorneRaServer.Record record : server.getRecords("")) {
            System.out.println("Server received: " + record);
        }
        SdkState.stopBackend(server);
    }

    private void startSdk() throws Exception {
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("example-ads-key");
        options.setMapsKey("example-maps-key", "example-maps-secret");
        // init receives the application context and both keys; the config fetch it starts is
        // awaited below.
        NorneRa.init(app, options);

        // The config is fetched in the background.
        BackgroundTask refresh = ReflectionHelpers.getField(ConfigManager.getInstance(app), "refreshTask");
        // refreshTask is read by reflection and polled for up to 1000 × 10 ms, about 10 s; a null
        // field skips the wait. The feature and config prints depend on the stored config, so they
        // come after.
        for (int i = 0; refresh != null && !refresh.isFinished() && i < 1000; i++) {
            Thread.sleep(10);
        }

        for (SdkSettings.Feature feature : SdkSettings.Feature.values()) {
            System.out.println("Feature " + feature + ": " + (feature.isAvailable() ? "on" : "off"));
        }
        System.out.println("Registered for ads: " + PermissionChecker.isAdsRegistered(app)
                + ", for maps: " + PermissionChecker.isIdRegistered(
                CommunicationProvider.getProfileStore(app)));
        // These intervals come from the stored config; locate later settles for exactly
        // getFineLocationScanInterval.
        ScanConfig scan = ConfigManager.getScanConfig(app);
        System.out.println("Stored config: fine scan every " + scan.getFineLocationScanInterval() + " ms, gps "
                + (scan.isGpsProviderEnabled() ? "on" : "off") + " every " + scan.getGpsScanInterval()
                + " ms, service idle lifespan " + ConfigManager.getServiceConfig(app).getIdleServiceLifespan()
                + " ms, stalker " + (ConfigManager.getStalkerConfig(app).isEnabled() ? "on" : "off")
                + " (dwell " + ConfigManager.getStalkerConfig(app).getDwellTime() + " ms)");
    }

    /**
     * Count of listener calls made during requestCatalogue; its wait loop stops at 20. It is never
     * reset.
     */
    private int answers;

    /** Prints what a listener got; each catalogue listener passes its answer here. */
    private void answer(String what, Object result) {
        // Both the success and the failure callbacks of every catalogue listener end here, so each
        // answer counts once toward the target.
        System.out.println(what + ": " + result);
        answers++;
    }

    /** Ad categories (ads key), then the retail catalogue (maps key): retail #1 is bundled in the assets. */
    private void requestCatalogue() throws Exception {
        // Categories are requested with the pt_BR locale; stores below are requested in English.
        NorneRa.requestAdsCategories(app, new Locale("pt", "BR"), new CategoriesRequestListener() {
            public void onRequestFinished(List<Category> result) {
                answer("Ad categories (pt_BR)", result);
            }

            public void onRequestFailed(NorneRaAPIException error) {
                answer("Ad categories failed", error.getMessage());
            }
        });
        NorneRa.requestRetails(app, new RetailsRequestListener() {
            public void onRequestFinished(List<Retail> result) {
                answer("Retails", result);
            }

            public void onRequestFailed(NorneRaAPIException error) {
                answer("Retails failed", error.getMessage());
            }
        });
        // For each of retails 1, 2 and 9, four requests are made: image, thumbnail (second
        // argument false), maps and stores, each with its own listener.
        for (final String retail : new String[] {"1", "2", "9"}) {
            NorneRa.requestRetailImage(app, retail, image("Image of retail " + retail));
            NorneRa.requestRetailImageThumbnail(app, retail, false, image("Thumbnail of retail " + retail));
            NorneRa.requestMaps(app, retail, new RetailMapsRequestListener() {
                public void onRequestFinished(List<RetailMap> result) {
                    answer("Maps of retail " + retail, result);
                    for (RetailMap map : result) {
                        // Map images are requested only from inside the maps callback, one per
                        // returned map, so they start after the maps answer arrives.
                        NorneRa.requestMapImage(app, retail, map.getId(), mapImage("Map image " + map));
                    }
                }

                public void onRequestFailed(NorneRaAPIException error) {
                    answer("Maps of retail " + retail + " failed", error.getMessage());
                }
            });
            NorneRa.requestStores(app, retail, Locale.ENGLISH, new StoresRequestListener() {
                public void onRequestFinished(List<Store> result) {
                    answer("Stores of retail " + retail + " (en)", result);
                }

                public void onRequestFailed(NorneRaAPIException error) {
                    answer("Stores of retail " + retail + " failed", error.getMessage());
                }
            });
        }
        // A second request for retail 1's image, made after the first, labelled as coming from the
        // cache.
        NorneRa.requestRetailImage(app, "1", image("Image of retail 1 again (from the cache)"));
        // cancel() is called on this request at once; its listener is labelled Never printed.
        NorneRa.requestRetailImage(app, "2", image("Never printed")).cancel();
        // Idles the main looper and sleeps 10 ms per round for at most 1000 rounds, about 10 s, so
        // fewer than 20 answers ends the wait by timeout.
        for (int i = 0; answers < 20 && i < 1000; i++) { // 2 + 3 x 4 + 4 map images + 2 images
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Counts only the server records under "retails".
        System.out.println("Retail requests the server got: " + server.getRecords("retails").size()
                + " (retail #1's maps and stores come from the assets)");
    }

    /**
     * Listener that prints a bitmap's size as width x height, or the error message on failure.
     */
    private ImageRequestListener image(final String what) {
        return new ImageRequestListener() {
            public void onRequestFinished(Bitmap result) {
                answer(what, result.getWidth() + "x" + result.getHeight() + " bitmap");
            }

            public void onRequestFailed(NorneRaAPIException error) {
                answer(what + " failed", error.getMessage());
            }
        };
    }

    /**
     * Listener that prints a map image's size and the character length of its SVG, or the error
     * message on failure.
     */
    private RetailMapImageRequestListener mapImage(final String what) {
        return new RetailMapImageRequestListener() {
            public void onRequestFinished(RetailMapImage result) {
                answer(what, result.getWidth() + "x" + result.getHeight() + " SVG, " + result.getSvg().length()
                        + " characters");
            }

            public void onRequestFailed(NorneRaAPIException error) {
                answer(what + " failed", error.getMessage());
            }
        };
    }

    /** A native-ad tile image loaded from the backend, then a list of 20 rows with a wrapped adapter, scrolled. */
    private void showNativeTileAndList() throws Exception {
        ImageView image = new ImageView(app);
        // Both image views get R.id.ilm_image before loadImage is called.
        image.setId(R.id.ilm_image);
        // Gives the view 80 × 80 px bounds before loading, as a laid-out tile would have.
        image.layout(0, 0, 80, 80);
        final String url = server.getBaseUrl() + "images/native_image.png";
        // A one-element array so the callback can set it. Success and failure both set it, which
        // ends the poll of up to 500 × 10 ms.
        final boolean[] done = {false};
        System.out.println("Image loading: " + ImageViewLoader.loadImage(image, url, new ConfigCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                done[0] = true;
            }

            @Override
            public void onFailure(NorneRaException error) {
                done[0] = true;
                System.out.println("Image failed: " + error.getMessage());
            }
        }));
        for (int i = 0; i < 500 && !done[0]; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // If getDrawable returned null here, getBitmap would throw a NullPointerException.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        System.out.println("Image shown: " + shown.getWidth() + " x " + shown.getHeight() + " px in an 80 x 80 view");
        ImageView again = new ImageView(app);
        again.setId(R.id.ilm_image);
        // The second view is not laid out and gets no callback. Comparing bitmaps by identity
        // shows whether loadImage handed back the same Bitmap object at once.
        System.out.println("Same image in a new tile loading: " + ImageViewLoader.loadImage(again, url)
                + ", from the cache: " + (((BitmapDrawable) again.getDrawable()).getBitmap() == shown));

        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = NativeListTest.rows(); // 20 rows, three view types
        // Prints the wrapper's item count, its view type count, and its next unused view type in
        // hex.
        RecyclerAdapterWrapper wrapper = new RecyclerAdapterWrapper(rows);
        System.out.println("Wrapped adapter: " + wrapper.getCount() + " items, " + wrapper.getViewTypeCount()
                + " view types, next unused view type 0x" + Integer.toHexString(wrapper.getNextUnusedViewType()));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        list.setAdapter(rows);
        list.addOnScrollListener(new ItemVisibilityListener() {
            @Override
            public void onVisibleItemsChanged(RecyclerView recyclerView, int start, int end, int count) {
                System.out.println("Visible rows: " + start + " to " + end + " of " + count);
            }
        });
        // Measured and laid out at exactly 480 × 800 px, so rows get placed and scrolling has a
        // viewport.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // The first scroll moves 650 px. The second asks for 5000 px, which LinearLayoutManager
        // stops at the end of the 20 rows. The ItemVisibilityListener is added as a scroll
        // listener and prints the visible range it is handed.
        list.scrollBy(0, 650);
        list.scrollBy(0, 5000);
    }

    /** The app enables notification ads: one is fetched and posted; the user clicks it, then the app discards it. */
    private void notificationAds() throws Exception {
        NotificationAdRequest request = new NotificationAdRequest();
        request.setAdUnitId("notification-1");
        // The request is set before notification ads are enabled.
        NorneRa.setNotificationAdRequest(app, request);
        // setNotificationAdEnabled is given a freshly set-up activity, while the query below uses
        // the application context.
        NorneRa.setNotificationAdEnabled(Robolectric.buildActivity(Activity.class).setup().get(), true);
        System.out.println("Notification ads enabled: " + NorneRa.isNotificationAdEnabled(app));
        ShadowNotificationManager posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Polls up to 500 × 10 ms, idling the main looper, until the notification manager's shadow
        // holds a notification; get(0) then needs at least one.
        for (int i = 0; i < 500 && posted.size() == 0; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Notification notification = posted.getAllNotifications().get(0);
        // The ad id is read from the Intent saved in the shadow of the content PendingIntent.
        String adId = shadowOf(notification.contentIntent).getSavedIntent().getStringExtra(NotificationAds.EXTRA_AD_ID);
        System.out.println("Notification posted: \"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\", ad " + adId);
        System.out.println("Kept ad " + adId + " opens " + NorneRa.getNotificationById(app, adId).getTargetUrl());

        notification.contentIntent.send(); // the user taps it
        shadowOf(Looper.getMainLooper()).idle();
        // One record under ads/click is awaited; the app's next started activity is the one the
        // tap opened.
        NorneRaServer.Record click = server.await("ads/click", 1, 5000).get(0);
        System.out.println("Click opened " + shadowOf(app).getNextStartedActivity().getDataString()
                + "; the server recorded " + click.bodyText() + " -> " + click.status);
        // The same id is discarded twice, so the second result shows the answer for an id that is
        // already gone.
        System.out.println("Discarded: " + NorneRa.discardNotificationById(app, adId) + ", again: "
                + NorneRa.discardNotificationById(app, adId));
    }

    /** An SDK part fails: the started reporter stores the error and sends it to the log-stream replacement. */
    private void reportAnError() throws Exception {
        LogStreamServer logStream = new LogStreamServer();
        // The stream is created before the error is reported, and its records are read back below
        // under the same name.
        logStream.createStream("log-central-main-stream");
        // Points LogStreamClient at the replacement; it is cleared again once the records have
        // been read.
        System.setProperty(LogStreamClient.ENDPOINT_PROPERTY, logStream.getUrl());
        System.out.println("Log stream replacement at " + logStream.getUrl());

        // Either callback counts the latch down. await gives up after 10 s without failing, and
        // the records are printed either way.
        final CountDownLatch done = new CountDownLatch(1);
        System.out.println("Reporting: IllegalStateException(\"example failure\") under " + SdkSettings.Feature.CROWDSOURCING);
        ErrorReporter.notifyError("Example", new IllegalStateException("example failure"),
                SdkSettings.Feature.CROWDSOURCING, true, new ConfigCallback<Void>() {
                    @Override
                    public void onSuccess(Void result) {
                        System.out.println("Error reported and uploaded");
                        done.countDown();
                    }

                    @Override
                    public void onFailure(NorneRaException error) {
                        System.out.println("Error report failed: " + error);
                        done.countDown();
                    }
                });
        done.await(10, TimeUnit.SECONDS);
        for (String record : logStream.getRecords("log-central-main-stream")) {
            System.out.println("Log stream received: " + record);
        }
        System.clearProperty(LogStreamClient.ENDPOINT_PROPERTY);
        logStream.stop();
    }

    /**
     * Location: the device sees a store's access points and has a GPS fix (Robolectric's shadows);
     * LocationHost plays Android's part, running the service the SDK starts. Updates come at the
     * remote config's scan interval until removed, then one single fix.
     */
    private void locate() throws Exception {
        // Three access points with one SSID and signal levels of -52, -61 and -66 dBm.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:01", "[WPA2-PSK]", -52, 2412),
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:02", "[WPA2-PSK]", -61, 2437),
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:03", "[ESS]", -66, 2462)));
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-23.5615);
        gps.setLongitude(-46.6558);
        // The fix has an accuracy of 8 m; the same Location object is reused for the single fix
        // below.
        gps.setAccuracy(8);

        LocationHost android = new LocationHost() {
            @Override
            public void onLocation(LocationResult location, LocationMeta meta) {
                // Calls super first so LocationHost's own handling of the result still runs, then
                // prints the result and its address.
                super.onLocation(location, meta);
                SerializableAddress address = location.getAddress();
                System.out.println("Location: retail " + location.getRetailId() + ", floor " + location.getFloor()
                        + ", x " + location.getX() + ", y " + location.getY() + ", lat " + location.getLatitude()
                        + ", lng " + location.getLongitude() + "; address " + address.getThoroughfare() + " "
                        + address.getSubThoroughfare() + ", " + address.getSubLocality() + ", "
                        + address.getLocality() + " (" + meta + ")");
            }

            @Override
            public void onLocationError(LocationError error, LocationMeta meta) {
                super.onLocationError(error, meta);
                System.out.println("Location error: " + error);
            }
        };
        // GPS is enabled through the host's location manager before updates are requested.
        android.locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        System.out.println("Location updates:");
        NorneRa.requestLocationUpdates(app, android);
        // Runs the service the SDK started for the request, as Android would.
        android.runStartedServices();
        // The reused fix is stamped with the current time before each simulateLocation call.
        gps.setTime(System.currentTimeMillis());
        android.locations.simulateLocation(gps);
        // The host's count is cumulative: 1 after the first update, 2 after one fine scan interval
        // has been let pass, and 3 after the single fix.
        android.awaitHeard(1);
        android.settle(Duration.ofMillis(ConfigManager.getScanConfig(app).getFineLocationScanInterval()));
        android.awaitHeard(2);
        // Updates are removed before the single fix is requested.
        NorneRa.removeLocationUpdates(app, android);

        System.out.println("Single fix:");
        NorneRa.requestLocation(app, android);
        android.runStartedServices();
        gps.setTime(System.currentTimeMillis());
        android.locations.simulateLocation(gps);
        android.awaitHeard(3);
        // LocationCache.getResult shows the last location the SDK stored.
        System.out.println("Last location kept for ads: " + LocationCache.getResult(app));
        android.stop();
    }

    /**
     * Maps updates while the phone, held flat and pointing to magnetic north, walks six steps, turns
     * right and walks four more (its sensors through Robolectric's ShadowSensorManager); then one
     * maps fix.
     */
    private void walkOnTheMap() throws Exception {
        // The device is still where locate left it, among the same access points.
        Location gps = ((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
        LocationHost android = new LocationHost() {
            @Override
            public void onLocation(LocationResult location, LocationMeta meta) {
                super.onLocation(location, meta);
                // The angle comes with the dead-reckoned updates only.
                double angle = location.parseToJSON().optDouble("ang");
                // optDouble returns NaN when "ang" is absent, so the angle and the dead-reckoning
                // provider are printed only when present. Math.toDegrees turns 1.5708 rad into
                // 90.0 degrees.
                System.out.println(String.format(Locale.US, "Maps location: retail %s, floor %d, x %.2f, y %.2f",
                        location.getRetailId(), location.getFloor(), location.getX(), location.getY())
                        + (Double.isNaN(angle) ? "" : String.format(Locale.US, ", angle %.1f degrees (%s)",
                        Math.toDegrees(angle), meta.getProvider(ProviderLocation.Provider.DEAD_RECKONING).getProvider())));
            }
        };
        DeviceSensors phone = new DeviceSensors(0);
        System.out.println("Maps location updates, one for each 500 ms the example lets pass:");
        NorneRa.requestMapsLocationUpdates(app, android);
        android.runStartedServices();
        gps.setTime(System.currentTimeMillis());
        android.locations.simulateLocation(gps);
        // The phone is held still with still(1.5) before the first update is awaited.
        phone.still(1.5);
        android.awaitHeard(1);
        System.out.println("The phone walks; after a pause the step detector hands on the first three steps at once:");
        // Steps 1 to 6 walk straight ahead. Before step 7 the phone turns 90 to the right and 500
        // ms are let pass, then steps 7 to 10 continue, each step followed by another 500 ms.
        for (int step = 1; step <= 10; step++) {
            if (step == 7) {
                System.out.println("The phone turns right:");
                phone.turn(90, 1);
                android.settle(Duration.ofMillis(500));
            }
            phone.walk(1);
            android.settle(Duration.ofMillis(500));
        }
        // A final still(0.5) and a 500 ms settle run before the updates are removed.
        phone.still(0.5);
        android.settle(Duration.ofMillis(500));
        NorneRa.removeMapsLocationUpdates(app, android);

        System.out.println("One maps fix:");
        // heard is captured first, so the wait is for exactly one more result than the updates
        // gave.
        int heard = android.heard.size();
        NorneRa.requestMapsLocation(app, android);
        android.runStartedServices();
        gps.setTime(System.currentTimeMillis());
        android.locations.simulateLocation(gps);
        android.awaitHeard(heard + 1);
        android.stop();
    }

    /**
     * The stalker geofence, on in the remote config: the device boots (the receiver starts the
     * location service), stays put past the dwell time, then walks 100 m north every 40 s out of its
     * geofence. GPS fixes come through ShadowLocationManager; each geofence result is printed, and
     * after each fix the geofence the tracker keeps.
     */
    private void stalk() throws Exception {
        // Reads the geofence the tracker stores; it is printed after each fix.
        final GeofenceStorage storage = new GeofenceStorage(app);
        LocationHost android = new LocationHost();
        System.out.println("Stalker geofence (dwell " + ConfigManager.getStalkerConfig(app).getDwellTime() + " ms):");
        // The boot broadcast is limited to this app's package. Idling delivers it, then the loop
        // waits up to 250 × 20 ms for a started service before the host runs it.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 250 && shadowOf(app).peekNextStartedService() == null; i++) {
            Thread.sleep(20);
        }
        android.runStartedServices();
        // Transition 2 prints exit; any other value prints dwell.
        android.engine().getGeofenceTracker().addListener(new ResultListener() {
            @Override
            public void onResult(GeofenceResult result) {
                System.out.println(String.format(Locale.ROOT, "  Geofence result: %s at %.5f, %.5f",
                        result.getTransition() == 2 ? "exit" : "dwell", result.getLocation().getLatitude(),
                        result.getLocation().getLongitude()));
            }
        });
        // The tracker's Scheduler is read by reflection so that its own looper can be idled after
        // each fix.
        Scheduler tracker = ReflectionHelpers.getField(android.engine().getGeofenceTracker(), "handler");

        long start = System.currentTimeMillis();
        // Pairs of metres north and seconds after start: the device stays at 0 m until 150 s, is
        // 20 m north at 310 s, then moves 100 m further every 40 s, from 200 m at 400 s to 700 m
        // at 600 s.
        int[][] walk = {{0, 0}, {0, 150}, {20, 310}, {200, 400}, {300, 440}, {400, 480}, {500, 520}, {600, 560},
                {700, 600}};
        for (int[] step : walk) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            // Uses 0.000009 degrees of latitude per metre, so 100 m north adds 0.0009; for
            // example, 200 m gives -23.5615 + 0.0018 = -23.5597.
            fix.setLatitude(-23.5615 + step[0] * 0.000009);
            fix.setLongitude(-46.6558);
            fix.setAccuracy(10);
            // Fix times are start plus step[1] seconds, so the SDK sees time pass although the run
            // itself takes far less.
            fix.setTime(start + step[1] * 1000L);
            android.locations.simulateLocation(fix);
            // Settle, then idle the tracker's looper, then settle again, so work handed between
            // the host and the tracker's looper runs in both directions before the print.
            android.settle(Duration.ZERO);
            shadowOf(tracker.getHandler().getLooper()).idle();
            android.settle(Duration.ZERO);
            // Reverses the latitude formula: a geofence latitude of -23.5606 gives 0.0009 /
            // 0.000009 = 100 m north.
            System.out.println("  Fix " + step[0] + " m north at " + step[1] + " s: geofence "
                    + Math.round((storage.getGeofence().latitude + 23.5615) / 0.000009) + " m north, radius "
                    + Math.round(storage.getGeofence().radius) + " m");
        }
        android.stop();
    }
}
