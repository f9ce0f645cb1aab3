package com.nornera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.location.LocationError;
import com.nornera.android.models.LocationResult;
import com.nornera.android.private_.BackgroundTask;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.LocationDataProto;
import com.nornera.android.private_.ScanTimingPolicy;
import com.nornera.android.private_.SdkSettings;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/**
 * The location jobs as an app calls them through NorneRa, against the backend replacement, with
 * Wi-Fi scans and platform fixes set through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHost.StreetGeocoder.class)
public class NorneRaLocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String COARSE = Manifest.permission.ACCESS_COARSE_LOCATION;

    private LocationHost host;
    private ShadowLocationManager locations;
    private NorneRaServer server;

    @Before
    public void setUp() throws Exception {
        host = LocationHost.newApp();
        locations = host.locations;
        // A strong access point of the store's ground floor, a weak one, and one the server does not know.
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("store", "00:11:22:33:44:01", "[WPA2-PSK]", -48, 2412),
                ShadowScanResult.newInstance("store", "00:11:22:33:44:02", "[ESS]", -58, 2437),
                ShadowScanResult.newInstance("home", "66:77:88:99:aa:bb", "[ESS]", -80, 2462)));
        server = new NorneRaServer();
        server.registerApp("maps-key", "maps-secret");
        // Points the SDK at the local server. tearDown clears the property so it does not carry
        // over to other tests.
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
        server.stop();
    }

    private void register(String mapsKey, String mapsSecret) {
        NorneRaOptions.newInstance(host.app).setMapsKey(mapsKey, mapsSecret);
    }

    /**
     * The platform fix that the engine waits for along with the scan.
     */
    private void fix() {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.5614);
        fix.setLongitude(-46.6559);
        fix.setAccuracy(20);
        // The fix is stamped with the current time, like a fresh platform fix.
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
    }

    private void answerSingleFix() throws InterruptedException {
        register("maps-key", "maps-secret");
        // Order matters here: the service must be started and listening before the fix, or the
        // simulated fix reaches no listener.
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        fix();
        host.awaitHeard(1);
    }

    private void radiosOff() {
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        shadowOf(wifi).setScanResults(Collections.<android.net.wifi.ScanResult>emptyList());
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
    }

    @Test
    public void updatesArriveEachScanCycleUntilRemoved() throws Exception {
        // The app starts the SDK: the remote config scans every 20 s (FINE) and allows GPS.
        NorneRaOptions options = NorneRaOptions.newInstance(host.app);
        options.setMapsKey("maps-key", "maps-secret");
        NorneRa.init(host.app, options);
        // Waits up to about 5 s for the remote config refresh, so its 20 s scan interval and its
        // GPS permission are in effect before updates are requested.
        BackgroundTask refresh = ReflectionHelpers.getField(ConfigManager.getInstance(host.app), "refreshTask");
        for (int i = 0; !refresh.isFinished() && i < 250; i++) {
            Thread.sleep(20);
        }
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Only the app's scans go to the server (a crowd-sourcing session would add its own).
        SdkSettings.Feature.CROWDSOURCING.deactivate();

        NorneRa.requestLocationUpdates(host.app, host);
        host.runStartedServices();
        // Exactly one GPS listener, because the config allows GPS and the provider is enabled.
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).size());
        fix();
        host.awaitHeard(1);

        // At 19 s the next cycle is not yet due. The sleep lets any server lookup thread finish,
        // so a second answer, if there were one, would show here.
        host.settle(Duration.ofSeconds(19));
        Thread.sleep(200);
        host.settle(Duration.ZERO);
        assertEquals(1, host.heard.size());
        // At 20 s the second cycle runs and answers.
        host.settle(Duration.ofSeconds(1));
        host.awaitHeard(2);

        NorneRa.removeLocationUpdates(host.app, host);
        host.settle(Duration.ofSeconds(60));
        Thread.sleep(200);
        host.settle(Duration.ZERO);
        assertEquals(2, host.heard.size());
        // One server lookup per cycle: two cycles, two requests.
        assertEquals(2, server.getRecords("location").size());
        for (Object heard : host.heard) {
            assertEquals("R1001", ((LocationResult) heard).getRetailId());
        }
    }

    @Test
    public void aPlatformFixIsAskedForAtMostOnceAGpsScanInterval() {
        // The first call in a fresh app returns true. A second call straight after falls within
        // the interval and returns false.
        assertTrue(ScanTimingPolicy.shouldScan(host.app));
        assertFalse(ScanTimingPolicy.shouldScan(host.app));
    }

    @Test
    public void singleFixAnswersOnceWithTheIndoorPositionOfTheScannedAccessPoints() throws Exception {
        answerSingleFix();

        // The scan went to the server with the maps key.
        NorneRaServer.Record record = server.getRecords("location").get(0);
        assertEquals("maps-key", record.appId);
        LocationDataProto.Data sent = LocationDataProto.Data.parseFrom(record.body);
        // All three access points are sent, including the one the server does not know.
        assertEquals(3, sent.getScanSignalCount());
        assertEquals(LocationDataProto.Accuracy.FINE, sent.getAccuracyLevel());

        // Ground floor of R1001, between its two access points (x 10 and 40), weighted by signal
        // power (10 dB stronger: 10 times the weight).
        LocationResult result = (LocationResult) host.heard.get(0);
        assertEquals("R1001", result.getRetailId());
        assertEquals(Integer.valueOf(0), result.getFloor());
        // Worked numbers: -48 dBm against -58 dBm gives weights 10 and 1, so x = (10·10 + 40·1) /
        // 11 = 140/11 ≈ 12.73.
        assertEquals(140.0 / 11, result.getX(), 0.001);
        assertEquals(20.0, result.getY(), 0.01);
        assertTrue(result.toJSON(null).has("precision"));
        assertEquals("Avenida Paulista", result.getAddress().getThoroughfare());
        assertEquals("Sao Paulo", result.getAddress().getLocality());
        // The last result is kept for ads.
        assertEquals("R1001", LocationCache.getResult(host.app).getRetailId());

        // One answer only: the next scan cycles reach no listener.
        host.settle(Duration.ofSeconds(60));
        Thread.sleep(200);
        host.settle(Duration.ZERO);
        assertEquals(1, host.heard.size());
    }

    @Test
    public void theServiceStopsItselfAfterAnAnsweredSingleFix() throws Exception {
        answerSingleFix();
        // The answer leaves no listener: the service runs its clean-up and stops after its idle lifespan.
        host.runStartedServices();
        // Four minutes covers the idle lifespan after the clean-up.
        host.settle(Duration.ofMinutes(4));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void radiosOffAfterAnEarlierFixGiveProviderDisabled() throws Exception {
        // Only the app's scans go to the server.
        SdkSettings.Feature.CROWDSOURCING.deactivate();
        answerSingleFix();

        // Wi-Fi and both providers off: the earlier fix is not handed on as a new one.
        radiosOff();
        NorneRa.requestLocationUpdates(host.app, host);
        host.runStartedServices();
        host.awaitHeard(2);
        // Index 0 is the earlier fix from answerSingleFix(), so the error is the second thing
        // heard.
        assertEquals(LocationError.PROVIDER_DISABLED, host.heard.get(1));
    }

    @Test
    public void noLocationGivesOnLocationErrorSayingWhy() throws InterruptedException {
        register("maps-key", "maps-secret");
        // Wi-Fi and the location providers are off.
        radiosOff();
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        host.awaitHeard(1);

        // A platform fix, but no location permission: nothing is sent.
        shadowOf(host.app).denyPermissions(FINE, COARSE);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        fix();
        host.awaitHeard(2);
        assertEquals(Arrays.<Object>asList(LocationError.PROVIDER_DISABLED, LocationError.PERMISSION_DENIED), host.heard);
        assertTrue(server.getRecords("location").isEmpty());
    }

    @Test
    public void aRefusedAppGetsAnErrorAndAnUnregisteredOneNoServerLookup() throws Exception {
        // A maps key the server does not know is refused; with no platform fix either, nothing
        // located the device.
        register("maps-key", "wrong-secret");
        // With the network provider off, the server lookup is the only way to locate the device.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        host.awaitHeard(1);
        assertEquals(Arrays.<Object>asList(LocationError.SERVER_ERROR), host.heard);
        // The server refused the request with 401, and that reached the listener as SERVER_ERROR.
        assertEquals(401, server.getRecords("location").get(0).status);

        host.stop();
        // A new app without a maps key. The record count below stays at 1, so this request never
        // reached the server.
        host = LocationHost.newApp();
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        fix();
        host.awaitHeard(1);
        assertEquals(Arrays.<Object>asList(LocationError.SERVER_ERROR), host.heard);
        assertEquals(1, server.getRecords("location").size());
    }

    @Test
    public void grantingThePermissionServesTheWaitingListeners() {
        shadowOf(host.app).denyPermissions(FINE, COARSE);
        NorneRa.requestLocationUpdates(host.app, host);
        // Drops the start that the update request queued, so the only start left is the one the
        // permission grant triggers.
        shadowOf(host.app).clearStartedServices();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        NorneRa.requestLocationPermission(controller.get(), true);
        assertArrayEquals(new String[] {FINE, COARSE},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        // The system dialog pauses the activity; the user grants fine location.
        controller.pause();
        shadowOf(host.app).grantPermissions(FINE);
        controller.resume();
        assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B",
                shadowOf(host.app).getNextStartedService().getAction());
    }
}
