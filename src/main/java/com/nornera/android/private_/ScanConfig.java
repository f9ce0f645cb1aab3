package com.nornera.android.private_;

import android.support.annotation.VisibleForTesting;

import com.nornera.android.models.util.SerializableModel;
import com.nornera.android.models.util.SerializableModel.Key;

import java.util.concurrent.TimeUnit;

/**
 * Holds the scan parameters of the SDK.
 */
public final class ScanConfig extends SerializableModel
{

    /**
     * 30 seconds
     */
    private static final long DEFAULT_GPS_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(30);

    //Default for the scan parameters

    /**
     * 30 minutes
     */
    private static final long DEFAULT_GPS_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    /**
     * 5 minutes
     */
    private static final long DEFAULT_COARSE_LOCATION_SCAN_INTERVAL = TimeUnit.MINUTES.toMillis(5);


    /**
     * 10 seconds
     */
    private static final long DEFAULT_FINE_LOCATION_SCAN_INTERVAL = TimeUnit.SECONDS.toMillis(10);



    /**
     * 15 seconds
     */
    private static final long DEFAULT_WIFI_SCAN_TIMEOUT = TimeUnit.SECONDS.toMillis(15);

    /**
     * 30 minutes
     */
    private static final long DEFAULT_GPS_MAX_VALID_INTERVAL = TimeUnit.MINUTES.toMillis(30);

    /**
     * Every long field here is in milliseconds, like the defaults below.
     */
    @Key(name = "gps_scan_timeout")
    @VisibleForTesting
    protected long gpsScanTimeout;

    @Key(name = "gps_scan_interval")
    @VisibleForTesting
    protected long gpsScanInterval;

    @Key(name = "coarse_location_scan_interval")
    @VisibleForTesting
    protected long coarseLocationScanInterval;

    @Key(name = "fine_location_scan_interval")
    @VisibleForTesting
    protected long fineLocationScanInterval;

    /**
     * Defaults to false while the network provider defaults to true, so a fresh config scans by
     * network only.
     */
    @Key(name = "gps_provider_enabled")
    @VisibleForTesting
    protected boolean gpsProviderEnabled;

    @Key(name = "network_provider_enabled")
    @VisibleForTesting
    protected boolean networkProviderEnabled;

    @Key(name = "wifi_scan_timeout")
    @VisibleForTesting
    protected long wifiScanTimeout;

    /**
     * Set only by resetDefaults; update never touches it, so it always holds its 30 minute
     * default.
     */
    @Key(name = "gps_max_valid_interval")
    @VisibleForTesting
    protected long gpsMaxValidInterval;

    public ScanConfig()
    {
        resetDefaults();
    }

    /**
     * Whether the Android GPS provider may be used
     *
     * @return True if the GPS provider is enabled, false otherwise
     */
    public boolean isGpsProviderEnabled()
    {
        return gpsProviderEnabled;
    }

    /**
     * Whether the Android Network provider may be used
     *
     * @return True if the Network provider is enabled, false otherwise
     */
    public boolean isNetworkProviderEnabled()
    {
        return networkProviderEnabled;
    }

    /**
     * Gets the interval time in milliseconds between two consecutive GPS scans.
     *
     * @return Interval time in milliseconds between two consecutive GPS scans
     */
    public long getGpsScanInterval()
    {
        return gpsScanInterval;
    }

    /**
     * Gets the interval in milliseconds between two consecutive coarse location scans.
     *
     * @return Interval in milliseconds between two consecutive scans for location, using the coarse provider
     */
    public long getCoarseLocationScanInterval()
    {
        return coarseLocationScanInterval;
    }

    /**
     * Gets the maximum time window in milliseconds for WiFi scans
     *
     * @return Time window in milliseconds
     */
    public long getWifiScanTimeout()
    {
        return wifiScanTimeout;
    }

    /**
     * Gets the maximum time window in milliseconds for GPS scans
     *
     * @return Time window in milliseconds
     */
    public long getGpsScanTimeout()
    {
        return gpsScanTimeout;
    }

    /**
     * Gets the interval in milliseconds between each fine location scan.
     *
     * @return fine location scan interval, in milliseconds
     */
    public long getFineLocationScanInterval()
    {
        return fineLocationScanInterval;
    }

