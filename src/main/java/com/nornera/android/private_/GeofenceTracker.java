/*
 * Keeps one geofence centred on the device's recent position and rebuilds it as the device moves.
 * Location updates arrive through onLocationChanged, and geofence events through
 * onGeofenceTriggered and dispatchResult. Both reach processLocation, which saves the fix in
 * GeofenceStorage and, when needed, computes a new radius and hands the new geofence to
 * updateGeofence. The swap of registered geofences runs on the tracker's own scheduler thread, and
 * pendingCount lets stop defer removal from the component registry until every queued swap has
 * finished. Tracking begins only when the config is enabled; otherwise start tries once more after
 * 30 seconds.
 */
package com.nornera.android.private_;

import android.content.Intent;
import android.location.Location;

import com.google.android.gms.common.api.Status;
import com.nornera.android.location.LocationComponent;
import com.nornera.android.location.LocationEngine;
import com.nornera.android.location.geofencing.GeofenceEvent;
import com.nornera.android.location.geofencing.GeofenceUtils;
import com.nornera.android.location.geofencing.GeofencingListener;
import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.location.geofencing.SimpleGeofence;
import com.nornera.android.log.LogTags;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class GeofenceTracker implements LocationComponent, GeofencingListener, LocationUpdateListener, Thread.UncaughtExceptionHandler
{

    private static final String logTag = LogTags.getTag(GeofenceTracker.class);

    /**
     * The delay before the single retry of start. The retry task does not reschedule itself, so if
     * the config is still disabled then, tracking stays off until start is called again.
     */
    private static final long retryDelayMillis = TimeUnit.SECONDS.toMillis(30L);
    private final LocationEngine services;
    private GeofencingManager geofencing;
    protected final GeofenceStorage storage;
    protected final List<ResultListener> listeners;
    private Scheduler handler;
    private CancellableTask retryTask;
    /**
     * Counts geofence swaps that updateGeofence has posted and that have not yet completed.
     */
    private final AtomicInteger pendingCount = new AtomicInteger();

    public GeofenceTracker(LocationEngine services)
    {
        this.services = services;
        listeners = new ArrayList<>();
        storage = new GeofenceStorage(services.getContext());
        handler = services.getThreadManager().createScheduler(this, "AcmeLT", this);
        geofencing = services.getGeofencingManager();
        retryTask = new CancellableTask()
        {
            @Override
            public void execute()
            {
                if (isTrackingEnabled())
                {
                    startTracking();
                }
            }
        };
    }

    @Override
    public void start()
    {
        if (isTrackingEnabled())
        {
            startTracking();
        }
        else
        {
            // Runs retryTask once after retryDelayMillis; tracking starts then only if the config
            // has been enabled by that time.
            services.getThreadManager().schedule(this, retryTask, retryDelayMillis, TimeUnit.MILLISECONDS);
        }
    }

    @Override
    public void stop()
    {
        // Cancelling first keeps a pending retry from re-registering the listeners removed below.
        retryTask.cancel();
        services.getGeofencingManager().removeListener("com.nornera.android.2N9EZDHZ99BCIHQEKXDS");
        services.getLocationTracker().unregister(this);
        // While swaps are still queued, removal is left to the last swap's completion in
        // updateGeofence, which removes the tracker only if the registry is stopping it.
        if (pendingCount.get() == 0)
        {
            services.getComponentRegistry().remove(this);
        }
    }

    @Override
    public void onStateChanged(GeofencingManager.StateChange event)
    {
        if (!event.isPersisted())
        {
            // Clear the stored geofence unless the geofences were persisted
            storage.clearGeofence();
        }
    }

    @Override
    public void onGeofenceTriggered(GeofenceEvent event)
    {
        // The result carries the geofence that is stored at the moment of the event, which
        // dispatchResult may then replace.
        try
        {
            // Forward the geofence event to the listeners
            dispatchResult(new GeofenceResult(event.getTransition(), event.getLocation(), storage.getGeofence()));
        }
        catch (IOException e)
        {
        }
    }

    @Override
    public void onStatus(Status status)
    {

    }

    private void startTracking()
    {
        // The scheduler is started before the registrations below, whose callbacks can lead
        // updateGeofence to post onto it.
        handler.start();
        // Register for location tracking updates
        services.getLocationTracker().register(this);
        // Register for geofence events
        services.getGeofencingManager().addListener(this, "com.nornera.android.2N9EZDHZ99BCIHQEKXDS");
    }

    private boolean isTrackingEnabled()
    {
        StalkerConfig stalkerConfig = ConfigManager.getStalkerConfig(services.getContext());
        // A missing config counts as disabled.
        return stalkerConfig != null && stalkerConfig.isEnabled();
    }

    public void addListener(ResultListener listener)
    {
        listeners.add(listener);
    }

    @Override
    public void onLocationChanged(Location location, Long timestampUpdate)
    {
        // Process the new location
        processLocation(location, false);
    }

    protected void processLocation(Location location, boolean onGeofenceEvent)
    {
        // Discard processing if the location is already processed
        Location lastSavedLocation = storage.getLastLocation();

        // A fix with the same timestamp as the stored one counts as already processed, even if its
        // coordinates differ.
        if ((lastSavedLocation != null) && (lastSavedLocation.getTime() == location.getTime()))
        {
            return;
        }

        // Discard locations that are not accurate enough (unless forced by a geofence event).
        if ((!onGeofenceEvent) && (isLocationInaccurate(location)))
        {
            // A fix with accuracy of 2000 m or worse is dropped before saving, so it never becomes
            // the stored last location.
            return;
        }

        // Save the location
        storage.saveLocation(location);

        // Retrieve the radius and the geofence from the storage
        Float radius = storage.getRadius();
        // lastSavedLocation was read before saveLocation, so it still holds the previous fix that
        // computeRadius measures speed against.
        SimpleGeofence geofence = storage.getGeofence();

        // Check if our geofence is usable
        boolean isGeofenceUnusable = geofence == null || !GeofenceUtils.contains(geofence, location.getLatitude(), location.getLongitude());
        // computeRadius never returns less than 500, so a stored radius above 500 means the last
        // geofence was widened by speed or accuracy. Every accepted fix then recomputes the
        // radius, so it can shrink back.
        boolean isRadiusOutOfRange = radius != null && radius > 500f;

        if ((onGeofenceEvent) || (isGeofenceUnusable) || (isRadiusOutOfRange))
        {
            // Retrieve the dwell time
            int dwellTimeMillis = ConfigManager.getStalkerConfig(services.getContext()).getDwellTime();
            // Compute new radius
            float newRadius = computeRadius(location, lastSavedLocation, dwellTimeMillis);
            // Setup the new geofence
            SimpleGeofence newGeofence = buildGeofence(location.getLatitude(), location.getLongitude(), newRadius, dwellTimeMillis);

            // Update the current geofence if necessary
            if (onGeofenceEvent || !GeofenceUtils.isSame(storage.getGeofence(), newGeofence))
            {
                // Start a new geofence and save it to storage
                updateGeofence(newGeofence);
                // The new geofence and radius are saved right after the swap is posted, not after
                // the swap completes.
                storage.saveGeofence(newGeofence);
                storage.saveRadius(newRadius);
            }
        }
    }

    private boolean isLocationInaccurate(Location location)
    {
        // Accuracy is in metres; a value of 2000 or more counts as inaccurate.
        return location.getAccuracy() >= 2000;
    }

    protected float computeRadius(Location location, Location lastLocation, int dwellTimeMillis)
    {
        // The radius is the largest of 500 m, speed times whole dwell seconds, and the fix's
        // accuracy. Example: 1000 m covered in 100 s gives 10 m/s, and a 60000 ms dwell gives 60 s
        // and so 600 m; with accuracy 30, the radius is 600. toSeconds truncates, so a 1500 ms
        // dwell counts as 1 s.
        return Math.max(500f,
                Math.max(
                        computeSpeed(location, lastLocation)
                                * (TimeUnit.MILLISECONDS.toSeconds(dwellTimeMillis)),
                        location.getAccuracy()
                )
        );
    }

    private float computeSpeed(Location location, Location lastLocation)
    {
        // Speed stays 0 when there is no previous fix or the timestamp has not increased, which
        // leaves the radius to accuracy and the 500 m floor.
        float speed = 0;
        if (lastLocation != null)
        {
            long timeDiff = location.getTime() - lastLocation.getTime();
            if (timeDiff > 0)
            {
                // The copy carries only the previous coordinates into distanceTo. Example: 15 m
                // over 1500 ms gives 15 / 1.5 = 10 m/s.
                Location lastLocationWithZeroSpeed = new Location("");
                lastLocationWithZeroSpeed.setLatitude(lastLocation.getLatitude());
                lastLocationWithZeroSpeed.setLongitude(lastLocation.getLongitude());
                // The gap in seconds with their fraction.
                speed = location.distanceTo(lastLocationWithZeroSpeed) / (timeDiff / 1000f);
            }
        }
        return speed;
    }

    protected void updateGeofence(final SimpleGeofence geofence)
    {
        // The count is incremented before posting, so a stop that comes between the post and its
        // completion sees the swap as pending.
        pendingCount.incrementAndGet();
        // The geofence to unregister is read from storage when the task runs on the scheduler
        // thread, not when it is posted.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Unregister the existing geofence
                unregisterGeofence(storage.getGeofence());
                // Register the new geofence
                registerGeofence(geofence);
                // Post the completion through the thread manager
                services.getThreadManager().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Decremented on the thread-manager thread, while it is incremented on the
                        // caller's thread, so the count is atomic.
                        // isStopping guards against removing twice when stop already removed the
                        // component.
                        if (pendingCount.decrementAndGet() == 0 && services.getComponentRegistry().isStopping(GeofenceTracker.this))
                        {
                            services.getComponentRegistry().remove(GeofenceTracker.this);
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers under the same key string that is used for removal and for the listener
     * registration, with this tracker as the callback.
     */
    private void registerGeofence(SimpleGeofence geofence)
    {
        // Add the geofence to the geofencing list
        geofencing.addGeofences(
                Collections.singletonList(geofence),
                "com.nornera.android.2N9EZDHZ99BCIHQEKXDS", this, true);
    }

    private void unregisterGeofence(SimpleGeofence geofence)
    {
        // Remove the given geofence from geofencing list
        if (geofence != null)
        {
            // When no geofence is stored, the swap only registers the new one.
            geofencing.removeGeofences(
                    Collections.singletonList(geofence),
                    "com.nornera.android.2N9EZDHZ99BCIHQEKXDS", this, true);
        }
    }

    public void dispatchResult(GeofenceResult result) throws IOException
    {
        // Notify all the listeners
        for (ResultListener listener : listeners)
        {
            // Listeners run on the caller's thread, in the order they were added, before the
            // location is reprocessed.
            listener.onResult(result);
        }

        // Transition 2 forces a new geofence; transition 4 updates it only when needed
        int geofenceTransition = result.getTransition();
        Location location = result.getLocation();
        // Any other transition reaches only the listeners.
        if (geofenceTransition == 2)
        {
            processLocation(location, true);
        }
        else if (geofenceTransition == 4)
        {
            processLocation(location, false);
        }
    }

    public void handleIntent(final Intent intent)
    {
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                // This runs on the scheduler thread. Either of the two actions reapplies the
                // stored geofence, and any other action is ignored.
                switch (intent.getAction())
                {
                    case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                    case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                        reapplyGeofence();
                        break;
                }
            }
        });
    }

    private void reapplyGeofence()
    {
        SimpleGeofence geofence = storage.getGeofence();
        if (geofence != null)
        {
            // Reapplying swaps the stored geofence for itself, so it is unregistered and
            // registered again through the normal pendingCount path.
            updateGeofence(geofence);
        }
    }

    @Override
    public void shutdown()
    {
        // Only the scheduler is quit; listeners and registrations are left to stop.
        handler.quit();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Failures on the scheduler thread are passed to the engine together with this component.
        services.handleUncaughtException(t, e, this);
    }

    public static SimpleGeofence buildGeofence(double latitude, double longitude, float radius, int dwellTimeMillis)
    {
        // Every geofence built here shares one id and category, so each swap replaces the same
        // geofence, and only the centre, radius and loitering delay vary. GeofenceStorage also
        // calls this to rebuild the stored geofence.
        return new SimpleGeofence.Builder()
                .setId("stalker_geofence_id")
                .setCategory("stalker_category")
                .setLatitude(latitude)
                .setLongitude(longitude)
                .setRadius(radius)
                .setExpirationDuration(-1L)
                .setLoiteringDelay(dwellTimeMillis)
                .setEnterPriority(6)
                .setDwellPriority(6)
                .setExitPriority(6)
                .setTriggerLimit(1)
                .setEnterCooldown(0L)
                .setExitCooldown(0L)
                .setPersistent(false)
                .setInitialTrigger(0)
                .build();
    }

}
