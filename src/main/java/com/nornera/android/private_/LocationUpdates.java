package com.nornera.android.private_;

import android.app.Activity;
import android.content.Context;

import com.nornera.android.location.listeners.LocationListener;

/**
 * The app's location listeners and their configs, kept in-process: a request starts NorneRaService,
 * whose engine delivers each result (LocationRequestManager's, or LocationMonitor's for a
 * MapsLocationConfig) to the listener on the main thread; a single request ends after one answer.
 */
public final class LocationUpdates
{

    private LocationUpdates()
    {
    }

    public static void requestUpdates(Context context, LocationListener listener, LocationConfig config)
    {
        // pending #9
    }

    public static void requestSingle(Context context, LocationListener listener, LocationConfig config)
    {
        // pending #9
    }

    /**
     * Stops the listener's plain and maps updates alike.
     */
    public static void removeUpdates(Context context, LocationListener listener)
    {
        // pending #9
    }

    /**
     * Asks for the location permission; with {@code ask} false only reports the current state.
     */
    public static void requestPermission(Activity activity, boolean ask)
    {
        // pending #9
    }
}
