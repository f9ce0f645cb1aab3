package com.nornera.android.location;

import android.content.Context;
import android.os.Handler;

import com.nornera.android.location.geofencing.GeofencingManager;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.private_.CrowdSourcingLocationListener;
import com.nornera.android.private_.GeofenceResult;
import com.nornera.android.private_.GeofenceTracker;
import com.nornera.android.private_.LocationCache;
import com.nornera.android.private_.LocationCallback;
import com.nornera.android.private_.LocationMonitor;
import com.nornera.android.private_.LocationRequestManager;
import com.nornera.android.private_.LocationUpdates;
import com.nornera.android.private_.ResultListener;
import com.nornera.android.private_.ScanTimingPolicy;
import com.nornera.android.private_.Scheduler;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.SensorFusionManager;
import com.nornera.android.resources.exception.LocationAccessException;

import java.util.Collections;

/**
 * The location engine: it owns the engine thread, the registry of components, the Wi-Fi scanner,
 * the platform location tracker, the sensor hub and the components built on them
 * (LocationRequestManager, LocationMonitor, SensorFusionManager, GeofenceTracker). Every component
 * reaches the others through its getters; {@link LocationServiceController} keeps the one instance.
 */
public class LocationService implements LocationEngine
{

    private static final String TAG = LogTags.getTag(LocationService.class);

    private final Context context;
    private final Scheduler scheduler;
    private final ComponentRegistry registry;
    private final WifiScanner wifiScanner;
    private final LocationTracker locationTracker;
    private final SensorHub sensorHub;
    private final OrientationSensor orientationSensor;
    private final GeofencingManager geofencingManager;
    private final LocationRequestManager locationRequestManager;
    private final LocationMonitor locationMonitor;
    private final SensorFusionManager stepDetector;
    private final GeofenceTracker geofenceTracker;

    public LocationService(Context context)
    {
        this.context = context;
        // This handler only reports the error and stops no component; component task errors go to
        // handleUncaughtException.
        this.scheduler = new Scheduler("NorneRa-location", new Thread.UncaughtExceptionHandler()
        {
            @Override
            public void uncaughtException(Thread thread, Throwable throwable)
            {
                ErrorReporter.notifyError(TAG, throwable, SdkSettings.Feature.LOCATION);
            }
        });
        // Every part is built with this engine, and the later ones may reach the earlier through
        // the getters. Keep the registry, scanner, tracker and sensor hub ahead of the components.
        this.registry = new ComponentRegistry(this);
        this.wifiScanner = new WifiScanner(this);
        this.locationTracker = new LocationTracker(this);
        this.sensorHub = new SensorHub(context);
        this.orientationSensor = new OrientationSensor(context);
        this.geofencingManager = new GeofencingManager(this);
        this.locationRequestManager = LocationRequestManager.create(this);
        this.locationMonitor = new LocationMonitor(this);
        this.stepDetector = new SensorFusionManager(this);
        this.geofenceTracker = new GeofenceTracker(this);
    }

    /**
     * Registers the components with the registry and starts them on the engine thread; every
     * result of the request manager goes to LocationCache and ScanTimingPolicy. Crowd-sourcing, when
     * enabled, starts with the engine.
     */
    public void start()
    {
        // The thread must run before the start tasks below are posted to it.
        scheduler.start();
        // Added before any component starts, so the request manager's first result is cached too.
        locationRequestManager.addListener(new LocationCallback()
        {
            @Override
            public void onLocationUpdate(LocationResult result, LocationData request, LocationMeta info)
            {
                LocationCache.updateResult(context, result);
                ScanTimingPolicy.recordResult(result, locationRequestManager);
            }
        });
        // Checked once per engine start; enabling it later takes effect only with a new engine.
        if (CrowdSourcingLocationListener.isEnabled(context))
        {
            // Crowd-sourcing takes the engine's results, and the tracker's geofence news.
            CrowdSourcingLocationListener.startPassive(context);
            geofenceTracker.addListener(new ResultListener()
            {
                @Override
                public void onResult(GeofenceResult result)
                {
                    // Only the location is filled in; every other field of this result keeps its
                    // default.
                    LocationResult location = new LocationResult();
                    location.setLocation(result.getLocation());
                    CrowdSourcingLocationListener.getInstance(context).onGeofenceStatus(result.getTransition(),
                            Collections.singletonList(result.getGeofence()), location);
                }
            });
        }
        // Components are registered and started in this order.
        LocationComponent[] components = {locationRequestManager, locationMonitor, stepDetector, geofenceTracker};
        for (final LocationComponent component : components)
        {
            // Registered before its start task is posted, so the registry already knows the
            // component if start fails or stop is called.
            registry.register(component);
            // Posted with the component, so an error in start reaches that component's handler.
            scheduler.post(component, new Runnable()
            {
                @Override
                public void run()
                {
                    component.start();
                }
            });
        }
    }

    /**
     * Stops every component; the engine thread ends once all have stopped.
     */
    public void stop()
    {
        // Returns at once. The scanner, tracker and thread end later, in onStopped.
        registry.stopAll();
    }

    /**
     * Every component has stopped: the scans and fixes end, then the engine thread.
     */
    void onStopped()
    {
        // Posted, so the scanner and tracker stop on the engine thread after the tasks already
        // queued. quit comes last.
        scheduler.post(new Runnable()
        {
            @Override
            public void run()
            {
                wifiScanner.stop();
                locationTracker.stop();
                scheduler.quit();
            }
        });
    }

    @Override
    public Context getContext()
    {
        return context;
    }

    /**
     * The engine thread: tasks posted for a component run one at a time, and a task's error goes to
     * that component's uncaughtException.
     */
    public Scheduler getScheduler()
    {
        return scheduler;
    }

    @Override
    public Scheduler getThreadManager()
    {
        return scheduler;
    }

    /**
     * The engine thread's handler.
     */
    public Handler getHandler()
    {
        return scheduler.getHandler();
    }

    /**
     * Whether a source runs, is stopping, or has stopped.
     */
    public ComponentRegistry getLifecycle()
    {
        return registry;
    }

    public ComponentRegistry getSourceRegistry()
    {
        return registry;
    }

    @Override
    public ComponentRegistry getComponentRegistry()
    {
        return registry;
    }

    /**
     * The step detector and heading source.
     */
    public SensorFusionManager getStepDetector()
    {
        return stepDetector;
    }

    public OrientationSensor getOrientationSensor()
    {
        return orientationSensor;
    }

    public LocationRequestManager getLocationRequestManager()
    {
        return locationRequestManager;
    }

    /**
     * The dead-reckoned indoor updates (maps updates).
     */
    public LocationMonitor getLocationMonitor()
    {
        return locationMonitor;
    }

    public GeofenceTracker getGeofenceTracker()
    {
        return geofenceTracker;
    }

    public SensorHub getSensorHub()
    {
        return sensorHub;
    }

    public WifiScanner getWifiScanner()
    {
        return wifiScanner;
    }

    @Override
    public LocationTracker getLocationTracker()
    {
        return locationTracker;
    }

    @Override
    public GeofencingManager getGeofencingManager()
    {
        return geofencingManager;
    }

    @Override
    public void handleUncaughtException(Thread thread, Throwable throwable, LocationComponent component)
    {
        // No location permission is no fault of the engine: the app's listeners are told.
        if (throwable instanceof LocationAccessException)
        {
            LocationUpdates.dispatchError(LocationError.PERMISSION_DENIED);
            return;
        }
        ErrorReporter.notifyError(TAG, throwable, SdkSettings.Feature.LOCATION);
        // Only the failing component stops; the others keep running.
        registry.stop(component);
    }
}
