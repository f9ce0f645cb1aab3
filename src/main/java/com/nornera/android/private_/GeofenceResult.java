/*
 * Bundles a geofence transition code, the location where it occurred and the geofence it concerns
 * into an immutable value; the constructor fixes all three and the getters only read them back.
 */
package com.nornera.android.private_;

import android.location.Location;

import com.nornera.android.location.geofencing.SimpleGeofence;

/**
 * A transition of the tracked geofence (1 enter, 2 exit, 4 dwell) at a location.
 */
public class GeofenceResult
{

    /**
     * Stored as given; the constructor does not check it against the transition codes.
     */
    private final int transition;
    private final Location location;
    private final SimpleGeofence geofence;

    public GeofenceResult(int transition, Location location, SimpleGeofence geofence)
    {
        this.transition = transition;
        this.location = location;
        this.geofence = geofence;
    }

    public int getTransition()
    {
        return transition;
    }

    public Location getLocation()
    {
        return location;
    }

    public SimpleGeofence getGeofence()
    {
        return geofence;
    }
}
