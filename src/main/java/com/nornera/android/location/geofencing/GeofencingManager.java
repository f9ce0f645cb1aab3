package com.nornera.android.location.geofencing;

import android.location.Location;

import com.nornera.android.location.LocationEngine;
import com.nornera.android.private_.LocationUpdateListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps geofences per listener id and raises their transitions (1 enter, 2 exit, 4 dwell) itself
 * from the engine's platform fixes: the distance of each fix to a geofence's centre against its
 * radius, and a dwell once the device has stayed inside for the geofence's loitering delay. The
 * first fix known for a geofence only tells where the device stands. Used on the engine thread;
 * geofences added or removed from other threads change there, after the fix at hand.
 */
public class GeofencingManager implements LocationUpdateListener
{

    private final LocationEngine engine;
    private final Map<String, GeofencingListener> listeners = new HashMap<String, GeofencingListener>();
    private final Map<String, Map<String, Watch>> geofences = new HashMap<String, Map<String, Watch>>();

    public GeofencingManager(LocationEngine engine)
    {
        this.engine = engine;
    }

    /**
     * A geofence replaces the one of the same id under the listener id.
     *
     * @param persisted whether the geofences are kept across restarts.
     */
    public void addGeofences(final List<SimpleGeofence> geofences, final String listenerId, GeofencingListener listener,
            boolean persisted)
    {
        engine.getThreadManager().post(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, Watch> watches = GeofencingManager.this.geofences.get(listenerId);
                if (watches == null)
                {
                    watches = new LinkedHashMap<String, Watch>();
                    GeofencingManager.this.geofences.put(listenerId, watches);
                }
                Location last = engine.getLocationUpdates().getLastLocation();
                for (SimpleGeofence geofence : geofences)
                {
                    Watch watch = new Watch(geofence);
                    if (last != null)
                    {
                        watch.update(last);
                    }
                    watches.put(geofence.id, watch);
                }
            }
        });
    }

    /**
     * Removes the geofences of the same ids under the listener id.
     */
    public void removeGeofences(final List<SimpleGeofence> geofences, final String listenerId, GeofencingListener listener,
            boolean persisted)
    {
        engine.getThreadManager().post(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, Watch> watches = GeofencingManager.this.geofences.get(listenerId);
                for (int i = 0; watches != null && i < geofences.size(); i++)
                {
                    watches.remove(geofences.get(i).id);
                }
            }
        });
    }

    /**
     * The listener hears the transitions of the geofences under the id; the fixes are watched
     * while some listener is added.
     */
    public void addListener(GeofencingListener listener, String listenerId)
    {
        listeners.put(listenerId, listener);
        engine.getLocationUpdates().register(this);
    }

    public void removeListener(String listenerId)
    {
        listeners.remove(listenerId);
        if (listeners.isEmpty())
        {
            engine.getLocationUpdates().unregister(this);
        }
    }

    @Override
    public void onLocationChanged(Location location, Long timestamp)
    {
        List<GeofencingListener> targets = new ArrayList<GeofencingListener>();
        List<GeofenceEvent> events = new ArrayList<GeofenceEvent>();
        for (Map.Entry<String, Map<String, Watch>> entry : geofences.entrySet())
        {
            GeofencingListener listener = listeners.get(entry.getKey());
            for (Watch watch : entry.getValue().values())
            {
                int transition = watch.update(location);
                if (transition != 0 && listener != null)
                {
                    targets.add(listener);
                    events.add(new GeofenceEvent(transition, location));
                }
            }
        }
        for (int i = 0; i < targets.size(); i++)
        {
            targets.get(i).onGeofenceTriggered(events.get(i));
        }
    }

    /**
     * One geofence and where the device stands towards it.
     */
    private static class Watch
    {

        final SimpleGeofence geofence;
        /**
         * Null until a fix is known.
         */
        Boolean inside;
        long insideSince;
        boolean dwelled;

        Watch(SimpleGeofence geofence)
        {
            this.geofence = geofence;
        }

        /**
         * @return the transition the fix makes (1 enter, 2 exit, 4 dwell), or 0.
         */
        int update(Location location)
        {
            Boolean before = inside;
            inside = GeofenceUtils.contains(geofence, location.getLatitude(), location.getLongitude());
            if (!inside)
            {
                return Boolean.TRUE.equals(before) ? 2 : 0;
            }
            if (!Boolean.TRUE.equals(before))
            {
                insideSince = location.getTime();
                dwelled = false;
                return before == null ? 0 : 1;
            }
            if (!dwelled && location.getTime() - insideSince >= geofence.loiteringDelay)
            {
                dwelled = true;
                return 4;
            }
            return 0;
        }
    }

    /**
     * A change of the registered geofences.
     */
    public static class StateChange
    {

        private final boolean persisted;

        public StateChange(boolean persisted)
        {
            this.persisted = persisted;
        }

        /**
         * False when the geofences were dropped, e.g. the platform forgot them.
         */
        public boolean isPersisted()
        {
            return persisted;
        }
    }
}
