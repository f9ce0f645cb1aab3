package com.nornera.android.location;

import android.app.Service;
import android.content.Context;

import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.DeadlineTimer;
import com.nornera.android.private_.LocationUpdates;

/**
 * Keeps the one {@link LocationService} for the life of NorneRaService and stops the service once
 * it has been idle for {@code ServiceConfig.getIdleServiceLifespan()}.
 */
public enum LocationServiceController
{
    /**
     * The enum's one constant holds the only engine in the process.
     */
    INSTANCE;

    private LocationService service;
    private DeadlineTimer idleTimer;

    /**
     * Creates the engine; called with the application context.
     */
    public synchronized void onServiceCreated(Context context)
    {
        // A repeated create keeps the running engine, so there is never a second one.
        if (service == null)
        {
            service = new LocationService(context);
            service.start();
        }
    }

    /**
     * Stops every component; called with the service when the location feature is off or failed.
     */
    public synchronized void onServiceDisabled(Context context)
    {
        stopEngine();
    }

    public synchronized void onServiceDestroyed(Context context)
    {
        stopEngine();
    }

    /**
     * Stops the service (NorneRaService) once the app has had no listener for the idle lifespan;
     * a new request (the service's request action) cancels the wait.
     */
    public synchronized void onServiceIdle(final Service norneRaService)
    {
        if (service == null)
        {
            return;
        }
        // One timer per engine, bound to that engine's thread. Later idle calls reschedule the
        // same timer.
        if (idleTimer == null)
        {
            idleTimer = new DeadlineTimer(service.getScheduler(), new Runnable()
            {
                @Override
                public void run()
                {
                    // Checked again when the timer fires, since a listener may have been added
                    // during the wait.
                    if (!LocationUpdates.hasListeners())
                    {
                        norneRaService.stopSelf();
                    }
                }
            });
        }
        idleTimer.schedule(ConfigManager.getServiceConfig(norneRaService).getIdleServiceLifespan());
    }

    public synchronized void onServiceBusy()
    {
        // Nothing to cancel before the first idle call.
        if (idleTimer != null)
        {
            idleTimer.cancel();
        }
    }

    private void stopEngine()
    {
        if (service != null)
        {
            service.stop();
            // Both are dropped because the timer belongs to the stopped engine's thread. The next
            // idle call builds one on the new engine.
            service = null;
            idleTimer = null;
        }
    }

    /**
     * The running engine, or null while NorneRaService is not created.
     */
    public synchronized LocationService getService()
    {
        return service;
    }
}
