package com.nornera.android.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.nornera.android.NorneRaService;
import com.nornera.android.private_.LocationUpdates;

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
                // Null before the service is created or after it is disabled; the request is then
                // ignored.
                final LocationService engine = LocationServiceController.INSTANCE.getService();
                if (engine != null)
                {
                    // A request ends any idle countdown.
                    LocationServiceController.INSTANCE.onServiceBusy();
                    // The pending requests are applied on the engine thread.
                    engine.getScheduler().post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LocationUpdates.apply(engine);
                        }
                    });
                }
            }

            /**
             * Stops the engine's components and the service; the intent is null after an error,
             * else (sent when the app's last listener went) the service stops after its idle
             * lifespan.
             */
            @Override
            public void handleCleanup(Intent intent)
            {
                if (intent == null)
                {
                    // After an error, the service stops at once with no idle wait.
                    service.stopSelf();
                }
                else
                {
                    LocationServiceController.INSTANCE.onServiceIdle(service);
                }
            }

            /**
             * A new fix and scan for every listener.
             */
            @Override
            public void handleRefresh(Intent intent)
            {
                LocationService engine = LocationServiceController.INSTANCE.getService();
                if (engine != null)
                {
                    // Unlike handleRequest, this runs on the caller's thread and is not posted.
                    LocationUpdates.refresh(engine);
                }
            }

            /**
             * A platform fix handed to the service (LocationManager's KEY_LOCATION_CHANGED).
             */
            @Override
            public void handleLocation(Intent intent)
            {
                LocationService engine = LocationServiceController.INSTANCE.getService();
                // An intent without the extra gives null and is dropped.
                Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
                if (engine != null && location != null)
                {
                    // The tracker posts the fix to the engine thread.
                    engine.getLocationTracker().onLocationChanged(location);
                }
            }

            /**
             * The receiver's actions, e.g. the two that re-apply the geofence
             * (GeofenceTracker.handleIntent).
             */
            @Override
            public void handleUnknown(Intent intent)
            {
                LocationService engine = LocationServiceController.INSTANCE.getService();
                if (engine != null)
                {
                    // Every other action goes to the geofence tracker, which decides what to do
                    // with it.
                    engine.getGeofenceTracker().handleIntent(intent);
                }
            }
        };
    }
}
