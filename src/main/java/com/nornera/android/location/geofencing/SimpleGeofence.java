/*
 * Plain data for a circular geofence, with public mutable fields set through a builder that writes
 * straight into one instance. GeofencingManager keys its watches by id, tests fixes against
 * latitude, longitude and radius, and times dwells with the loitering delay. When it persists
 * geofences it saves only those five fields, so after a restore the rest come back at their Java
 * defaults.
 */
package com.nornera.android.location.geofencing;

/**
 * A circular geofence and its triggering settings; built with {@link Builder}.
 */
public class SimpleGeofence
{

    /**
     * Key within a listener id: adding a geofence whose id is already watched replaces the earlier
     * one, and removal matches on it too.
     */
    public String id;
    public String category;
    public double latitude;
    public double longitude;
    /**
     * Metres: GeofenceUtils.contains counts a fix as inside when its distance to the centre is at
     * most this, so a fix exactly on the edge is inside.
     */
    public float radius;
    /**
     * ms; -1 never expires.
     */
    public long expirationDuration;
    /**
     * ms in the geofence before a dwell (4) is raised.
     */
    public int loiteringDelay;
    public int enterPriority;
    public int dwellPriority;
    public int exitPriority;
    public int triggerLimit;
    public long enterCooldown;
    public long exitCooldown;
    public boolean persistent;
    public int initialTrigger;

    public static class Builder
    {

        /**
         * The one instance every setter writes into; build returns it as is, so a setter called
         * after build still changes the built geofence, and repeated builds return the same
         * object.
         */
        private final SimpleGeofence geofence = new SimpleGeofence();

        public Builder setId(String id)
        {
            geofence.id = id;
            return this;
        }

        public Builder setCategory(String category)
        {
            geofence.category = category;
            return this;
        }

        public Builder setLatitude(double latitude)
        {
            geofence.latitude = latitude;
            return this;
        }

        public Builder setLongitude(double longitude)
        {
            geofence.longitude = longitude;
            return this;
        }

        public Builder setRadius(float radius)
        {
            geofence.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long expirationDuration)
        {
            geofence.expirationDuration = expirationDuration;
            return this;
        }

        public Builder setLoiteringDelay(int loiteringDelay)
        {
            geofence.loiteringDelay = loiteringDelay;
            return this;
        }

        public Builder setEnterPriority(int priority)
        {
            geofence.enterPriority = priority;
            return this;
        }

        public Builder setDwellPriority(int priority)
        {
            geofence.dwellPriority = priority;
            return this;
        }

        public Builder setExitPriority(int priority)
        {
            geofence.exitPriority = priority;
            return this;
        }

        public Builder setTriggerLimit(int triggerLimit)
        {
            geofence.triggerLimit = triggerLimit;
            return this;
        }

        public Builder setEnterCooldown(long cooldown)
        {
            geofence.enterCooldown = cooldown;
            return this;
        }

        public Builder setExitCooldown(long cooldown)
        {
            geofence.exitCooldown = cooldown;
            return this;
        }

        public Builder setPersistent(boolean persistent)
        {
            geofence.persistent = persistent;
            return this;
        }

        public Builder setInitialTrigger(int initialTrigger)
        {
            geofence.initialTrigger = initialTrigger;
            return this;
        }

        /**
         * Does no checks: unset fields keep their Java defaults, so id may be null, and a radius
         * of 0 only matches fixes at the exact centre.
         */
        public SimpleGeofence build()
        {
            return geofence;
        }
    }
}
