package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * The backend's location lookup and the address of a position; called off the main thread.
 */
public final class LocationClient
{

    private LocationClient()
    {
    }

    /**
     * Sends {@code data.toProto()} with the fallback client (maps credentials) and reads the answer
     * into a result.
     *
     * @throws NorneRaException a LocationAccessException, LocationUnavailableException or
     *                          PermissionDeniedException as LocationFetchTask expects.
     */
    public static LocationResult requestLocation(Context context, LocationData data) throws NorneRaException
    {
        return new LocationResult(); // pending #9
    }

    /**
     * The address near the position from AddressCache, else from Geocoding (then cached); null when
     * there is none.
     */
    public static SerializableAddress geocode(Context context, double latitude, double longitude)
    {
        return null; // pending #9
    }
}
