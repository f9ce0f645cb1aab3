package com.nornera.android.private_;

import android.content.Context;
import android.location.Location;

import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;

import java.util.List;

/**
 * Fills a location request: the scan, the platform fix, the app and device, the defaults and the
 * environment; and the meta's provider entries (WIFI, GPS, NETWORK).
 */
public final class RequestEnricher
{

    private RequestEnricher()
    {
    }

    public static void addScanInfo(LocationMeta meta, LocationData request, List<ScanResult> scanResults,
            long timestamp)
    {
        // pending #9
    }

    /**
     * @param location null when there is no fix.
     */
    public static void addLocationInfo(LocationMeta meta, LocationData request, Location location)
    {
        // pending #9
    }

    public static void addDeviceInfo(Context context, LocationData request)
    {
        // pending #9
    }

    public static void addDefaults(LocationData request)
    {
        // pending #9
    }

    public static void addEnvironmentInfo(Context context, LocationData request)
    {
        // pending #9
    }
}
