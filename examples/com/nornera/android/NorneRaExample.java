package com.nornera.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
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

import com.nornera.android.location.LocationError;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.ConfigCallback;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.ImageViewLoader;
import com.nornera.android.private_.ItemVisibilityListener;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.NativeListTest;
import com.nornera.android.private_.LogStreamClient;
import com.nornera.android.private_.PermissionChecker;
import com.nornera.android.private_.RecyclerAdapterWrapper;
import com.nornera.android.private_.ScanConfig;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.backend.NorneRaServer;
import com.nornera.logstream.LogStreamServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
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

    private Application app;
    private NorneRaServer server;

    @Test
    public void runTheApp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowLog.stream = System.out; // the SDK tells the developer why a feature is off
        SdkState.reset(app); // a freshly installed app
        server = SdkState.startBackend();
        server.registerApp("example-ads-key", "example-ads-key");
        server.registerApp("example-maps-key", "example-maps-secret");
        System.out.println("Backend replacement at " + server.getBaseUrl());

        startSdk();
        showNativeTileAndList();
        reportAnError();
        locate();

        for (NorneRaServer.Record record : server.getRecords("")) {
            System.out.println("Server received: " + record);
        }
        SdkState.stopBackend(server);
    }

    private void startSdk() throws Exception {
        NorneRaOptions options = NorneRaOptions.newInstance(app);
        options.setAdsKey("example-ads-key");
        options.setMapsKey("example-maps-key", "example-maps-secret");
        NorneRa.init(app, options);

        // The config is fetched in the background.
        BackgroundTask refresh = ReflectionHelpers.getField(ConfigManager.getInstance(app), "refreshTask");
        for (int i = 0; refresh != null && !refresh.isFinished() && i < 1000; i++) {
            Thread.sleep(10);
        }

        for (SdkSettings.Feature feature : SdkSettings.Feature.values()) {
            System.out.println("Feature " + feature + ": " + (feature.isAvailable() ? "on" : "off"));
        }
        System.out.println("Registered for ads: " + PermissionChecker.isAdsRegistered(app)
                + ", for maps: " + PermissionChecker.isIdRegistered(
                CommunicationProvider.getProfileStore(app)));
        ScanConfig scan = ConfigManager.getScanConfig(app);
        System.out.println("Stored config: fine scan every " + scan.getFineLocationScanInterval() + " ms, gps "
                + (scan.isGpsProviderEnabled() ? "on" : "off") + " every " + scan.getGpsScanInterval()
                + " ms, service idle lifespan " + ConfigManager.getServiceConfig(app).getIdleServiceLifespan()
                + " ms, stalker " + (ConfigManager.getStalkerConfig(app).isEnabled() ? "on" : "off")
                + " (dwell " + ConfigManager.getStalkerConfig(app).getDwellTime() + " ms)");
    }

    /** A native-ad tile image loaded from the backend, then a list of 20 rows with a wrapped adapter, scrolled. */
    private void showNativeTileAndList() throws Exception {
        ImageView image = new ImageView(app);
        image.setId(R.id.ilm_image);
        image.layout(0, 0, 80, 80);
        final String url = server.getBaseUrl() + "images/native_image.png";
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
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        System.out.println("Image shown: " + shown.getWidth() + " x " + shown.getHeight() + " px in an 80 x 80 view");
        ImageView again = new ImageView(app);
        again.setId(R.id.ilm_image);
        System.out.println("Same image in a new tile loading: " + ImageViewLoader.loadImage(again, url)
                + ", from the cache: " + (((BitmapDrawable) again.getDrawable()).getBitmap() == shown));

        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = NativeListTest.rows(); // 20 rows, three view types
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
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.scrollBy(0, 650);
        list.scrollBy(0, 5000);
    }

    /** An SDK part fails: the started reporter stores the error and sends it to the log-stream replacement. */
    private void reportAnError() throws Exception {
        LogStreamServer logStream = new LogStreamServer();
        logStream.createStream("log-central-main-stream");
        System.setProperty(LogStreamClient.ENDPOINT_PROPERTY, logStream.getUrl());
        System.out.println("Log stream replacement at " + logStream.getUrl());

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
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:01", "[WPA2-PSK]", -52, 2412),
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:02", "[WPA2-PSK]", -61, 2437),
                ShadowScanResult.newInstance("plaza", "00:11:22:33:44:03", "[ESS]", -66, 2462)));
        ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-23.5615);
        gps.setLongitude(-46.6558);
        gps.setAccuracy(8);

        LocationHost android = new LocationHost() {
            @Override
            public void onLocation(LocationResult location, LocationMeta meta) {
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
        System.out.println("Location updates:");
        NorneRa.requestLocationUpdates(app, android);
        android.runStartedServices();
        gps.setTime(System.currentTimeMillis());
        locations.simulateLocation(gps);
        android.awaitHeard(1);
        android.settle(Duration.ofMillis(ConfigManager.getScanConfig(app).getFineLocationScanInterval()));
        android.awaitHeard(2);
        NorneRa.removeLocationUpdates(app, android);

        System.out.println("Single fix:");
        NorneRa.requestLocation(app, android);
        android.runStartedServices();
        gps.setTime(System.currentTimeMillis());
        locations.simulateLocation(gps);
        android.awaitHeard(3);
        System.out.println("Last location kept for ads: " + LocationCache.getResult(app));
        android.stop();
    }
}
