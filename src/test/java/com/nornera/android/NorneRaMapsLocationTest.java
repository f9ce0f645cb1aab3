/*
 * Checks the maps location updates an app asks for through NorneRa, with the test class itself as
 * the listener. setUp creates a fresh app through LocationHost, a scan of two access points, a
 * backend replacement and a maps key. start requests updates, runs the service, simulates a
 * platform fix and holds DeviceSensors still until the first update arrives. tick then advances
 * time by 100 ms and expects exactly one update, which it returns as a Push. Tests compare
 * positions and angles across ticks; a Push copies x, y and the angle because the SDK moves the
 * same result object later.
 */
package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.GeomagneticField;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.nornera.android.core.communication.DefaultCommunication;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;
import com.nornera.android.private_.LocationEvent;
import com.nornera.android.private_.LocationEventListener;
import com.nornera.android.private_.LocationMonitor;
import com.nornera.android.private_.SensorFusionManager;
import com.nornera.backend.NorneRaServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Maps location updates as an app asks for them through NorneRa: the server's indoor fix, moved by
 * the steps and turned by the heading that the device's sensors (DeviceSensors) give.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LocationHost.StreetGeocoder.class)
public class NorneRaMapsLocationTest implements LocationListener {

    /** One update as the app saw it (the SDK hands the same result object on, moved). */
    static class Push {
        /**
         * These are copied when the update arrives, because later updates move the shared result
         * object in place.
         */
        final float x, y;
        final double angle;
        /**
         * This is kept by reference, so tests can spot a new server fix by the object's identity
         * (== and assertNotSame).
         */
        final LocationResult result;
        final LocationMeta meta;

        Push(LocationResult result, LocationMeta meta) {
            this.x = result.getX();
            this.y = result.getY();
            this.angle = result.parseToJSON().optDouble("ang");
            this.result = result;
            this.meta = meta;
        }
    }

    private final List<Push> pushes = new ArrayList<>();
    private LocationHost host;
    private NorneRaServer server;

    @Override
    public void onLocation(LocationResult location, LocationMeta meta) {
        pushes.add(new Push(location, meta));
    }

    @Override
    public void onLocationError(LocationError error, LocationMeta meta) {
        // Every scenario here expects positions only, so any error fails the test at once.
        throw new AssertionError(error);
    }

    @Before
    public void setUp() throws Exception {
        host = LocationHost.newApp();
        // The first access point is 10 dB stronger, which puts the first server fix nearer x 10.
        scan(-48, -58);
        server = new NorneRaServer();
        server.registerApp("maps-key", "maps-secret");
        System.setProperty(DefaultCommunication.API_URL_PROPERTY, server.getBaseUrl());
        // Only the maps key is set; NorneRa.init is not called here.
        NorneRaOptions.newInstance(host.app).setMapsKey("maps-key", "maps-secret");
    }

    @After
    public void tearDown() {
        host.stop();
        System.clearProperty(DefaultCommunication.API_URL_PROPERTY);
        server.stop();
    }

