package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

/**
 * Location configuration for the SDK.
 */
public class LocationConfig extends SerializableModel
{

    //Defaults
    /**
     * 10 seconds
     */
    private static final long DEFAULT_FINE_LOCATION_REQUEST_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    /**
     * 3 minutes
     */
    private static final long DEFAULT_COARSE_LOCATION_REQUEST_INTERVAL = TimeUnit.MINUTES.toMillis(3);

    /**
     * 1 hour
     */
    private static final long DEFAULT_LOCATION_INTERVAL_AFTER_FAILURES = TimeUnit.HOURS.toMillis(1L);

    //fine location request interval
    @Key(name = "fine_location_request_interval")
    @VisibleForTesting
    protected long fineLocationRequestInterval;

    //coarse location request interval
    @Key(name = "coarse_location_request_interval")
    @VisibleForTesting
    protected long coarseLocationRequestInterval;

    //location request interval used after repeated failures
    @Key(name = "location_interval_after_failures")
    @VisibleForTesting
    protected long locationIntervalAfterFailures;

    /**
     * Number of failures after which the failure interval applies (ScanTimingPolicy reads it).
     */
    @Key(name = "threshold_for_location_failures")
    @VisibleForTesting
    protected int failureThreshold;

    /**
     * Creates a {@link LocationConfig} using the default parameters
     */
    public LocationConfig()
    {
        resetDefaults();
    }

    public int getFailureThreshold()
    {
        return failureThreshold;
    }

    public long getLocationIntervalAfterFailures()
    {
        return locationIntervalAfterFailures;
    }

    /**
     * Gets the interval in milliseconds between two consecutive fine location requests
     *
     * @return Interval in milliseconds between two consecutive fine location requests
     */
    public long getFineLocationRequestInterval()
    {
        return fineLocationRequestInterval;
    }

    /**
     * Gets the interval in milliseconds between two consecutive coarse location requests
     *
     * @return Interval in milliseconds between two consecutive coarse location requests
     */
    public long getCoarseLocationRequestInterval()
    {
        return coarseLocationRequestInterval;
    }

    /**
     * The priority of the requests made with this config; null counts as COARSE.
     */
    public LocationType getPriority()
    {
        return null;
    }

    /**
     * Overwrites every field with its default. The caller applies a partial remote update
     * afterwards, so keys missing from that update fall back to these values rather than to older
     * remote ones.
     */
    protected void resetDefaults()
    {
        fineLocationRequestInterval = DEFAULT_FINE_LOCATION_REQUEST_INTERVAL;
        coarseLocationRequestInterval = DEFAULT_COARSE_LOCATION_REQUEST_INTERVAL;

        // This default is a bare count, unlike the time defaults, which are milliseconds.
        failureThreshold = 7;
        locationIntervalAfterFailures = DEFAULT_LOCATION_INTERVAL_AFTER_FAILURES;
    }

    /**
     * Only fields present in the message are overwritten; absent ones keep their current value.
     * Values are taken unchecked, so zero or negative intervals pass through.
     */
    public void update(RemoteConfig.LocationConfigMessage config)
    {
        if (config.hasLocationIntervalAfterFailures())
        {
            locationIntervalAfterFailures = config.getLocationIntervalAfterFailures();
        }

        if (config.hasFineLocationRequestInterval())
        {
            fineLocationRequestInterval = config.getFineLocationRequestInterval();
        }

        if (config.hasThresholdForLocationFailures())
        {
            failureThreshold = config.getThresholdForLocationFailures();
        }

        if (config.hasCoarseLocationRequestInterval())
        {
            coarseLocationRequestInterval = config.getCoarseLocationRequestInterval();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocationConfig that = (LocationConfig) o;

        return fineLocationRequestInterval == that.fineLocationRequestInterval &&
                coarseLocationRequestInterval == that.coarseLocationRequestInterval &&
                locationIntervalAfterFailures == that.locationIntervalAfterFailures &&
                failureThreshold == that.failureThreshold;

    }

    @Override
    public int hashCode()
    {
        // Standard long folding of the form (int)(v ^ (v >>> 32)). For 10000 ms the high word is
        // zero, so the hash part is 10000.
        int result = (int) (fineLocationRequestInterval ^ (fineLocationRequestInterval >>> 32));
        result = 31 * result + (int) (coarseLocationRequestInterval  ^ (coarseLocationRequestInterval  >>> 32));
        result = 31 * result + (int) (locationIntervalAfterFailures  ^ (locationIntervalAfterFailures  >>> 32));
        // equals and hashCode cover the same four fields, so the two stay consistent.
        result = 31 * result + failureThreshold;
        return result;
    }

}
