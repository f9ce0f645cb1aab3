package com.nornera.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.nornera.android.private_.ConfigManager;
import com.nornera.android.private_.LocationFixListener;
import com.nornera.android.private_.LocationUpdateListener;
import com.nornera.android.private_.ScanConfig;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Platform fixes on the LocationManager (GPS and network providers as ScanConfig allows): one fix on
 * request, continuous fixes for registered listeners, and the last fix. Fixes arrive on the engine
 * thread.
 */
public class LocationTracker
{

    private final LocationService service;
    /**
     * Insertion-ordered sets: listeners are called in registration order, and registering twice
     * adds once.
     */
    private final Set<LocationFixListener> fixListeners = new LinkedHashSet<LocationFixListener>();
    private final Set<LocationUpdateListener> updateListeners = new LinkedHashSet<LocationUpdateListener>();
    /**
     * The newest fix seen by onFix, from either the platform or the service's location action.
     */
    private Location lastLocation;
    /**
     * Whether platformListener is currently registered with the LocationManager.
     */
    private boolean requesting;

    private final LocationListener platformListener = new LocationListener()
    {
        @Override
        public void onLocationChanged(Location location)
        {
            onFix(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras)
        {
        }

        @Override
        public void onProviderEnabled(String provider)
        {
        }

        @Override
        public void onProviderDisabled(String provider)
        {
        }
    };

    LocationTracker(LocationService service)
    {
        this.service = service;
    }

    /**
     * Hands the next fix to the listener once, or (null, 0) at once when no provider can give one.
     */
    public synchronized void requestLocationUpdate(LocationFixListener listener)
    {
        // Added first, because updateProviders asks no provider while both sets are empty.
        fixListeners.add(listener);
        if (!updateProviders())
        {
            // Removed so no later fix reaches the listener again. It gets (null, 0) at once, on
            // the caller's thread, under this lock.
            fixListeners.remove(listener);
            listener.onLocationFix(null, 0L);
        }
    }

    /**
     * The newest of this tracker's last fix and the enabled providers' last known fixes; null while
     * no provider is enabled.
     */
    public synchronized Location getLastLocation()
    {
        Location last = null;
        LocationManager manager = getLocationManager();
        // GPS comes before network, and disabled providers are skipped. With none enabled, the
        // result is null even when lastLocation is set.
        for (String provider : getProviders())
        {
            try
            {
                if (!manager.isProviderEnabled(provider))
                {
                    continue;
                }
                if (last == null)
                {
                    // The tracker's own fix counts only once some provider is enabled.
                    last = lastLocation;
                }
                Location known = manager.getLastKnownLocation(provider);
                // On equal times the earlier candidate is kept.
                if (known != null && (last == null || known.getTime() > last.getTime()))
                {
                    last = known;
                }
            }
            catch (SecurityException | IllegalArgumentException ignored)
            {
            }
        }
        return last;
    }

    /**
     * Hands every fix to the listener through {@link LocationUpdateListener#onLocationChanged}.
     */
    public synchronized void register(LocationUpdateListener listener)
    {
        updateListeners.add(listener);
        updateProviders();
    }

    public synchronized void unregister(LocationUpdateListener listener)
    {
        updateListeners.remove(listener);
        updateProviders();
    }

    /**
     * A fix that reached the engine another way (the service's location action); handled on the
     * engine thread.
     */
    public void onLocationChanged(final Location location)
    {
        // Posted, so this fix is handled on the engine thread like the platform's fixes.
        service.getScheduler().post(new Runnable()
        {
            @Override
            public void run()
            {
                onFix(location);
            }
        });
    }

    /**
     * Ends the platform updates; called when the engine stops.
     */
    synchronized void stop()
    {
        // Cleared first, so updateProviders removes the platform updates and asks for no new ones.
        fixListeners.clear();
        updateListeners.clear();
        updateProviders();
    }

    private void onFix(Location location)
    {
        List<LocationFixListener> once;
        List<LocationUpdateListener> every;
        synchronized (this)
        {
            // One-shot listeners are copied and cleared; each gets a single fix.
            lastLocation = location;
            once = new ArrayList<LocationFixListener>(fixListeners);
            fixListeners.clear();
            every = new ArrayList<LocationUpdateListener>(updateListeners);
            // With no continuous listener left, the platform updates stop after this fix.
            if (every.isEmpty())
            {
                updateProviders();
            }
        }
        // Called outside the lock, on copies. A listener that registers or unregisters here
        // affects the next fix, not these loops.
        for (LocationFixListener listener : once)
        {
            listener.onLocationFix(location, location.getTime());
        }
        for (LocationUpdateListener listener : every)
        {
            listener.onLocationChanged(location, location.getTime());
        }
    }

    /**
     * Asks the allowed, enabled providers for fixes while anyone waits for one, and stops them
     * otherwise.
     *
     * @return whether some provider was asked.
     */
    private boolean updateProviders()
    {
        LocationManager manager = getLocationManager();
        // Updates are always removed before the new request, so a change of allowed or enabled
        // providers takes effect. Every caller holds the lock.
        if (requesting)
        {
            manager.removeUpdates(platformListener);
            requesting = false;
        }
        if (fixListeners.isEmpty() && updateListeners.isEmpty())
        {
            return false;
        }
        for (String provider : getProviders())
        {
            try
            {
                if (manager.isProviderEnabled(provider))
                {
                    // Zero time and distance ask for every fix; they arrive on the engine thread's
                    // looper.
                    manager.requestLocationUpdates(provider, 0, 0, platformListener,
                            service.getHandler().getLooper());
                    requesting = true;
                }
            }
            catch (SecurityException | IllegalArgumentException ignored)
            {
            }
        }
        // False when every allowed provider is disabled or refuses the request.
        return requesting;
    }

    private List<String> getProviders()
    {
        // The config is read on each call, so a change applies at the next updateProviders or
        // getLastLocation.
        ScanConfig config = ConfigManager.getScanConfig(service.getContext());
        List<String> providers = new ArrayList<String>();
        if (config.isGpsProviderEnabled())
        {
            providers.add(LocationManager.GPS_PROVIDER);
        }
        if (config.isNetworkProviderEnabled())
        {
            providers.add(LocationManager.NETWORK_PROVIDER);
        }
        return providers;
    }

    private LocationManager getLocationManager()
    {
        return (LocationManager) service.getContext().getSystemService(Context.LOCATION_SERVICE);
    }
}
