/*
 * Keeps the app's location listeners in a static map keyed by listener and drives the engine from
 * it. requestUpdates and requestSingle store a Request, detach any older one of the same listener,
 * and start NorneRaService with ACTION_REQUEST. The engine then calls apply, which registers each
 * request not yet bound to it with LocationRequestManager, and with LocationMonitor as well for
 * maps configs, then resets the monitor's power mode. Results flow back through Request.deliver
 * onto the main thread; a single request removes itself, and when the map empties while an engine
 * exists, ACTION_CLEANUP is sent. Map access holds the class lock, while engine calls work on
 * snapshots taken outside it.
 */
package com.nornera.android.private_;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;

import com.nornera.android.NorneRaService;
import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.core.permissions.PermissionsListener;
import com.nornera.android.location.LocationError;
import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationServiceController;
import com.nornera.android.location.listeners.LocationListener;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's location listeners and their configs, kept in-process: a request starts NorneRaService,
 * whose engine delivers each result (LocationRequestManager's, or LocationMonitor's for a
 * MapsLocationConfig) to the listener on the main thread; a single request ends after one answer.
 */
public final class LocationUpdates
{

    /**
     * Intent actions for NorneRaService: the request action goes out on every add and on a
     * permission grant with listeners waiting, the cleanup action only when the last request goes
     * while an engine exists.
     */
    static final String ACTION_REQUEST = "com.nornera.android.location.35P9UYOU7RMPTCR0VX7B";
    static final String ACTION_CLEANUP = "com.nornera.android.0C8IAB1C6YVYJBPGX6HF";

    /**
     * One request per listener; insertion order is the order apply, refresh and dispatchError
     * visit them. Guarded by the LocationUpdates class lock.
     */
    private static final Map<LocationListener, Request> requests = new LinkedHashMap<LocationListener, Request>();

    private LocationUpdates()
    {
    }

    public static void requestUpdates(Context context, LocationListener listener, LocationConfig config)
    {
        // The application context keeps the caller's Activity out of this static map.
        add(context, new Request(context.getApplicationContext(), listener, config, false));
    }

    public static void requestSingle(Context context, LocationListener listener, LocationConfig config)
    {
        add(context, new Request(context.getApplicationContext(), listener, config, true));
    }

    /**
     * Stops the listener's plain and maps updates alike.
     */
    public static void removeUpdates(Context context, LocationListener listener)
    {
        Request request;
        boolean empty;
        synchronized (LocationUpdates.class)
        {
            // Removal and the emptiness check share one lock, so a concurrent add cannot fall
            // between them.
            request = requests.remove(listener);
            empty = requests.isEmpty();
        }
        // An unknown listener detaches nothing and sends no cleanup.
        if (request != null)
        {
            request.detach();
            // With no engine running, nothing needs stopping, so the cleanup intent is skipped.
            if (empty && LocationServiceController.INSTANCE.getService() != null)
            {
                startService(context, ACTION_CLEANUP);
            }
        }
    }

