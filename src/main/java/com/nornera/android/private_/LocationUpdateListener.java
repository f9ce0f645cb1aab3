package com.nornera.android.private_;

import android.location.Location;

import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;

/**
 * Receives location updates of the engine: LocationMonitor's dead-reckoned results, and the platform
 * fixes of the engine's location tracker. A listener overrides the one it registers for.
 */
public interface LocationUpdateListener
{

    /**
     * A result of LocationMonitor (maps updates).
     */
    default void onLocationUpdate(LocationResult result, LocationMeta meta)
    {
    }

    /**
     * A platform fix of the location tracker, with its time.
     */
    default void onLocationChanged(Location location, Long timestamp)
    {
    }
}
