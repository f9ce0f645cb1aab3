/*
 * Gathers step events, magnetometer readings, Wi-Fi scans and the last device location into one
 * LocationData request at a time for LocationFetchTask. Listener changes and step and sensor
 * callbacks only post work to the scheduler, so buffers and listener sets change there. The fetch
 * runs through ThreadUtils, and its result comes back through the scheduler's execute. A request
 * goes out only when no GPS fix is awaited, no scan wait suppresses it, no fetch is in flight, the
 * manager is not stopping, and some pending listener asked for it. Each result reaches pending
 * listeners first, then active ones not already served.
 */
package com.nornera.android.private_;

import android.hardware.Sensor;
import android.location.Location;
import android.support.annotation.VisibleForTesting;

import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationSource;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class LocationRequestManager
        implements LocationEventListener, LocationSource, LocationCallback, LocationFixListener, SensorDataListener
{

    private static final String LOG_TAG = LogTags.getTag(LocationRequestManager.class);
    private final LocationService services;
    /**
     * Recent step events and magnetometer batches attached to each request, with capacities 100
     * and 500.
     */
    private BoundedQueue<LocationEvent> locationBuffer;
    private BoundedQueue<SensorProtos.LocationBatch> eventBuffer;

    /**
     * Echoed from the previous result into the next request; both stay null until a first result
     * arrives.
     */
    private List<LocationResultProto.AddressEntry> lastResults;
    private Long lastRequestTime;

    /**
     * One scanner-facing state per callback, created on first use by the interval or refresh
     * methods.
     */
    private Map<LocationCallback, ListenerState> listenerStates;
    /**
     * Active listeners receive every delivered result; pending ones receive the next result and
     * are then cleared.
     */
    private Set<LocationCallback> activeListeners;
    private Set<LocationCallback> pendingListeners;

    /**
     * Null means no location request has been scheduled yet; addListenerWithInterval uses that as
     * its first-request marker.
     */
    private Boolean awaitingFix;
    /**
     * True while a listener's scan wait is running; it holds back dispatches triggered by a GPS
     * fix.
     */
    private Boolean suppressed;
    /**
     * True from fetchLocation until the result is handled on the scheduler or the fetch throws.
     */
    private boolean dispatching;


    @VisibleForTesting
    public LocationRequestManager(LocationService services)
    {
        this.services = services;
        this.listenerStates = new HashMap<LocationCallback, ListenerState>();
        this.activeListeners = new HashSet<LocationCallback>();
        this.pendingListeners = new HashSet<LocationCallback>();
        this.locationBuffer = new BoundedQueue<LocationEvent>(100);
        this.eventBuffer = new BoundedQueue<SensorProtos.LocationBatch>(500);
    }

    @Override
    public void start()
    {
        services.getStepDetector().addListener(this);
        services.getSensorHub().registerListener(this, Sensor.TYPE_MAGNETIC_FIELD, 200);
    }

    @Override
    public void stop()
    {
        services.getStepDetector().removeListener(this);
        services.getSensorHub().unregisterListener(this, Sensor.TYPE_MAGNETIC_FIELD);
        pendingListeners.clear();

        // While a fetch is in flight, onStopped is deferred; onLocationUpdate calls it once the
        // result arrives and the lifecycle reports stopping.
        if (!dispatching)
        {
            services.getLifecycle().onStopped(this);
        }
    }

    public void addListener(final LocationCallback listener)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Active listeners do not trigger requests; they only share results that pending
                // listeners asked for.
                activeListeners.add(listener);
            }
        });
    }

    public void addListenerWithInterval(final LocationCallback listener, final long timeout)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Reusing one ListenerState per callback keeps the scanner's handle stable across
                // repeated calls.
                if (!listenerStates.containsKey(listener))
                {
                    listenerStates.put(listener, new ListenerState(listener));
                }

                services.getWifiScanner().requestScans(listenerStates.get(listener), timeout);
                // The first call starts the GPS timeout and always asks for a location update.
                // Later calls ask again only when ScanTimingPolicy allows it.
                boolean firstRequest = awaitingFix == null;
                if (firstRequest)
                    scheduleLocationRequest();

                if (firstRequest || ScanTimingPolicy.shouldScan(services.getContext()))
                    services.getLocationTracker().requestLocationUpdate(LocationRequestManager.this);
            }

        });
    }

    public void removeListener(final LocationCallback listener)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (listenerStates.containsKey(listener))
                {
                    // Scans are cancelled before the state is dropped, because the scanner holds
                    // the ListenerState as its handle.
                    services.getWifiScanner().cancelScans(listenerStates.get(listener));
                    listenerStates.remove(listener);
                }

                if (activeListeners.contains(listener))
                {
                    activeListeners.remove(listener);
                }
            }
        });
    }

    public void addListenerWithRefresh(final LocationCallback listener, final boolean refreshData)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (!listenerStates.containsKey(listener))
                {
                    listenerStates.put(listener, new ListenerState(listener));
                }

                if (refreshData)
                {
                    // Restarting the GPS wait sets awaitingFix, which blocks dispatch until a fix
                    // or the GPS timeout arrives.
                    scheduleLocationRequest();
                    services.getLocationTracker().requestLocationUpdate(LocationRequestManager.this);
                }

                scheduleListenerTimeout(listenerStates.get(listener));
                services.getWifiScanner().requestSingleScan(listenerStates.get(listener));


            }

        });
    }

    /**
     * Snapshot of resultCount: if scan results arrive first, they bump the count and dispatch. The
     * delayed run then sees a mismatch and skips a second dispatch.
     */
    private void scheduleListenerTimeout(final ListenerState state)
    {
        // The flag is shared: any listener's scan results or timeout clear it for every waiting
        // listener.
        suppressed = true;
        final int expectedResultCount = state.resultCount;

        services.getScheduler().postDelayed(this, new Runnable()
        {
            @Override
            public void run()
            {
                if (!(expectedResultCount == state.resultCount))
                    return;
                onListenerTimeout(state.listener);
            }
        }, ConfigManager.getScanConfig(services.getContext()).getWifiScanTimeout(), TimeUnit.MILLISECONDS);

    }


    private void scheduleLocationRequest()
    {
        // Stays true until onLocationFix runs, either from the tracker or from this timeout with a
        // null location.
        awaitingFix = true;
        services.getScheduler().postDelayed(this, new Runnable()
        {
            @Override
            public void run()
            {
                // This runnable is not cancelled by an earlier real fix; running afterwards just
                // calls buildAndDispatchRequest again, which returns early unless pending
                // listeners remain.
                onLocationFix(null, 0l);
            }
        }, ConfigManager.getScanConfig(services.getContext()).getGpsScanTimeout(), TimeUnit.MILLISECONDS);
    }

    private void onListenerTimeout(LocationCallback listener)
    {
        // Clears the scan-wait block and queues the listener for the next result before trying to
        // dispatch.
        suppressed = false;
        pendingListeners.add(listener);
        buildAndDispatchRequest();
    }

    @Override
    public void dispatch(final LocationEvent event)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                // Buffered on the scheduler, so the queue is only touched from there.
                locationBuffer.add(event);
            }
        });
    }

    @Override
    public void onSensorData(final SensorReading reading)
    {
        services.getScheduler().post(this, new Runnable()
        {
            @Override
            public void run()
            {
                VectorProtos.LocationSample.Builder sample = VectorProtos.LocationSample.newBuilder()
                        .setX(reading.getValueX())
                        .setY(reading.getValueY())
                        .setZ(reading.getValueZ());

                // The batch timestamp is the time the posted runnable runs, not a time taken from
                // the sensor reading.
                SensorProtos.LocationBatch batch = SensorProtos.LocationBatch.newBuilder()
                        .setSample(sample)
                        .setTimestamp(System.currentTimeMillis())
                        .build();

                eventBuffer.add(batch);
            }
        });
    }

    @Override
    public void onLocationFix(Location location, Long timestamp)
    {
        // Both arguments are ignored; the location is read later from
        // getLocationTracker().getLastLocation().
        awaitingFix = false;
        buildAndDispatchRequest();
    }

    private void buildAndDispatchRequest()
    {
        // Boolean.TRUE.equals treats null as false, so a never-scheduled awaitingFix or suppressed
        // does not block.
        boolean delayRequest = services.getLifecycle().isStopping(this) ||
                dispatching || Boolean.TRUE.equals(awaitingFix) ||
                Boolean.TRUE.equals(suppressed) || pendingListeners.isEmpty();

        if (delayRequest)
        {
            return;
        }

        LocationMeta resultInfo = new LocationMeta();
        LocationData request = new LocationData();

        // Scan and last-location data go into both resultInfo and request; device, default and
        // environment data go only into request.
        RequestEnricher.addScanInfo(resultInfo, request, services.getWifiScanner().getScanResults(), services.getWifiScanner().getScanTimestamp());
        RequestEnricher.addLocationInfo(resultInfo, request, services.getLocationTracker().getLastLocation());
        RequestEnricher.addDeviceInfo(services.getContext(), request);
        RequestEnricher.addDefaults(request);
        RequestEnricher.addEnvironmentInfo(services.getContext(), request);

        request.setSensorBatches(eventBuffer.getAll());
        request.setLocationEvents(locationBuffer.getAll());
        request.setStepDetectorEnabled(services.getStepDetector().isEnabled());

        if (lastResults != null)
        {
            request.setLastResults(lastResults);
        }

        if (lastRequestTime != null)
        {
            request.setLastRequestTime(lastRequestTime);
        }
        fetchLocation(request, resultInfo);
    }

    @VisibleForTesting
    protected void fetchLocation(final LocationData request, final LocationMeta resultInfo)
    {
        // Set before the worker starts, so calls made meanwhile return early from
        // buildAndDispatchRequest.
        dispatching = true;
        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    // A real fetch needs a location in the request and a registered id. Otherwise
                    // an empty result is delivered, with the location provider's ready flag
                    // showing whether the id is registered.
                    if (request.hasLocation() && PermissionChecker.isIdRegistered(CommunicationProvider.getFallbackCommunication(services.getContext())))
                    {
                        new LocationFetchTask(services.getContext(), request, resultInfo, LocationRequestManager.this).fetch();
                    }
                    else
                    {
                        LocationResult result = new LocationResult();

                        ProviderLocation info = new ProviderLocation(ProviderLocation.Provider.NORNERA_LOCATION);
                        info.setActive(true);
                        info.setReady(PermissionChecker.isIdRegistered(CommunicationProvider.getFallbackCommunication(services.getContext())));

                        ProviderLocation networkInfo = new ProviderLocation(ProviderLocation.Provider.NETWORK);
                        networkInfo.setUpdatedAt(System.currentTimeMillis());
                        networkInfo.setActive(true);

                        resultInfo.addProvider(info);
                        resultInfo.addProvider(networkInfo);
                        LocationRequestManager.this.onLocationUpdate(result, request, resultInfo);
                    }
                }
                catch (Throwable throwable)
                {
                    // onLocationUpdate will not run on failure, so dispatching is cleared here.
                    // Pending listeners stay queued for the next trigger. A rethrown
                    // LocationAccessException also lands here.
                    dispatching = false;
                    uncaughtException(Thread.currentThread(), throwable);

                }
            }
        });
    }

    @Override
    public void onLocationUpdate(final LocationResult result, final LocationData request, final LocationMeta resultInfo)
    {
        this.services.getScheduler().execute(new Runnable()
        {
            @Override
            public void run()
            {
                // Cleared on the scheduler, so the next buildAndDispatchRequest can proceed.
                dispatching = false;
                lastResults = result.getLastResults();
                lastRequestTime = result.getRequestTime();

                ProviderLocation info = new ProviderLocation(ProviderLocation.Provider.NORNERA_SERVICE);
                info.setActive(true);
                resultInfo.addProvider(info);

                // Stamps the location provider with the delivery time when the metadata contains
                // it.
                info = resultInfo.getProvider(ProviderLocation.Provider.NORNERA_LOCATION);
                if (info != null)
                {
                    info.setUpdatedAt(System.currentTimeMillis());
                }

                // While stopping, the result is dropped and onStopped completes the stop that
                // stop() deferred.
                if (services.getLifecycle().isRunning(LocationRequestManager.this))
                {
                    for (LocationCallback listener : pendingListeners)
                    {
                        listener.onLocationUpdate(result, request, resultInfo);
                    }

                    // Skipping callbacks already served as pending ensures each callback gets this
                    // result once.
                    for (LocationCallback listener : activeListeners)
                    {
                        if (!pendingListeners.contains(listener))
                        {
                            listener.onLocationUpdate(result, request, resultInfo);
                        }
                    }

                    pendingListeners.clear();
                }
                else if (services.getLifecycle().isStopping(LocationRequestManager.this))
                {
                    services.getLifecycle().onStopped(LocationRequestManager.this);
                }
            }
        });
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable)
    {
        services.handleUncaughtException(thread, throwable, this);
    }

    @Override
    public void shutdown()
    {
    }

    /**
     * Scanner-facing handle for one callback. resultCount counts scan result deliveries so stale
     * timeouts can tell they were superseded.
     */
    class ListenerState
            implements FixTimeoutListener
    {
        LocationCallback listener;
        /**
         * Compared against the snapshot taken in scheduleListenerTimeout to tell whether scans
         * already answered.
         */
        int resultCount;

        public ListenerState(LocationCallback callback)
        {
            this.listener = callback;
            this.resultCount = 0;
        }

        @Override
        public void onScanResults(List<ScanResult> scanResults, long timestamp)
        {
            // Every scan delivery, not only the first, queues the listener again and attempts a
            // dispatch.
            resultCount++;
            onListenerTimeout(listener);
        }
    }

    public static LocationRequestManager create(LocationService service)
    {
        // A resolver registered for this class takes over construction; without one the plain
        // constructor is used.
        LocationResolver resolver = (LocationResolver) ServiceRegistry.getResolver(LocationRequestManager.class);

        return resolver == null ? new LocationRequestManager(service) : (LocationRequestManager) resolver.create(service);
    }
}
