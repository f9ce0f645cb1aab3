package com.nornera.android.location.geofencing;

import com.google.android.gms.common.api.Status;

/**
 * Receives the news of the geofences registered under a listener id.
 */
public interface GeofencingListener
{

    void onStateChanged(GeofencingManager.StateChange event);

    /**
     * Called on the engine thread, once per transition of one geofence.
     */
    void onGeofenceTriggered(GeofenceEvent event);

    /**
     * The outcome of a Play services geofencing call; never called without Play services.
     */
    void onStatus(Status status);
}
