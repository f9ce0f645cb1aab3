/*
 * Tracks scan outcomes in static, process-wide state and turns them into scan intervals, location
 * wait times and a gate on new scan requests. recordResult feeds the failure count and last
 * success time, shouldScan records each request it allows, and reset clears all three.
 */
package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationResult;
import com.nornera.android.location.LocationSource;

public final class ScanTimingPolicy {
    private static final String logTag = LogTags.getTag(ScanTimingPolicy.class);

    private static long lastRequestTime;
    private static int failureCount;
    private static long lastSuccessTime;

    private ScanTimingPolicy() {

    }

    public static void recordResult(LocationResult result, LocationSource source) {
        // A result with a retail id counts as a success; anything else adds a failure.
        // lastSuccessTime takes the result's timestamp, which shouldScan compares with
        // System.currentTimeMillis, so both need to be on the same clock.
        if (result.hasRetailId()) {
            failureCount = 0;
            lastSuccessTime = result.getTimestamp();
        } else {
            failureCount++;
        }
    }

    public static long getScanInterval(Context context, LocationType locationType) {
        LocationConfig locationConfig = ConfigManager.getLocationConfig(context);
        ScanConfig scanConfig = ConfigManager.getScanConfig(context);
        long interval;
        // Too many failures switch every type except CROWDSOURCING to the after-failure interval.
        // The test is strict: with threshold 3, it takes a fourth failure in a row. A null type is
        // defaulted only after this test.
        if (locationType != LocationType.CROWDSOURCING && getFailureCount() > locationConfig.getFailureThreshold()) {
            interval = locationConfig.getLocationIntervalAfterFailures();
        } else {
            if (locationType == null) {
                locationType = LocationType.COARSE;
            }
            switch (locationType) {
                case FINE:
                case SMART_TRACKING:
                // CROWDSOURCING shares the fine scan interval.
                case CROWDSOURCING: {
                    interval = scanConfig.getFineLocationScanInterval();
                    break;
                }
                case COARSE:
                default: {
                    interval = scanConfig.getCoarseLocationScanInterval();
                    break;
                }
            }
        }
        return interval;
    }

    public static boolean shouldScan(Context context) {
        ScanConfig scanConfig = ConfigManager.getScanConfig(context);

        // With neither provider enabled, the answer is false and lastRequestTime is left alone.
        if (scanConfig.isGpsProviderEnabled() || scanConfig.isNetworkProviderEnabled()) {
            long timeSinceLastUpdate = System.currentTimeMillis() - getLastSuccessTime();
            long timeSinceLastRequest = System.currentTimeMillis() - getLastRequestTime();

            // Scans when no request has been recorded yet; otherwise both the last success and the
            // last request must be a full GPS interval old. A scan it allows is the last request.
            boolean scan = (getLastRequestTime() == 0) ||
                    (timeSinceLastUpdate >= scanConfig.getGpsScanInterval() &&
                            timeSinceLastRequest >= scanConfig.getGpsScanInterval());
            // Example: with a 60000 ms GPS interval, a request made 30 s ago blocks the scan even
            // if the last success was long ago.
            if (scan) {
                lastRequestTime = System.currentTimeMillis();
            }
            return scan;
        }
        return false;
    }

    public static long getLocationWaitTime(Context context, LocationType locationType) {
        LocationConfig locationConfig = ConfigManager.getLocationConfig(context);
        long waitTime;
        // Unlike in getScanInterval, the failure override here applies to every type,
        // CROWDSOURCING included.
        if (getFailureCount() > locationConfig.getFailureThreshold()) {
            waitTime = locationConfig.getLocationIntervalAfterFailures();
        } else {
            if (locationType == null) {
                locationType = LocationType.COARSE;
            }
            // CROWDSOURCING has no case here, so it falls to the coarse request interval, while
            // getScanInterval treats it as fine.
            switch (locationType) {
                case FINE:
                case SMART_TRACKING: {
                    waitTime = locationConfig.getFineLocationRequestInterval();
                    break;
                }
                case COARSE:
                default: {
                    waitTime = locationConfig.getCoarseLocationRequestInterval();
                    break;
                }
            }
        }
        return waitTime;
    }

    public static long getLastRequestTime() {
        return lastRequestTime;
    }

    public static int getFailureCount() {
        return failureCount;
    }

    public static long getLastSuccessTime() {
        return lastSuccessTime;
    }

    /**
     * After reset, lastRequestTime is 0, so the next shouldScan scans at once if a provider is
     * enabled.
     */
    public static void reset() {
        lastSuccessTime = 0L;
        lastRequestTime = 0L;
        failureCount = 0;
    }

}
