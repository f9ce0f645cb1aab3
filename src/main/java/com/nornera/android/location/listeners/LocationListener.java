/*
 * Callbacks for a location request: either a result or an error, each with a LocationMeta naming
 * the providers that took part.
 */
package com.nornera.android.location.listeners;

import com.nornera.android.location.LocationError;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;

/**
 * Receives locations on the main thread.
 */
public interface LocationListener
{

    void onLocation(LocationResult location, LocationMeta meta);

    void onLocationError(LocationError error, LocationMeta meta);
}
