/*
 * Holds, in final fields, the transition code and the fix that caused it; GeofencingManager builds
 * one for each transition a watched geofence makes and passes it to that geofence's listener.
 */
package com.nornera.android.location.geofencing;

import android.location.Location;

/**
 * A transition (1 enter, 2 exit, 4 dwell) at a location.
 */
public class GeofenceEvent
{

    private final int transition;
    private final Location location;

    public GeofenceEvent(int transition, Location location)
    {
        this.transition = transition;
        this.location = location;
    }

    public int getTransition()
    {
        return transition;
    }

    public Location getLocation()
    {
        return location;
    }
}
