package com.nornera.android.location;

import android.location.Location;

import com.nornera.android.private_.LocationFixListener;
import com.nornera.android.private_.LocationUpdateListener;

/**
 * Platform fixes on the LocationManager (GPS and network providers as ScanConfig allows): one fix on
 * request, continuous fixes for registered listeners, and the last fix.
 */
public class LocationTracker
{

    private final LocationService service;

    LocationTracker(LocationService service)
    {
        this.service = service;
    }

    /**
     * Hands the next fix to the listener once, or (null, 0) when none comes in time.
     */
    public void requestLocationUpdate(LocationFixListener listener)
    {
        // pending #9
    }

    public Location getLastLocation()
    {
        return null; // pending #9
    }

    /**
     * Hands every fix to the listener through {@link LocationUpdateListener#onLocationChanged}.
     */
    public void register(LocationUpdateListener listener)
    {
        // pending #9
    }

    public void unregister(LocationUpdateListener listener)
    {
        // pending #9
    }
}