    /**
     * Restores every field, including gpsMaxValidInterval, which is the only way it is ever
     * assigned.
     */
    protected void resetDefaults()
    {
        wifiScanTimeout = DEFAULT_WIFI_SCAN_TIMEOUT;
        gpsScanTimeout = DEFAULT_GPS_SCAN_TIMEOUT;
        gpsScanInterval = DEFAULT_GPS_SCAN_INTERVAL;
        coarseLocationScanInterval = DEFAULT_COARSE_LOCATION_SCAN_INTERVAL;
        fineLocationScanInterval = DEFAULT_FINE_LOCATION_SCAN_INTERVAL;
        networkProviderEnabled = true;
        gpsProviderEnabled = false;
        gpsMaxValidInterval = DEFAULT_GPS_MAX_VALID_INTERVAL;
    }

    /**
     * A partial update: a field absent from the message keeps its current value. No range check is
     * done, so a remote zero is accepted.
     */
    public void update(RemoteConfig.ScanConfigMessage config)
    {
        if (config.hasFineLocationScanInterval())
        {
            fineLocationScanInterval = config.getFineLocationScanInterval();
        }

        if (config.hasWifiScanTimeout())
        {
            wifiScanTimeout = config.getWifiScanTimeout();
        }

        if (config.hasNetworkProviderEnabled())
        {
            networkProviderEnabled = config.getNetworkProviderEnabled();
        }

        if (config.hasGpsScanTimeout())
        {
            gpsScanTimeout = config.getGpsScanTimeout();
        }

        if (config.hasGpsProviderEnabled())
        {
            gpsProviderEnabled = config.getGpsProviderEnabled();
        }

        if (config.hasCoarseLocationScanInterval())
        {
            coarseLocationScanInterval = config.getCoarseLocationScanInterval();
        }

        if (config.hasGpsScanInterval())
        {
            gpsScanInterval = config.getGpsScanInterval();
        }
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ScanConfig that = (ScanConfig) o;

        // Compares all eight fields, including the ones update cannot change, to match hashCode.
        return gpsScanTimeout == that.gpsScanTimeout &&
                gpsScanInterval == that.gpsScanInterval &&
                coarseLocationScanInterval == that.coarseLocationScanInterval &&
                fineLocationScanInterval == that.fineLocationScanInterval &&
                gpsProviderEnabled == that.gpsProviderEnabled &&
                networkProviderEnabled == that.networkProviderEnabled &&
                wifiScanTimeout == that.wifiScanTimeout &&
                gpsMaxValidInterval == that.gpsMaxValidInterval;

    }

    @Override
    public int hashCode()
    {
        int result = (int) (gpsScanTimeout ^ (gpsScanTimeout >>> 32));
        result = 31 * result + (int) (gpsScanInterval  ^ (gpsScanInterval  >>> 32));
        result = 31 * result + (int) (coarseLocationScanInterval  ^ (coarseLocationScanInterval  >>> 32));
        result = 31 * result + (int) (fineLocationScanInterval  ^ (fineLocationScanInterval  >>> 32));
        // Booleans contribute 1 or 0 to the hash.
        result = 31 * result + (gpsProviderEnabled ? 1 : 0);
        result = 31 * result + (networkProviderEnabled ? 1 : 0);
        result = 31 * result + (int) (wifiScanTimeout  ^ (wifiScanTimeout  >>> 32));
        result = 31 * result + (int) (gpsMaxValidInterval  ^ (gpsMaxValidInterval  >>> 32));
        return result;
    }

    @Override
    public String toString()
    {
        // The labels carry an "m" prefix that the field names lack; anything parsing this output
        // depends on the labels.
        final StringBuilder sb = new StringBuilder("ScanConfig{");
        sb.append("mGpsScanTimeout=").append(gpsScanTimeout);
        sb.append(", mGpsScanInterval=").append(gpsScanInterval);
        sb.append(", mCoarseLocationScanInterval=").append(coarseLocationScanInterval);
        sb.append(", mFineLocationScanInterval=").append(fineLocationScanInterval);
        sb.append(", mGpsProviderEnabled=").append(gpsProviderEnabled);
        sb.append(", mNetworkProviderEnabled=").append(networkProviderEnabled);
        sb.append(", mWifiScanTimeout=").append(wifiScanTimeout);
        sb.append(", mGpsMaxValidInterval=").append(gpsMaxValidInterval);
        sb.append('}');
        return sb.toString();
    }
}
