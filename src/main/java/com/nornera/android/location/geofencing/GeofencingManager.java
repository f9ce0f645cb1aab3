package com.nornera.android.location.geofencing;

import android.content.Context;

import java.util.List;

/**
 * Keeps geofences per listener id and raises their transitions (1 enter, 2 exit, 4 dwell): through
 * Play services where present, else itself from the fixes it is given.
 */
public class GeofencingManager
{

    private final Context context;

    public GeofencingManager(Context context)
    {
        this.context = context;
    }

    /**
     * @param persisted whether the geofences are kept across restarts.
     */
    public void addGeofences(List<SimpleGeofence> geofences, String listenerId, GeofencingListener listener,
            boolean persisted)
    {
        // pending #11
    }

    public void removeGeofences(List<SimpleGeofence> geofences, String listenerId, GeofencingListener listener,
            boolean persisted)
    {
        // pending #11
    }

    public void addListener(GeofencingListener listener, String listenerId)
    {
        // pending #11
    }

    public void removeListener(String listenerId)
    {
        // pending #11
    }

    /**
     * A change of the registered geofences.
     */
    public static class StateChange
    {

        private final boolean persisted;

        public StateChange(boolean persisted)
        {
            this.persisted = persisted;
        }

        /**
         * False when the geofences were dropped, e.g. the platform forgot them.
         */
        public boolean isPersisted()
        {
            return persisted;
        }
    }
}
