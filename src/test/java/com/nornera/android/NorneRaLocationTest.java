package com.nornera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.nornera.android.location.LocationError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowScanResult;

import java.util.Arrays;

/**
 * The location jobs as an app calls them through NorneRa, with Wi-Fi scans and platform fixes set
 * through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class NorneRaLocationTest {

    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;

    private LocationHost host;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        host = new LocationHost();
        locations = shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE));
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf((WifiManager) host.app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Arrays.asList(
                ShadowScanResult.newInstance("store", "00:11:22:33:44:01", "[WPA2-PSK]", -48, 2412),
                ShadowScanResult.newInstance("store", "00:11:22:33:44:02", "[ESS]", -70, 2437)));
    }

    @After
    public void tearDown() {
        host.stop();
    }

    /**
     * The scan was handed in; the platform fix comes.
     */
    private void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setAccuracy(20);
        fix.setTime(System.currentTimeMillis());
        locations.simulateLocation(fix);
    }

    @Test
    public void noPermissionGivesOnLocationError() throws InterruptedException {
        NorneRa.requestLocation(host.app, host);
        host.runStartedServices();
        fix(-23.5614, -46.6559);

        host.awaitHeard(1);
        assertEquals(Arrays.<Object>asList(LocationError.PERMISSION_DENIED), host.heard);
    }

    @Test
    public void grantingThePermissionServesTheWaitingListeners() {
        NorneRa.requestLocationUpdates(host.app, host);
        shadowOf(host.app).clearStartedServices();
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();

        NorneRa.requestLocationPermission(controller.get(), true);
        assertArrayEquals(new String[] {FINE, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(controller.get()).getLastRequestedPermission().requestedPermissions);

        // The system dialog pauses the activity; the user grants fine location.
        controller.pause();
        shadowOf(host.app).grantPermissions(FINE);
        controller.resume();
        assertEquals("com.nornera.android.location.35P9UYOU7RMPTCR0VX7B",
                shadowOf(host.app).getNextStartedService().getAction());
    }
}
