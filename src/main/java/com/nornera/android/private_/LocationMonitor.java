/*
 * Turns server location results into a continuously updated position by dead reckoning with step
 * events. onLocationUpdate stores each result, builds a SensorOffset from its coordinates, scale
 * and orientation, resets or nudges positionState, and schedules a self-reposting PeriodicTask.
 * dispatch moves positionState by each step vector after the SensorOffset rotates and scales it.
 * The periodic task eases in the remaining gap to the latest fix and publishes pendingLocation to
 * LocationUpdateListeners. Readiness needs both the active flag and a SensorOffset with bearing
 * and accuracy, and a pending result older than thirty seconds turns dead reckoning off.
 */
package com.nornera.android.private_;

import android.os.SystemClock;

import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationSource;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationMonitor
        implements LocationEventListener, LocationSource, LocationCallback, Thread.UncaughtExceptionHandler
{
    /**
     * Maximum age of pendingLocation, measured against its in-timestamp, before it counts as
     * stale.
     */
    private static final long LOCATION_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(30);
    private final LocationService services;
    private final PositionSample positionState;

    /**
     * FINE gives a 100 ms task interval; any other value, including null, gives 60000 ms.
     */
    private LocationType powerMode;
    private PeriodicTask updateTask;
    /**
     * Retail id of the last positioned result; hasLocationChanged compares against it.
     */
    private String lastLocationId;
    private LocationMeta resultInfo;
    private LocationResult lastLocation;
    /**
     * Copy of the last positioned result that the task republishes. While it is null,
     * getPendingTimestamp returns 0, so isLocationStale reports true.
     */
    private LocationResult pendingLocation;
    private SensorOffset offsetModel;

    private long lastUpdateTime;
    /**
     * Gap between the last fix and positionState still to be applied; correctDisplacement feeds it
     * in, at most maxOffset per step.
     */
    private Vector2 displacement;
    /**
     * Per-correction cap on how far positionState may move toward the fix.
     */
    private double maxOffset;

    /**
     * Whether updateTask has been posted since the last renewUpdateTask.
     */
    private boolean scheduled;
    private boolean active;
    /**
     * HashSet: adding a listener twice has no effect, and notification order is unspecified.
     */
    private final Set<LocationUpdateListener> listeners;

    public LocationMonitor(LocationService services)
    {
        this.services = services;
        this.powerMode = LocationType.POWER_SAVING;
        this.positionState = new PositionSample(0.0F, 0.0F, 0, 0.0);
        this.displacement = new Vector2(0.0, 0.0);
        this.scheduled = false;
        this.active = false;
        this.listeners = new HashSet<LocationUpdateListener>();
    }

    @Override
    public void start()
    {
        services.getStepDetector().addListener(this);
        services.getLocationRequestManager().addListener(this);
    }

    @Override
    public void stop()
    {
        // renewUpdateTask cancels the running task; the replacement it creates is not posted here,
        // so periodic updates stop.
        listeners.clear();
        renewUpdateTask();
        services.getLifecycle().onStopped(this);

    }

    public void addListener(LocationUpdateListener listener)
    {
        this.listeners.add(listener);
    }

    public void removeListener(LocationUpdateListener listener)
    {
        this.listeners.remove(listener);
    }

    @Override
    public void onLocationUpdate(LocationResult result, LocationData request, LocationMeta info)
    {
        this.resultInfo = info;
        this.lastLocation = result;
        if (result.hasPosition())
        {
            // A new SensorOffset is built only when none exists or the retail id changes. Later
            // fixes at the same id keep the first fix's scale and orientation. The snapshot takes
            // map scale as accuracy, map orientation as the angle and cs level as sample size.
            boolean refreshOffset = offsetModel == null || offsetModel.differsFrom(result.getRetailId());

            if (refreshOffset)
            {
                offsetModel = new SensorOffset(result.getRetailId(), new PositionSnapshot(result.getLatitude(), result.getLongitude(), result.getMapScale(), result.getMapOrientation(), result.getCsLevel()));
            }

            // Readiness is re-evaluated when the offset is replaced or the monitor is not ready.
            // activate needs a snapshot holding both bearing and accuracy.
            if (refreshOffset || !isReady())
            {
                if (offsetModel.hasAccuracy())
                    activate();
                else
                    deactivate();
            }

            // A stale pending location or a new id or floor snaps positionState to the fix. A fix
            // on the same floor instead goes through updateDisplacement and is blended in
            // gradually.
            if (isLocationStale() || hasLocationChanged(result))
            {
                positionState.setX(result.getX().floatValue());
                positionState.setY(result.getY().floatValue());
                // hasLocationChanged compares against positionState's floor.
                positionState.setFloor(result.getFloor().intValue());
            }
            else if (result.getFloor() == positionState.getFloor())
            {
                updateDisplacement(result.toLocationFix());
            }

            // The position moves on a copy: the request manager's other listeners keep the
            // server's result as it came.
            pendingLocation = new LocationResult();
            result.copyLocationTo(pendingLocation);
            result.copyBasicTo(pendingLocation);
            lastLocationId = result.getRetailId();

            // In FINE mode an already scheduled task keeps running. In any other mode each result
            // cancels it and posts a fresh one rather than waiting out the delayed run.
            if (!scheduled || powerMode != LocationType.FINE)
            {
                renewUpdateTask();

                scheduled = true;
                services.getScheduler().post(this, updateTask);
            }
        }
        else if (!isReady())
        {
            // A result without a position reaches listeners only while dead reckoning is not
            // ready.
            notifyListeners(lastLocation, resultInfo);
        }
    }

    @Override
    public void dispatch(LocationEvent event)
    {
        // Steps are ignored until ready; readiness also guarantees offsetModel is non-null below.
        if (!isReady())
        {
            return;
        }

        Vector2 sample = event.getStepVector();
        positionState.offsetBy(offsetModel.adjustOffset(sample));
        // adjustOffset copies the step's x and y into a new vector, so releasing the sample here
        // is done after its last use.
        sample.release();
    }

    public void updateDisplacement(PositionSample position)
    {
        // Example: fix (10, 6) with positionState (2, 0) gives displacement (8, 6) of length 10,
        // so maxOffset is 1.25. With an accuracy scale of 3, scaleByAccuracy(2) is 6, which raises
        // maxOffset to 6.
        displacement = new Vector2(position.getX() - this.positionState.getX(), position.getY() - this.positionState.getY());
        maxOffset = displacement.length() / 8.0;
        if (offsetModel.hasAccuracy())
            maxOffset = Math.max(maxOffset, offsetModel.scaleByAccuracy(2));
    }

    public void setPowerMode(LocationType mode)
    {
        this.powerMode = mode;
        // The task is restarted so the new interval takes effect; it is only posted once a
        // location has arrived.
        renewUpdateTask();
        if (this.lastLocation != null)
        {
            scheduled = true;
            services.getScheduler().post(this, updateTask);
        }
    }

    synchronized public boolean isReady()
    {
        // active becomes true only in onLocationUpdate after offsetModel is set, so the
        // short-circuit keeps offsetModel from being dereferenced while null.
        return active && offsetModel.hasAccuracy();
    }

    private void renewUpdateTask()
    {
        if (updateTask != null)
        {
            updateTask.cancel();
            scheduled = false;
        }

        updateTask = new PeriodicTask()
        {
            @Override
            public void runTask()
            {
                long currentTime = SystemClock.elapsedRealtime();
                // lastUpdateTime changes only when a correction runs, so corrections are gated by
                // TimeUtils.hasElapsed against that time and 700 rather than by the task interval.
                if (TimeUtils.hasElapsed(lastUpdateTime, 700))
                {
                    correctDisplacement();
                    lastUpdateTime = currentTime;
                }

                if (isLocationStale() && pendingLocation != null)
                {
                    // A stale pending location ends dead reckoning. Listeners get the last raw
                    // server result once, and clearing pendingLocation keeps it from repeating.
                    deactivate();
                    notifyListeners(lastLocation, resultInfo);
                    pendingLocation = null;

                }
                else if (pendingLocation != null)
                {
                    pendingLocation.setPosition(positionState);

                    if (services.getOrientationSensor().isAvailable())
                    {
                        // Heading relative to the map orientation, normalized to [-PI, PI]
                        double absoluteAngle = services.getStepDetector().getHeading() - offsetModel.getBearingOffset();
                        // Example: an absolute angle of 4.0 rad becomes 4.0 − 2π ≈ −2.28 rad.
                        double angle = Math.IEEEremainder(absoluteAngle, Math.PI * 2);
                        pendingLocation.setAngle(Float.valueOf((float) angle));


                        // Marks in the shared metadata that a dead-reckoned heading was published.
                        ProviderLocation meta = new ProviderLocation(ProviderLocation.Provider.DEAD_RECKONING);
                        meta.setActive(true);
                        resultInfo.addProvider(meta);
                    }
                    notifyListeners(pendingLocation, resultInfo);
                }

                // The task re-posts itself, so it runs until cancelled by renewUpdateTask.
                services.getScheduler().postDelayed(LocationMonitor.this, updateTask, getUpdateInterval(), TimeUnit.MILLISECONDS);

            }
        };

    }

    private void notifyListeners(LocationResult result, LocationMeta resultInfo)
    {
        for (LocationUpdateListener listener : listeners)
        {
            listener.onLocationUpdate(result, resultInfo);
        }
    }

    private void correctDisplacement()
    {

        // The copy keeps displacement intact while corrections is divided and scaled in place.
        // Example: displacement (8, 6) with maxOffset 1.25 becomes a correction of (1.0, 0.75),
        // leaving (7, 5.25) for later runs. A gap no longer than maxOffset is closed in one step.
        Vector2 corrections = displacement.copy();

        double length = corrections.length();
        if (length > this.maxOffset)
            corrections
                    .divide(length)
                    .scale(this.maxOffset);

        displacement = displacement.subtract(corrections);
        positionState.offsetBy(corrections);
    }

    private boolean isLocationStale()
    {
        // Compared with currentTimeMillis, so the in-timestamp must be in wall-clock milliseconds;
        // with no pending location the age is measured from 0 and is always stale.
        return System.currentTimeMillis() - getPendingTimestamp() > LOCATION_TIMEOUT_MS;
    }

    private boolean hasLocationChanged(LocationResult result)
    {
        // True with no previous id, a different retail id, or a different floor.
        return lastLocationId == null || !lastLocationId.equals(result.getRetailId()) || positionState.getFloor() != result.getFloor();
    }

    private long getPendingTimestamp()
    {
        return this.pendingLocation != null ? pendingLocation.getInTimestamp() : 0;
    }

    private long getUpdateInterval()
    {
        // Example: FINE gives a 100 ms period; POWER_SAVING, or any other mode, gives 60 s.
        long interval = 60000;
        if (powerMode != null)
        {
            switch (powerMode)
            {
                case FINE:
                    interval = 100;
                    break;
            }
        }
        return interval;
    }

    synchronized private void activate()
    {
        active = true;
    }

    synchronized private void deactivate()
    {
        active = false;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        // Delegates to the service so failures are handled alongside the other location sources.
        services.handleUncaughtException(thread, throwable, this);
    }


    @Override
    public void shutdown()
    {
    }

}