    /**
     * Asks for the location permission; with {@code ask} false only reports the current state.
     * Once granted, the waiting listeners are served again.
     */
    public static void requestPermission(final Activity activity, boolean ask)
    {
        PermissionUtils.getInstance().request(activity,
                new String[] {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                ask, new PermissionsListener()
                {
                    @Override
                    public void onPermissionsResult(String[] granted, String[] denied)
                    {
                        // A grant with no listener waiting starts nothing.
                        if (granted.length > 0 && hasListeners())
                        {
                            startService(activity, ACTION_REQUEST);
                        }
                    }
                });
    }

    public static synchronized boolean hasListeners()
    {
        return !requests.isEmpty();
    }

    /**
     * Hands the requests not yet known to this engine to it; called on the engine thread.
     */
    public static void apply(LocationService engine)
    {
        // Iterates a snapshot, so the class lock is not held while calling into the engine and
        // concurrent adds or removals cannot break the loop.
        for (Request request : getRequests())
        {
            // Requests already bound to this engine are skipped, so a repeated apply registers
            // only new ones; after a new engine appears, every request is registered again.
            if (request.engine != engine)
            {
                request.engine = engine;
                if (request.single)
                {
                    // A single request asks once for a fresh result and never joins
                    // LocationMonitor, so even a single maps request is answered by
                    // LocationRequestManager.
                    engine.getLocationRequestManager().addListenerWithRefresh(request, true);
                    continue;
                }
                if (request.config instanceof MapsLocationConfig)
                {
                    // Maps requests join both: the interval registration keeps scans running,
                    // while LocationMonitor supplies the results they deliver.
                    engine.getLocationMonitor().addListener(request);
                }
                // The interval follows the config's priority; a MapsLocationConfig gives FINE.
                engine.getLocationRequestManager().addListenerWithInterval(request,
                        ScanTimingPolicy.getScanInterval(request.context, request.config.getPriority()));
            }
        }
        // Reset after each apply, since newly bound maps requests may raise the monitor's mode.
        updatePowerMode(engine);
    }

    /**
     * A new fix and scan for every listener of the engine.
     */
    public static void refresh(LocationService engine)
    {
        for (Request request : getRequests())
        {
            if (request.engine == engine)
            {
                // Re-adding with refresh true asks for an immediate result; requests bound to
                // another engine or to none are left alone.
                engine.getLocationRequestManager().addListenerWithRefresh(request, true);
            }
        }
    }

    /**
     * Tells every listener why no location can be had; single requests end with it.
     */
    public static void dispatchError(LocationError error)
    {
        // One empty meta is shared by every listener's error callback.
        LocationMeta meta = new LocationMeta();
        for (Request request : getRequests())
        {
            // deliver skips done requests and ends single ones, so a single request's error is its
            // only answer.
            request.deliver(null, error, meta);
        }
    }

    private static void add(Context context, Request request)
    {
        Request previous;
        synchronized (LocationUpdates.class)
        {
            // put hands back the listener's older request, which is detached outside the lock; the
            // new one is bound at the next apply.
            previous = requests.put(request.listener, request);
        }
        if (previous != null)
        {
            previous.detach();
        }
        startService(context, ACTION_REQUEST);
    }

    private static synchronized List<Request> getRequests()
    {
        // The copy is made under the lock, and callers iterate it without the lock.
        return new ArrayList<Request>(requests.values());
    }

    private static void startService(Context context, String action)
    {
        context.startService(new Intent(context, NorneRaService.class).setAction(action));
    }

    /**
     * LocationMonitor moves as fast as the highest priority of the maps requests asks.
     */
    private static void updatePowerMode(LocationService engine)
    {
        LocationType mode = null;
        for (Request request : getRequests())
        {
            // Only continuous maps requests bound to this engine count; if there are none, the
            // monitor falls back to POWER_SAVING.
            if (request.engine == engine && !request.single && request.config instanceof MapsLocationConfig)
            {
                mode = LocationType.max(mode, request.config.getPriority());
            }
        }
        engine.getLocationMonitor().setPowerMode(mode == null ? LocationType.POWER_SAVING : mode);
    }

    /**
     * Why a result without data came: no permission, Wi-Fi and location providers off, the server
     * refused or was not asked (app not registered), or nothing located the device.
     */
    private static LocationError findError(Context context, LocationMeta meta)
    {
        // Causes are checked from the most basic one up, so a missing permission is reported even
        // when Wi-Fi is off too.
        if (!PermissionUtils.isGranted(context, PermissionUtils.LOCATION))
        {
            return LocationError.PERMISSION_DENIED;
        }
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Wi-Fi is usable when enabled or when scanning stays available with it off;
        // PROVIDER_DISABLED also needs no LocationManager, or both network and GPS providers off.
        boolean wifiOn = wifi != null && (wifi.isWifiEnabled() || wifi.isScanAlwaysAvailable());
        if (!wifiOn && (locations == null || !locations.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                && !locations.isProviderEnabled(LocationManager.GPS_PROVIDER)))
        {
            return LocationError.PROVIDER_DISABLED;
        }
        ProviderLocation server = meta.getProvider(ProviderLocation.Provider.NORNERA_LOCATION);
        // A server entry that is present but not ready means SERVER_ERROR; an absent entry falls
        // through to NO_LOCATION.
        if (server != null && !server.isReady())
        {
            return LocationError.SERVER_ERROR;
        }
        return LocationError.NO_LOCATION;
    }

    /**
     * One listener with its config: the engine's callback for it.
     */
    static class Request implements LocationCallback, LocationUpdateListener
    {
        final Context context;
        final LocationListener listener;
        final LocationConfig config;
        /**
         * True for requestSingle: the request ends after its first delivery.
         */
        final boolean single;
        /**
         * The engine this request was handed to.
         */
        volatile LocationService engine;
        /**
         * Set by detach, or by a single request's first delivery; guarded by this request's
         * monitor.
         */
        private boolean done;

        Request(Context context, LocationListener listener, LocationConfig config, boolean single)
        {
            this.context = context;
            this.listener = listener;
            this.config = config;
            this.single = single;
        }

        /**
         * A result of LocationRequestManager; a maps request takes LocationMonitor's instead.
         */
        @Override
        public void onLocationUpdate(LocationResult result, LocationData request, LocationMeta info)
        {
            // For a continuous maps request, only LocationMonitor's two-argument callback
            // delivers, so no result arrives twice; single requests never join the monitor and
            // take the manager's results.
            if (single || !(config instanceof MapsLocationConfig))
            {
                onLocationUpdate(result, info);
            }
        }

        @Override
        public void onLocationUpdate(LocationResult result, LocationMeta meta)
        {
            // A result without data becomes an error, with its cause found by findError.
            deliver(result, result.hasData() ? null : findError(context, meta), meta);
        }

        void deliver(final LocationResult result, final LocationError error, final LocationMeta meta)
        {
            synchronized (this)
            {
                // A single request answers exactly once even when a result and dispatchError race.
                if (done)
                {
                    return;
                }
                // Continuous requests stay open here; only a single one is closed by its first
                // delivery.
                done = single;
            }
            if (single)
            {
                boolean empty;
                synchronized (LocationUpdates.class)
                {
                    // Removes the entry only if it is still this request; a newer request that add
                    // put for the same listener stays.
                    if (requests.get(listener) == this)
                    {
                        requests.remove(listener);
                    }
                    empty = requests.isEmpty();
                }
                detach();
                if (empty && LocationServiceController.INSTANCE.getService() != null)
                {
                    startService(context, ACTION_CLEANUP);
                }
            }
            ThreadUtils.runOnMainThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // A continuous request detached after posting gets nothing; a single one is
                    // already done by now, so it skips this check.
                    if (!single && isDone())
                    {
                        return;
                    }
                    if (error == null)
                    {
                        listener.onLocation(result, meta);
                    }
                    else
                    {
                        listener.onLocationError(error, meta);
                    }
                }
            });
        }

        synchronized boolean isDone()
        {
            return done;
        }

        /**
         * Takes this request out of its engine.
         */
        void detach()
        {
            // Marking done first stops any continuous delivery still waiting on the main thread.
            synchronized (this)
            {
                done = true;
            }
            final LocationService engine = this.engine;
            if (engine != null)
            {
                // The manager removal happens at once on the calling thread; the monitor removal
                // and the power mode reset are posted to the engine's scheduler.
                engine.getLocationRequestManager().removeListener(this);
                engine.getScheduler().post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        engine.getLocationMonitor().removeListener(Request.this);
                        // Reset after removal, so the monitor can drop to a lower mode once the
                        // last maps request leaves.
                        updatePowerMode(engine);
                    }
                });
            }
        }
    }
}
