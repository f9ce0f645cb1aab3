package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.location.LocationService;
import com.nornera.android.location.LocationServiceController;
import com.nornera.android.location.listeners.LocationListener;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SDK's own location requests (crowd-sourcing): passive ones take the results others cause,
 * active ones ask for scans. They go to the running location engine and are delivered as
 * LocationUpdates delivers the app's; one made while none runs is only kept, and the next engine's
 * start renews the passive one.
 */
public final class LocationRequests
{

    /**
     * One store per listener, in first-request order; read and written only under the class lock.
     */
    private static final Map<LocationListener, CrowdsourcingStore> stores = new LinkedHashMap<LocationListener, CrowdsourcingStore>();

    private LocationRequests()
    {
    }

    public enum RequestType
    {
        PASSIVE,
        ACTIVE
    }

    /**
     * Replaces the listener's request, kept in its store, with one of the given type.
     */
    public static void requestUpdates(Context context, LocationListener listener, CrowdsourcingStore store,
            RequestType type)
    {
        Request request = new Request(context.getApplicationContext(), listener, type);
        Request previous;
        // Only the swap holds the lock; detach and attach run outside it, so engine calls never
        // happen under it.
        synchronized (LocationRequests.class)
        {
            previous = store.request;
            store.request = request;
            stores.put(listener, store);
        }
        // The old request leaves its engine before the new one is attached.
        if (previous != null)
        {
            previous.detach();
        }
        // With no engine running, the request is only kept in its store.
        LocationService engine = LocationServiceController.INSTANCE.getService();
        if (engine != null)
        {
            request.attach(engine);
        }
    }

    /**
     * Removes every request of the listener.
     */
    public static void cleanupRequests(Context context, LocationListener listener)
    {
        Request request = null;
        synchronized (LocationRequests.class)
        {
            CrowdsourcingStore store = stores.remove(listener);
            if (store != null)
            {
                request = store.request;
                store.request = null;
            }
        }
        if (request != null)
        {
            request.detach();
        }
    }

    /**
     * A passive or active request: a LocationUpdates request with no config of the app's.
     */
    static class Request extends LocationUpdates.Request
    {

        private final RequestType type;

        Request(Context context, LocationListener listener, RequestType type)
        {
            // No config and never single, so attach decides between the passive and the interval
            // path.
            super(context, listener, null, false);
            this.type = type;
        }

        void attach(LocationService engine)
        {
            // Set before registering, so that detach can take it out of this engine.
            this.engine = engine;
            if (type == RequestType.PASSIVE)
            {
                engine.getLocationRequestManager().addListener(this);
            }
            else
            {
                // Active requests scan at the crowd-sourcing interval.
                engine.getLocationRequestManager().addListenerWithInterval(this,
                        ScanTimingPolicy.getScanInterval(context, LocationType.CROWDSOURCING));
            }
        }
    }
}
