package com.nornera.android.private_;

import android.content.Context;

import com.nornera.android.location.listeners.LocationListener;

/**
 * The SDK's own location requests (crowd-sourcing): passive ones take the results others cause,
 * active ones ask for scans.
 */
public final class LocationRequests
{

    private LocationRequests()
    {
    }

    public enum RequestType
    {
        PASSIVE,
        ACTIVE
    }

    public static void requestUpdates(Context context, LocationListener listener, CrowdsourcingStore store,
            RequestType type)
    {
        // pending #11
    }

    /**
     * Removes every request of the listener.
     */
    public static void cleanupRequests(Context context, LocationListener listener)
    {
        // pending #11
    }
}
