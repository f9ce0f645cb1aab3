package com.nornera.android.location;

import android.content.Intent;

import com.nornera.android.NorneRaService;

/**
 * Makes the handler of NorneRaService's actions.
 */
public final class LocationServiceFactory
{

    private LocationServiceFactory()
    {
    }

    public static NorneRaService.ServiceHandler createServiceHandler(final NorneRaService service)
    {
        return new NorneRaService.ServiceHandler()
        {
            /**
             * Applies the pending requests of LocationUpdates and LocationRequests to the engine.
             */
            @Override
            public void handleRequest(Intent intent)
            {
                // pending #9
            }

            /**
             * Stops the engine's components and the service; the intent is null after an error.
             */
            @Override
            public void handleCleanup(Intent intent)
            {
                // pending #9
            }

            @Override
            public void handleRefresh(Intent intent)
            {
                // pending #9
            }

            @Override
            public void handleLocation(Intent intent)
            {
                // pending #9
            }

            /**
             * The receiver's actions, e.g. the two that re-apply the geofence
             * (GeofenceTracker.handleIntent).
             */
            @Override
            public void handleUnknown(Intent intent)
            {
                // pending #9
            }
        };
    }
}
