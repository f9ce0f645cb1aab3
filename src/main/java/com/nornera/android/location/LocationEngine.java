package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.private_.Scheduler;

/**
 * The parts of the location engine that its components reach; {@link LocationService} is the one
 * implementation.
 */
public interface LocationEngine
{

    /**
     * The context the engine was built with; the controller passes the application context.
     */
    Context getContext();

    /**
     * The engine thread, which also makes the components' own worker threads.
     */
    Scheduler getThreadManager();

    /**
     * Built by the engine with the engine itself.
     */
    GeofencingManager getGeofencingManager();

    /**
     * The platform fixes (LocationManager) to which components register.
     */
    LocationTracker getLocationTracker();

    /**
     * Tracks whether each component runs, is stopping, or has stopped.
     */
    ComponentRegistry getComponentRegistry();

    /**
     * Reports the error of a component's task and stops that component.
     */
    void handleUncaughtException(Thread thread, Throwable throwable, LocationComponent component);
}
