/*
 * Drives NorneRaService through startService intents and through direct creation under
 * Robolectric. LocationHost supplies the app, the shadow location manager and the running service.
 * One test walks through four actions in turn: request, a delivered fix, refresh and cleanup. It
 * checks the platform listeners, the engine's last fix and the stop after the service goes idle.
 * Another test switches the location feature off and checks that the engine, its step detector and
 * its thread stop along with the service. The last test makes engine building throw and checks
 * that the service stops and the location feature goes off.
 */
package com.nornera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.location.LocationEngine;
import com.nornera.android.location.LocationService;
import com.nornera.android.private_.LocationRequestManager;
import com.nornera.android.private_.LocationResolver;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ServiceRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

/**
 * NorneRaService as Android runs it: its actions, the feature-off branch and an uncaught error.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaServiceTest {

    private LocationHost host;
    private ShadowLocationManager locations;

    @Before
    public void setUp() throws Exception {
        host = LocationHost.newApp();
        locations = host.locations;
    }

    @After
    public void tearDown() {
        host.stop();
    }

    private void start(String action) {
        start(new Intent(host.app, NorneRaService.class).setAction(action));
    }

    private void start(Intent intent) {
        host.app.startService(intent);
        // Under Robolectric, startService only records the intent. Running the started services is
        // what hands it to the service.
        host.runStartedServices();
    }

    @Test
    public void eachActionReachesItsHandler() {
        // request: the app's listener gets its scans and a platform fix asked for.
        NorneRa.requestLocationUpdates(host.app, host);
        // requestLocationUpdates starts the service, and running that start registers exactly one
        // network-provider listener.
        host.runStartedServices();
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // location: a fix handed to the service reaches the engine's tracker, which has its fix.
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(-23.56);
        fix.setLongitude(-46.65);
        fix.setTime(System.currentTimeMillis());
        // The fix travels in the KEY_LOCATION_CHANGED extra, the key Android uses when it delivers
        // locations by intent.
        start(new Intent(host.app, NorneRaService.class).setAction("com.nornera.android.B1WVN2AD032A3OKFH8J8")
                .putExtra(LocationManager.KEY_LOCATION_CHANGED, fix));
        assertEquals(fix, host.engine().getLocationTracker().getLastLocation());
        // No platform listener is left once the fix arrives, so the refresh step below has to
        // register one anew.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        // refresh: a new fix is asked for.
        start("com.nornera.android.2G1GEB4D7GUFPH704NUF");
        assertEquals(1, locations.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).size());

        // cleanup: once the last listener is gone the service stops after its idle lifespan.
        NorneRa.removeLocationUpdates(host.app, host);
        // Removing the last listener starts the service again with the cleanup action. That start
        // is checked before it is run.
        assertEquals("com.nornera.android.0C8IAB1C6YVYJBPGX6HF", shadowOf(host.app).peekNextStartedService().getAction());
        host.runStartedServices();
        // After 2 minutes the service is still alive, and after 4 it has stopped itself, so the
        // idle lifespan lies between 2 and 4 minutes.
        host.settle(Duration.ofMinutes(2));
        assertFalse(shadowOf(host.service.get()).isStoppedBySelf());
        host.settle(Duration.ofMinutes(2));
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
    }

    @Test
    public void featureOffStopsEveryComponentTheEngineAndTheService() throws InterruptedException {
        start("com.nornera.android.2G1GEB4D7GUFPH704NUF");
        LocationService engine = host.engine();
        // The engine thread is taken before the feature goes off, because afterwards the host no
        // longer holds an engine.
        Thread engineThread = engine.getHandler().getLooper().getThread();
        assertTrue(engine.getStepDetector().isRunning());

        SdkSettings.Feature.LOCATION.deactivate();
        start("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B");

        assertNull(host.engine());
        assertTrue(shadowOf(host.service.get()).isStoppedBySelf());
        // The step detector's worker ends, then (every component stopped) the engine thread.
        engineThread.join(5000);
        assertFalse(engine.getStepDetector().isRunning());
        assertFalse(engineThread.isAlive());
    }

    @Test
    public void uncaughtErrorIsReportedAndDisablesTheService() throws InterruptedException {
        // Every LocationRequestManager lookup now throws, so the engine can never be built.
        ServiceRegistry.register(LocationRequestManager.class, new LocationResolver<LocationRequestManager>() {
            @Override
            public LocationRequestManager create(LocationEngine services) {
                throw new IllegalStateException("broken engine");
            }
        });

        // Creating the service directly runs create, which reaches the throwing resolver.
        ServiceController<NorneRaService> service =
                Robolectric.buildService(NorneRaService.class, new Intent()).create();

        assertNull(host.engine());
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The report switches the location feature off for the process.
        for (int i = 0; i < 100 && SdkSettings.Feature.LOCATION.isAvailable(); i++) {
            Thread.sleep(20);
        }
        assertFalse(SdkSettings.Feature.LOCATION.isAvailable());
    }
}