    /** The signals of the store's two ground-floor access points (x 10 and 40, y 20). */
    private void scan(int first, int second) {
        // This replaces the scan results; calling it again later changes where the next server fix
        // puts the device.
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("store", "00:11:22:33:44:01", "[WPA2-PSK]", first, 2412),
                ShadowScanResult.newInstance("store", "00:11:22:33:44:02", "[ESS]", second, 2437)));
    }

    /** Maps updates from a device held still long enough for its heading; the first update is in. */
    private void start(DeviceSensors device) throws InterruptedException {
        NorneRa.requestMapsLocationUpdates(host.app, this);
        host.runStartedServices();
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.5614);
        fix.setLongitude(-46.6559);
        fix.setTime(System.currentTimeMillis());
        host.locations.simulateLocation(fix);
        // Held still for 1.5 s so the heading settles; the loop then polls for up to 250 rounds of
        // 20 ms until the first update arrives.
        device.still(1.5);
        for (int i = 0; i < 250 && pushes.isEmpty(); i++) {
            Thread.sleep(20);
            host.settle(Duration.ZERO);
        }
    }

    /** 100 ms pass: the update they bring. */
    private Push tick() {
        int before = pushes.size();
        host.settle(Duration.ofMillis(100));
        // Exactly one update per 100 ms; none or two fail here.
        assertEquals(before + 1, pushes.size());
        return pushes.get(before);
    }

    private static void assertAngle(double expected, double actual, double delta) {
        // IEEEremainder wraps the difference into [-π, π], so angles a full turn apart compare
        // equal; for example, a difference of 2π - 0.02 becomes -0.02.
        assertEquals(0, Math.IEEEremainder(actual - expected, 2 * Math.PI), delta);
    }

    @Test
    public void stepsMoveThePositionAlongTheHeadingAndAServerFixPullsItBackGradually() throws Exception {
        DeviceSensors device = new DeviceSensors(0);
        start(device);
        Push before = tick();
        assertTrue(before.meta.getProvider(ProviderLocation.Provider.DEAD_RECKONING).isActive());

        device.walk(6);
        device.still(0.5);
        Push after = tick();
        // The distance walked is 6 steps × step length × map scale; x grows with sin(angle) and y
        // shrinks with cos(angle), so an angle of 0 moves the position towards smaller y.
        double walked = 6 * LocationEvent.STEP_LENGTH * before.result.getMapScale();
        assertEquals(before.x + walked * Math.sin(after.angle), after.x, 0.05);
        assertEquals(before.y - walked * Math.cos(after.angle), after.y, 0.05);
        assertAngle(before.angle, after.angle, 0.02);

        // The next scan places the device near the other access point (x 410 / 11, y 20): each
        // 700 ms the position moves an eighth of the way there.
        scan(-58, -48);
        // Ten seconds let a new scan cycle send the changed signals to the server.
        host.settle(Duration.ofSeconds(10));
        Push fixed = tick();
        // The loop ticks until the result object changes, which marks the new server fix.
        for (int i = 0; i < 100 && fixed.result == after.result; i++) {
            Thread.sleep(20);
            fixed = tick();
        }
        assertNotSame(after.result, fixed.result);
        // The gap runs from the last pre-fix position to the new fix at x 410/11, y 20; each later
        // move must cover an eighth of it in that direction.
        double gap = Math.hypot(410.0 / 11 - after.x, 20 - after.y);
        List<Integer> moves = new ArrayList<>();
        Push last = fixed;
        // Thirteen ticks (1.3 s) are run, and the ticks at which the position changed are
        // recorded; the last two such ticks must be 7 apart, that is 700 ms.
        for (int i = 1; i < 14; i++) {
            Push next = tick();
            if (next.x != last.x || next.y != last.y) {
                moves.add(i);
                assertEquals(gap / 8, Math.hypot(next.x - last.x, next.y - last.y), 0.01);
                assertEquals(Math.atan2(20 - after.y, 410.0 / 11 - after.x),
                        Math.atan2(next.y - last.y, next.x - last.x), 0.01);
            }
            last = next;
        }
        assertEquals(7, moves.get(moves.size() - 1) - moves.get(moves.size() - 2));
    }

    @Test
    public void theAngleIsTheHeadingOfTheMagnetometersNorthAndFollowsATurn() throws Exception {
        // The phone points 30 degrees east of magnetic north; the map's bearing is subtracted.
        DeviceSensors device = new DeviceSensors(30);
        start(device);
        Push still = tick();
        // The magnetic declination at the fix's position, at altitude 0 and the current time; the
        // expected angle is the 30 degree heading plus the declination, minus the map bearing, in
        // radians.
        double declination = new GeomagneticField(still.result.getLatitude().floatValue(),
                still.result.getLongitude().floatValue(), 0, System.currentTimeMillis()).getDeclination();
        double mapBearing = Math.toRadians(still.result.getMapOrientation());
        assertAngle(Math.toRadians(30 + declination) - mapBearing, still.angle, 0.02);

        // Turning 90 degrees over 1 s, then holding still, must add π/2 to the angle.
        device.turn(90, 1);
        device.still(1.5);
        assertAngle(still.angle + Math.PI / 2, tick().angle, 0.03);
    }

    @Test
    public void aPositionedFixWithoutRetailAfterOneInTheStoreIsTakenAtOnce() throws Exception {
        start(new DeviceSensors(0));
        final Push inStore = tick();
        // A copy of the in-store fix with no retail and x set to 5, so that it can be recognised
        // when it arrives.
        final LocationResult outside = new LocationResult();
        inStore.result.copyLocationTo(outside);
        inStore.result.copyBasicTo(outside);
        ReflectionHelpers.setField(outside, "retailId", null);
        ReflectionHelpers.setField(outside, "x", 5f);
        final LocationMonitor monitor = host.engine().getLocationMonitor();
        // The update is posted through the engine's scheduler rather than called directly, so it
        // is handled with the engine's other work.
        host.engine().getScheduler().post(monitor, new Runnable() {
            @Override
            public void run() {
                monitor.onLocationUpdate(outside, new LocationData(), inStore.meta);
            }
        });
        // A server fix still in flight may come first: the injected one follows within a few updates.
        float x = tick().x;
        // Up to six updates are allowed for the injected fix to show up as x 5.
        for (int i = 0; i < 5 && x != 5; i++) {
            x = tick().x;
        }
        assertEquals(5, x, 0.01);
    }

    @Test
    public void aStoppedStepDetectorRunsAgainForANewListener() throws Exception {
        start(new DeviceSensors(0));
        // A separate step detector built on the engine; after adding and removing a listener and
        // stopping it, the loop waits up to 1 s for it to stop running.
        SensorFusionManager detector = new SensorFusionManager(host.engine());
        LocationEventListener listener = new LocationEventListener() {
            @Override
            public void dispatch(LocationEvent event) {
            }
        };
        detector.addListener(listener);
        detector.removeListener(listener);
        detector.stop();
        for (int i = 0; i < 50 && detector.isRunning(); i++) {
            Thread.sleep(20);
        }
        assertFalse(detector.isRunning());
        detector.addListener(listener);
        // Adding a listener again must restart the detector; it is stopped afterwards so no sensor
        // listener remains.
        assertTrue(detector.isRunning());
        detector.stop();
    }

    @Test
    public void updatesComeEvery100msUntilTheListenerIsRemoved() throws Exception {
        DeviceSensors device = new DeviceSensors(0);
        start(device);
        // Five updates in a row, each asserted to come in its own 100 ms.
        for (int i = 0; i < 5; i++) {
            tick();
        }
        // After removal and running the services the SDK started, a full second brings no further
        // update.
        NorneRa.removeMapsLocationUpdates(host.app, this);
        host.runStartedServices();
        int count = pushes.size();
        host.settle(Duration.ofSeconds(1));
        assertEquals(count, pushes.size());
        // With no listener left the service stops after its idle lifespan; its engine lets go of
        // the sensors.
        assertFalse(device.shadow.getListeners().isEmpty());
        host.settle(Duration.ofMinutes(3));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        host.stop();
        for (int i = 0; i < 50 && !device.shadow.getListeners().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertTrue(device.shadow.getListeners().isEmpty());
    }
}
