package com.nornera.android.private_;

import android.Manifest;
import android.content.Context;
import android.hardware.SensorManager;
import android.location.Location;

import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.models.AccuracyLevels;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.ProviderLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a location request: the scan, the platform fix, the app and device, the defaults and the
 * environment; and the meta's provider entries (WIFI, GPS, NETWORK).
 */
public final class RequestEnricher
{

    /**
     * The start of this process's location session, sent with every request.
     */
    private static final long SESSION_TIMESTAMP = System.currentTimeMillis();

    private RequestEnricher()
    {
    }

    public static void addScanInfo(LocationMeta meta, LocationData request, List<ScanResult> scanResults,
            long timestamp)
    {
        request.setScanResults(scanResults, timestamp);
        ProviderLocation wifi = new ProviderLocation(ProviderLocation.Provider.WIFI);
        // WIFI counts as active only when the scan found something; its timestamp is set either
        // way.
        wifi.setActive(!scanResults.isEmpty());
        wifi.setTimestamp(timestamp);
        meta.addProvider(wifi);
    }

    /**
     * @param location null when there is no fix.
     */
    public static void addLocationInfo(LocationMeta meta, LocationData request, Location location)
    {
        // GPS is always listed; without a fix it stays inactive and has no timestamp.
        ProviderLocation gps = new ProviderLocation(ProviderLocation.Provider.GPS);
        if (location != null)
        {
            request.setGeoLocation(location);
            request.setMocked(location.isFromMockProvider());
            gps.setActive(true);
            // This is the fix's own time, not the time it was added.
            gps.setTimestamp(location.getTime());
        }
        meta.addProvider(gps);
    }

    /**
     * The app id (maps key), the advertising id and the device's sensors.
     */
    public static void addDeviceInfo(Context context, LocationData request)
    {
        request.setAppId(CommunicationProvider.getFallbackIdentifier(context));
        request.setAdvertisingId(GooglePlayServicesHelper.getAdvertisingId(context));
        List<Sensor> sensors = new ArrayList<Sensor>();
        SensorManager manager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (manager != null)
        {
            // Covers every sensor type; without a sensor service the list is sent empty rather
            // than null.
            for (android.hardware.Sensor sensor : manager.getSensorList(android.hardware.Sensor.TYPE_ALL))
            {
                sensors.add(new Sensor(sensor));
            }
        }
        request.setSensors(sensors);
    }

    public static void addDefaults(LocationData request)
    {
        // The same value goes with every request of the process; it is fixed when this class is
        // first used.
        request.setSessionTimestamp(SESSION_TIMESTAMP);
    }

    /**
     * The location permission the app holds, as an AccuracyLevels.Level (0 for none).
     */
    public static void addEnvironmentInfo(Context context, LocationData request)
    {
        int level = 0;
        // Fine takes precedence over coarse; with neither, the level stays 0.
        if (!PermissionUtils.isDenied(context, Manifest.permission.ACCESS_FINE_LOCATION))
        {
            level = AccuracyLevels.Level.FINE;
        }
        else if (!PermissionUtils.isDenied(context, Manifest.permission.ACCESS_COARSE_LOCATION))
        {
            level = AccuracyLevels.Level.COARSE;
        }
        request.setLocationPermission(level);
    }
}
