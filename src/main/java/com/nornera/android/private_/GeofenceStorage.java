/*
 * Persists the geofence tracker's state in one named preferences store: the last processed
 * location, the current geofence's centre and radius, and a separately kept last computed radius.
 * Coordinates are narrowed to float on save, so values read back can differ slightly from the
 * doubles passed in. Each getter rebuilds its object only when every one of its keys exists, and
 * otherwise returns null. The instance methods are synchronized, so within one GeofenceStorage a
 * save and a read of the same group do not interleave.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.nornera.android.location.geofencing.SimpleGeofence;

public class GeofenceStorage
{

    private Context context;

    public GeofenceStorage(Context context)
    {
        this.context = context;
    }

    public synchronized void saveLocation(@NonNull Location location)
    {
        PreferencesManager.PrefsEditor editor = getPreferences(context);

        // The time is stored as given; getLastLocation treats a location as present only when this
        // key and both coordinate keys exist.
        editor.putLong("last_ts_preferences", location.getTime());
        editor.putFloat("last_lat_preferences", (float) location.getLatitude());
        editor.putFloat("last_lng_preferences", (float) location.getLongitude());

        editor.save();
    }

    @Nullable
    public synchronized Location getLastLocation()
    {
        Location lastLocation = null;
        if ((hasKey("last_ts_preferences")) &&
                (hasKey("last_lat_preferences")) &&
                (hasKey("last_lng_preferences"))
                )
        {
            long ts = getLong("last_ts_preferences");
            float lat = getFloat("last_lat_preferences");
            float lng = getFloat("last_lng_preferences");

            // Only the coordinates and the time are restored. Accuracy and every other field keep
            // Location's defaults, and the provider is always the network provider, whatever the
            // saved fix came from.
            lastLocation = new Location(LocationManager.NETWORK_PROVIDER);
            lastLocation.setLatitude(lat);
            lastLocation.setLongitude(lng);
            lastLocation.setTime(ts);
        }
        return lastLocation;
    }

    @Nullable
    public synchronized SimpleGeofence getGeofence()
    {
        SimpleGeofence geofence = null;

        if ((hasKey("geofence_latitude")) &&
                (hasKey("geofence_longitude")) &&
                (hasKey("geofence_radius")))
        {
            // The dwell time is not stored but read from the current config on each call, so a
            // config change alters the loitering delay of the rebuilt geofence.
            int dwellTimeMillis = ConfigManager.getStalkerConfig(context).getDwellTime();
            geofence = GeofenceTracker.buildGeofence(
                    getFloat("geofence_latitude"),
                    getFloat("geofence_longitude"),
                    getFloat("geofence_radius"),
                    dwellTimeMillis
            );
        }

        return geofence;
    }

    public synchronized void saveGeofence(@NonNull SimpleGeofence geofence)
    {
        PreferencesManager.PrefsEditor editor = getPreferences(context);

        editor.putFloat("geofence_latitude", (float) geofence.latitude);
        editor.putFloat("geofence_longitude", (float) geofence.longitude);
        editor.putFloat("geofence_radius", geofence.radius);

        editor.save();
    }

    /**
     * Removes only the geofence keys. The last location and the separately stored radius survive,
     * so getRadius can still return a value when there is no geofence.
     */
    public synchronized void clearGeofence()
    {
        PreferencesManager.PrefsEditor editor = getPreferences(context);

        editor.remove("geofence_latitude");
        editor.remove("geofence_longitude");
        editor.remove("geofence_radius");

        editor.save();
    }

    public synchronized void saveRadius(float radius)
    {
        getPreferences(context)
                .putFloat("radius_preferences", radius)
                .save();
    }

    public synchronized Float getRadius()
    {
        // The result is boxed so that callers can tell a radius that was never saved (null) from a
        // saved value.
        return hasKey("radius_preferences") ?
                getFloat("radius_preferences") :
                null;
    }

    private synchronized boolean hasKey(@NonNull String key)
    {
        return getPreferences(context).contains(key);
    }

    private synchronized float getFloat(@NonNull String key)
    {
        // The callers here check hasKey first, so they never get the -1 default.
        return getPreferences(context).getFloat(key, -1.0F);
    }

    private synchronized long getLong(@NonNull String key)
    {
        return getPreferences(context).getLong(key, -1L);
    }

    /**
     * Every instance goes through this one named store, so two GeofenceStorage objects see the
     * same data. Saved state is found only while this name stays the same.
     */
    protected static PreferencesManager.PrefsEditor getPreferences(Context context)
    {
        return PreferencesManager.getInstance(context).getEditor("com.nornera.android.location.N80AVFY6KZAJHLV5LTZ1.preferences");
    }

}
