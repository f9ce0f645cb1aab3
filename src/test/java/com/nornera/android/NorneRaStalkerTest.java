package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.nornera.android.location.LocationError;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.CrowdSourcingLocationListener;
import com.nornera.android.private_.GeofenceResult;
import com.nornera.android.private_.GeofenceStorage;
import com.nornera.android.private_.GeofenceTracker;
import com.nornera.android.private_.RemoteConfig;
import com.nornera.android.private_.ResultListener;
import com.nornera.android.private_.Scheduler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The geofence tracker ("stalker") and crowd-sourcing inside the location engine that Android runs,
 * with platform fixes through ShadowLocationManager.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaStalkerTest {

    private static final double LAT = -23.56;
    private static final double LNG = -46.65;
    /** About 111 m of latitude. */
    private static final double M100 = 0.0009;

    private LocationHost host;
    private GeofenceStorage storage;
    private final List<Integer> transitions = new ArrayList<>();
    /**
     * The time of the first fix; every other fix time is counted from it.
     */
    private final long t0 = System.currentTimeMillis();

    @Before
    public void setUp() throws Exception {
        host = LocationHost.newApp();
        storage = new GeofenceStorage(host.app);
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /** The remote config turns the stalker on. */
    private void stalkerOn(int dwellMillis) {
        // dwellMillis is in milliseconds.
        ConfigManager.getStalkerConfig(host.app).update(RemoteConfig.StalkerConfigMessage.newBuilder()
                .setEnabled(true).setDwellTime(dwellMillis).build());
    }

    private void startEngine(String action) {
        host.app.startService(new Intent(host.app, NorneRaService.class).setAction(action));
        host.runStartedServices();
        // The listener is added to each new engine, so transitions collects results from this
        // engine only.
        host.engine().getGeofenceTracker().addListener(new ResultListener() {
            @Override
            public void onResult(GeofenceResult result) {
                transitions.add(result.getTransition());
            }
        });
    }

    /** A platform fix north of the start, seconds after it; the tracker's own thread runs too. */
    private void fix(double metresNorth, double seconds) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        // Converts metres to degrees of latitude: 700 m gives 7 × 0.0009 = 0.0063°.
        fix.setLatitude(LAT + metresNorth / 100 * M100);
        fix.setLongitude(LNG);
        fix.setAccuracy(20);
        fix.setTime(t0 + (long) (seconds * 1000));
        host.locations.simulateLocation(fix);
        host.settle(Duration.ZERO);
        // The tracker works on its own scheduler thread. Idling that looper runs its handling of
        // the fix, and the second settle runs what it posted back. There is no handler until the
        // tracker has started one.
        Scheduler tracker = ReflectionHelpers.getField(host.engine().getGeofenceTracker(), "handler");
        if (tracker.getHandler() != null) {
            shadowOf(tracker.getHandler().getLooper()).idle();
            host.settle(Duration.ZERO);
        }
    }

    private double centreNorth() {
        // The inverse of the conversion in fix: a centre 0.0063° north gives 700.
        return (storage.getGeofence().latitude - LAT) / M100 * 100;
    }

    @Test
    public void leavingTheGeofenceGivesAnExitAndANewGeofenceAroundTheNewFix() {
        stalkerOn(300000);
        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        fix(0, 0);
        // The first fix places a 500 m geofence centred on itself.
        assertEquals(0, centreNorth(), 1);
        assertEquals(500f, storage.getGeofence().radius, 0);

        // 200 m is inside the 500 m radius, so there is no transition and the centre stays put.
        fix(200, 60);
        assertTrue(transitions.isEmpty());
        assertEquals(0, centreNorth(), 1);

        // 700 m out: an exit, and a geofence around the new fix (2.5 m/s over the 300 s dwell).
        fix(700, 260);
        // The exit is recorded as 2.
        assertEquals(Arrays.asList(2), transitions);
        assertEquals(700, centreNorth(), 1);
        // 500 m moved in 260 − 60 = 200 s is 2.5 m/s, and 2.5 × 300 s gives 750 m.
        assertEquals(750f, storage.getGeofence().radius, 5);

        // A fix half a second later, 20 m on: the speed over the half second (40 m/s) sets the
        // radius, not an infinite one.
        fix(720, 260.5);
        assertEquals(720, centreNorth(), 1);
        // 20 m in 0.5 s is 40 m/s, and 40 × 300 s gives 12000 m; the tolerance is 5 %.
        assertEquals(12000f, storage.getGeofence().radius, 600);
    }

    @Test
    public void stayingPastTheDwellTimeGivesADwellThatStartsACrowdSourcingSession() {
        stalkerOn(60000);
        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        fix(0, 0);
        // Still inside the geofence at 30 s, which is short of the 60 s dwell.
        fix(10, 30);
        assertTrue(transitions.isEmpty());
        // No wake lock yet, so no crowd-sourcing session has started.
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // At 61 s the dwell time has passed inside the geofence. This gives a dwell, recorded as
        // 4, and the session it starts holds a wake lock.
        fix(5, 61);
        assertEquals(Arrays.asList(4), transitions);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void theNextEngineKnowsTheGeofence() {
        stalkerOn(300000);
        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        fix(0, 0);
        // Ends this engine; clearing the service makes the next start create a new one.
        host.stop();
        host.service = null;

        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        // The new engine uses the 500 m geofence placed by the first one: 100 m is inside and 700
        // m is outside.
        fix(100, 60);
        fix(700, 160);
        assertEquals(Arrays.asList(2), transitions);
    }

    @Test
    public void theReceiverActionReappliesTheStoredGeofence() throws InterruptedException {
        // A geofence stored by an earlier run (e.g. before a reboot): the new engine knows it only
        // once a receiver action re-applies it.
        stalkerOn(60000);
        // A 500 m geofence at the start point, stored directly rather than by the tracker.
        storage.saveGeofence(GeofenceTracker.buildGeofence(LAT, LNG, 500f, 60000));
        storage.saveRadius(500f);
        host.app.sendBroadcast(new Intent("com.nornera.android.S1NGULWJTXO9QPRQ59MX").setPackage(host.app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts the service from a background thread; this waits up to 5 s.
        for (int i = 0; i < 250 && shadowOf(host.app).peekNextStartedService() == null; i++) {
            Thread.sleep(20);
        }
        host.runStartedServices();
        host.engine().getGeofenceTracker().addListener(new ResultListener() {
            @Override
            public void onResult(GeofenceResult result) {
                transitions.add(result.getTransition());
            }
        });

        fix(100, 0);
        fix(700, 100);
        // There is an exit only because the receiver action re-applied the stored geofence.
        assertEquals(Arrays.asList(2), transitions);
    }

    @Test
    public void withTheConfigOffNothingIsTracked() {
        // The stalker config is never turned on in this test.
        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(LAT);
        fix.setLongitude(LNG);
        fix.setTime(t0);
        // A fix handed to the service reaches the engine; the tracker looks at the config again
        // after 30 s.
        host.app.startService(new Intent(host.app, NorneRaService.class).setAction("com.nornera.android.B1WVN2AD032A3OKFH8J8")
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        host.runStartedServices();
        // 31 s takes the clock past the tracker's 30 s recheck of the config.
        host.settle(Duration.ofSeconds(31));

        // Nothing was asked of the platform and nothing was stored.
        assertTrue(host.locations.getLocationUpdateListeners().isEmpty());
        assertNull(storage.getLastLocation());
        assertNull(storage.getGeofence());
    }

    /** The crowd-sourcing listener, recording what it hears. */
    private static class Crowd extends CrowdSourcingLocationListener {
        final List<Object> heard = new ArrayList<>();

        Crowd() {
            super(org.robolectric.RuntimeEnvironment.getApplication());
        }

        @Override
        public synchronized void onLocation(LocationResult location, LocationMeta meta) {
            // Each call is recorded before it is passed on, so heard keeps the order of arrival.
            heard.add(location);
            super.onLocation(location, meta);
        }

        @Override
        public synchronized void onLocationError(LocationError error, LocationMeta meta) {
            heard.add(error);
            super.onLocationError(error, meta);
        }
    }

    private void crowdConfig(long timeout) {
        // The timeout is in milliseconds.
        ConfigManager.getCrowdSourcingConfig(host.app).update(RemoteConfig.CrowdSourcingConfigMessage.newBuilder()
                .setTimeout(timeout).setInterval(0).build());
    }

    /** The server's answer of an accurate location reaches the engine's listeners. */
    private void accurateFix() throws Exception {
        // Hands a server result straight to the engine's request manager, as if it had come back
        // from a request.
        host.engine().getLocationRequestManager().onLocationUpdate(
                new LocationResult(new JSONObject().put("lat", LAT).put("lng", LNG).put("cs_level", 1)),
                new LocationData(), new LocationMeta());
        host.settle(Duration.ZERO);
    }

    private void awaitHeard(Crowd crowd, int count) throws InterruptedException {
        // Polls for up to 250 × 20 ms = 5 s, settling the host each time.
        for (int i = 0; i < 250 && crowd.heard.size() < count; i++) {
            Thread.sleep(20);
            host.settle(Duration.ZERO);
        }
        assertEquals(count, crowd.heard.size());
    }

    @Test
    public void aCrowdSourcingSessionStartsOnAnAccurateFixHoldsAWakeLockAndEndsAfterItsTimeoutOrTheThirdError()
            throws Exception {
        Crowd crowd = new Crowd();
        // Replaces the singleton so the engine delivers to this recorder.
        ReflectionHelpers.setStaticField(CrowdSourcingLocationListener.class, "instance", crowd);
        // A 400 ms timeout ends the first session within the 700 ms sleep below.
        crowdConfig(400);
        // Wi-Fi off: a scan answers at once with no results.
        WifiManager wifi = (WifiManager) host.app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(false);
        // With scans always available, a scan could still run while Wi-Fi is off.
        shadowOf(wifi).setIsScanAlwaysAvailable(false);
        startEngine("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");

        // Passive: the engine's results reach it; an accurate one starts a session, whose first
        // scan goes to the server at once: with no fix and an unregistered app, an error.
        accurateFix();
        // Two entries: the accurate result, then the session's first error.
        awaitHeard(crowd, 2);
        assertEquals(LocationError.SERVER_ERROR, crowd.heard.get(1));
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        Thread.sleep(700);
        // 700 ms is past the 400 ms timeout, so the session has ended and released its wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());

        // Back to passive: the next accurate result starts a new session, which counts its own
        // errors: one with the next fix, one each scan interval.
        crowdConfig(60000);
        accurateFix();
        // The new result alone makes three; no error from the earlier session is counted.
        awaitHeard(crowd, 3);
        fix(0, 0);
        awaitHeard(crowd, 4);
        long interval = ConfigManager.getScanConfig(host.app).getFineLocationScanInterval();
        host.settle(Duration.ofMillis(interval));
        awaitHeard(crowd, 5);
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        host.settle(Duration.ofMillis(interval));
        awaitHeard(crowd, 6);
        // The third error of this session ends it and releases the wake lock.
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }
}
