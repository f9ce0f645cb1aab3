package com.nornera.android.location;

import android.content.Context;

/**
 * Keeps the one {@link LocationService} for the life of NorneRaService and stops the service once
 * it has been idle for {@code ServiceConfig.getIdleServiceLifespan()}.
 */
public enum LocationServiceController
{
    INSTANCE;

    private LocationService service;

    /**
     * Creates the engine; called with the application context.
     */
    public synchronized void onServiceCreated(Context context)
    {
        // pending #9
    }

    /**
     * Stops every component; called with the service when the location feature is off or failed.
     */
    public synchronized void onServiceDisabled(Context context)
    {
        // pending #9
    }

    public synchronized void onServiceDestroyed(Context context)
    {
        // pending #9
    }

    /**
     * The running engine, or null while NorneRaService is not created.
     */
    public synchronized LocationService getService()
    {
        return service;
    }
}
