package com.nornera.android.location.geofencing;

import android.location.Location;

import com.nornera.android.location.LocationEngine;
import com.nornera.android.private_.LocationUpdateListener;
import com.nornera.android.private_.PreferencesManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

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
 * geofences added or removed from other threads change there, after the fix at hand. Persisted
 * geofences are kept in preferences for the next engine.
 */
public class GeofencingManager implements LocationUpdateListener
{

    private final LocationEngine engine;
    private final Map<String, GeofencingListener> listeners = new HashMap<String, GeofencingListener>();
    /**
     * Listener id to geofence id to watch. The LinkedHashMap keeps the order the geofences were
     * added.
     */
    private final Map<String, Map<String, Watch>> geofences = new HashMap<String, Map<String, Watch>>();

    public GeofencingManager(LocationEngine engine)
    {
        this.engine = engine;
    }

    /**
     * A geofence replaces the one of the same id under the listener id.
     *
     * @param persisted whether the geofences are kept across restarts: a later engine's manager
     *                  knows them once a listener is added under the id.
     */
    public void addGeofences(final List<SimpleGeofence> geofences, final String listenerId, GeofencingListener listener,
            final boolean persisted)
    {
        // Posted so the maps change only on the engine thread, never during a fix's loop.
        engine.getThreadManager().post(new Runnable()
        {
            @Override
            public void run()
            {
                // A geofence with a known id gets a new watch, whose state restarts from the last
                // fix.
                watch(listenerId, geofences);
                if (persisted)
                {
                    // Writes every geofence now under the id, not only the added ones.
                    persist(listenerId);
                }
            }
        });
    }

    /**
     * Removes the geofences of the same ids under the listener id.
     */
    public void removeGeofences(final List<SimpleGeofence> geofences, final String listenerId, GeofencingListener listener,
            final boolean persisted)
    {
        engine.getThreadManager().post(new Runnable()
        {
            @Override
            public void run()
            {
                Map<String, Watch> watches = GeofencingManager.this.geofences.get(listenerId);
                // An unknown listener id removes nothing. Unknown geofence ids are skipped.
                for (int i = 0; watches != null && i < geofences.size(); i++)
                {
                    watches.remove(geofences.get(i).id);
                }
                // Removing all geofences persists an empty array.
                if (persisted && watches != null)
                {
                    persist(listenerId);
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
        // Restores only when nothing is held for the id, so saved geofences never overwrite ones
        // added since.
        if (!geofences.containsKey(listenerId))
        {
            restore(listenerId);
        }
        // A second listener under the same id replaces the first.
        listeners.put(listenerId, listener);
        engine.getLocationTracker().register(this);
    }

    public void removeListener(String listenerId)
    {
        listeners.remove(listenerId);
        // Fixes stop only when no listener is left. Geofences stay kept either way.
        if (listeners.isEmpty())
        {
            engine.getLocationTracker().unregister(this);
        }
    }

    /**
     * Watches the geofences under the id, each from where the last fix puts the device.
     */
    private void watch(String listenerId, List<SimpleGeofence> list)
    {
        Map<String, Watch> watches = geofences.get(listenerId);
        if (watches == null)
        {
            watches = new LinkedHashMap<String, Watch>();
            geofences.put(listenerId, watches);
        }
        // The last fix sets each new watch's side, so a device already inside raises no enter.
        // Without a fix, the first one only sets the side.
        Location last = engine.getLocationTracker().getLastLocation();
        for (SimpleGeofence geofence : list)
        {
            Watch watch = new Watch(geofence);
            if (last != null)
            {
                watch.update(last);
            }
            watches.put(geofence.id, watch);
        }
    }

    private void persist(String listenerId)
    {
        JSONArray saved = new JSONArray();
        try
        {
            // Callers persist only ids that have a map.
            for (Watch watch : geofences.get(listenerId).values())
            {
                SimpleGeofence geofence = watch.geofence;
                saved.put(new JSONObject().put("id", geofence.id).put("lat", geofence.latitude)
                        .put("lng", geofence.longitude).put("radius", geofence.radius)
                        .put("loitering_delay", geofence.loiteringDelay));
            }
        }
        catch (JSONException e)
        {
            // JSONObject throws for a NaN or infinite coordinate or radius.
            throw new IllegalArgumentException(e);
        }
        // Stored under the listener id, which is the key restore reads.
        getPreferences().putString(listenerId, saved.toString()).save();
    }

    private void restore(String listenerId)
    {
        String saved = getPreferences().getString(listenerId);
        if (saved == null)
        {
            return;
        }
        List<SimpleGeofence> list = new ArrayList<SimpleGeofence>();
        try
        {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++)
            {
                JSONObject geofence = array.getJSONObject(i);
                // Only these five fields are saved. The other settings come back at the builder's
                // defaults.
                list.add(new SimpleGeofence.Builder().setId(geofence.getString("id"))
                        .setLatitude(geofence.getDouble("lat")).setLongitude(geofence.getDouble("lng"))
                        .setRadius((float) geofence.getDouble("radius"))
                        .setLoiteringDelay(geofence.getInt("loitering_delay")).build());
            }
        }
        catch (JSONException e)
        {
            // A malformed entry restores none of its geofences, never a part.
            return;
        }
        watch(listenerId, list);
    }

    private PreferencesManager.PrefsEditor getPreferences()
    {
        return PreferencesManager.getInstance(engine.getContext()).getEditor("com.nornera.android.location.geofencing");
    }

    @Override
    public void onLocationChanged(Location location, Long timestamp)
    {
        // Collected first, so every watch is updated before any listener runs.
        List<GeofencingListener> targets = new ArrayList<GeofencingListener>();
        List<GeofenceEvent> events = new ArrayList<GeofenceEvent>();
        for (Map.Entry<String, Map<String, Watch>> entry : geofences.entrySet())
        {
            GeofencingListener listener = listeners.get(entry.getKey());
            for (Watch watch : entry.getValue().values())
            {
                int transition = watch.update(location);
                // Watches update even without a listener, so their side stays current. Transitions
                // for an id with no listener are dropped.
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
        /**
         * The fix time (ms) at which the current stay inside began.
         */
        long insideSince;
        /**
         * Limits a stay to one dwell.
         */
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
            // Example with a loitering delay of 60000: outside, then inside at 0 gives 1, at 30000
            // gives 0, at 60000 gives 4, later gives 0 until a fix outside gives 2.
            Boolean before = inside;
            inside = GeofenceUtils.contains(geofence, location.getLatitude(), location.getLongitude());
            if (!inside)
            {
                return Boolean.TRUE.equals(before) ? 2 : 0;
            }
            if (!Boolean.TRUE.equals(before))
            {
                // Uses the fix's own time, so the dwell follows fix times, not the clock.
                insideSince = location.getTime();
                dwelled = false;
                // The first known fix inside raises nothing, but still starts the dwell count.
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
