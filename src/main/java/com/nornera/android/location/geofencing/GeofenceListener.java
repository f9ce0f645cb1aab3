package com.nornera.android.location.geofencing;

import com.nornera.android.models.LocationResult;

import java.util.Collection;

/**
 * Receives geofence transitions with the geofences they concern and the location.
 */
public interface GeofenceListener
{

    /**
     * @param status the transition: 1 enter, 2 exit, 4 dwell.
     */
    void onGeofenceStatus(int status, Collection<SimpleGeofence> claimed, LocationResult location);
}
