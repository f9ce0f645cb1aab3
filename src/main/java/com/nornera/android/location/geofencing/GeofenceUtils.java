package com.nornera.android.location.geofencing;

import android.location.Location;

/**
 * Geofence geometry.
 */
public final class GeofenceUtils
{

    private GeofenceUtils()
    {
    }

    /**
     * Whether the position lies within the geofence's radius.
     */
    public static boolean contains(SimpleGeofence geofence, double latitude, double longitude)
    {
        float[] distance = new float[1];
        Location.distanceBetween(geofence.latitude, geofence.longitude, latitude, longitude, distance);
        // Distance in metres. A position exactly on the radius counts as inside.
        return distance[0] <= geofence.radius;
    }

    /**
     * Same centre and radius; false when the first is null.
     */
    public static boolean isSame(SimpleGeofence first, SimpleGeofence second)
    {
        // Also false when the second is null. Coordinates must match exactly, and ids and trigger
        // settings are not compared.
        return first != null && second != null && first.latitude == second.latitude
                && first.longitude == second.longitude && first.radius == second.radius;
    }
}
