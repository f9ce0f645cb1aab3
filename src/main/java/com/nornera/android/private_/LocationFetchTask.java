/*
 * Runs one location lookup for a prepared request and hands the outcome to a LocationCallback.
 * fetch first reverse-geocodes any coordinates already in the request. It then asks LocationClient
 * for a location and geocodes that answer if it lacks an address. On a NorneRaException other than
 * LocationAccessException, it builds a fallback result from the request's own data. Three
 * ProviderLocation records for the geocoder, location and network steps are added to the shared
 * LocationMeta just before the callback, so the callback sees their final state. A
 * LocationAccessException is rethrown and skips the callback.
 */
package com.nornera.android.private_;

import android.content.Context;
import android.os.SystemClock;
import android.support.annotation.Nullable;

import com.nornera.android.location.LocationClient;
import com.nornera.android.log.LogTags;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.ProviderLocation;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.resources.exception.NorneRaException;
import com.nornera.android.resources.exception.LocationAccessException;

public class LocationFetchTask
{
    private static final String LOG_TAG = LogTags.getTag(LocationFetchTask.class);
    private final Context context;
    private final LocationData request;
    private final LocationMeta resultInfo;
    private final LocationCallback callback;

    public LocationFetchTask(Context context, LocationData request, LocationMeta resultInfo, LocationCallback callback)
    {
        this.context = context;
        this.request = request;
        this.resultInfo = resultInfo;
        this.callback = callback;
    }

    public void fetch() throws LocationAccessException
    {
        ProviderLocation locationMeta = new ProviderLocation(ProviderLocation.Provider.NORNERA_LOCATION);
        ProviderLocation geocoderMeta = new ProviderLocation(ProviderLocation.Provider.GEOCODE);
        ProviderLocation networkMeta = new ProviderLocation(ProviderLocation.Provider.NETWORK);
        LocationResult result;
        long before;

        // Records whether the caller supplied coordinates; the second geocoding step below depends
        // on it.
        boolean useProvidedLocation = request.hasGeoLocation();
        if (request.hasGeoLocation())
        {
            SerializableAddress address = reverseGeocode(request.getLatitude(), request.getLongitude(), geocoderMeta);
            if (address != null)
            {
                // The found address is stored on the request before requestLocation is called.
                request.setAddress(address);
            }
        }

        // elapsedRealtime is monotonic, so the duration stored in the finally block cannot go
        // negative if the wall clock changes.
        before = SystemClock.elapsedRealtime();

        try
        {
            networkMeta.setActive(true);
            locationMeta.setReady(true);
            result = LocationClient.requestLocation(this.context, request);
            locationMeta.setActive(true);
            // The server's answer is geocoded only when the request had no coordinates or the
            // first lookup found nothing, since geocoderMeta is active only after a non-null
            // address. The result must also have both coordinates and no non-empty address.
            if ((!useProvidedLocation || !geocoderMeta.isActive()) && needsGeocoding(result))
            {
                SerializableAddress address = reverseGeocode(result.getLatitude(), result.getLongitude(), geocoderMeta);
                if (address != null)
                {
                    request.setAddress(address);
                    result.setAddress(address);
                }
            }

        }
        catch (NorneRaException exception)
        {
            // Rethrown here; the finally block still stores the elapsed time, but no provider is
            // added and the callback never runs.
            if (exception instanceof LocationAccessException)
            {
                throw (LocationAccessException) exception;
            }

            if (exception instanceof LocationUnavailableException)
            {
                locationMeta.setReady(false);
            }

            if (exception instanceof PermissionDeniedException)
            {
                networkMeta.setActive(false);
            }

            // The fallback echoes the request's own coordinates and address, so it stays empty
            // only when the request carried none.
            result = new LocationResult();
            if (request.hasGeoLocation())
            {
                result.setLocation(request.getGeoLocation());
                if (request.getAddress() != null)
                {
                    result.setAddress(request.getAddress());
                }
            }
        }
        finally
        {
            // The "timestamp" holds a duration in milliseconds, not a clock time.
            locationMeta.setTimestamp(SystemClock.elapsedRealtime() - before);
        }

        resultInfo.addProvider(geocoderMeta);
        resultInfo.addProvider(locationMeta);
        resultInfo.addProvider(networkMeta);

        this.callback.onLocationUpdate(result, request, resultInfo);
    }

    @Nullable
    private SerializableAddress reverseGeocode(double latitude, double longitude, ProviderLocation geocoderMeta)
    {
        // Wall-clock timing; a second call overwrites both the duration and the active flag set by
        // the first.
        long beforeCall = System.currentTimeMillis();
        SerializableAddress address = LocationClient.geocode(this.context, latitude, longitude);
        geocoderMeta.setTimestamp(System.currentTimeMillis() - beforeCall);
        geocoderMeta.setActive(address != null);
        return address;

    }

    private boolean needsGeocoding(LocationResult result)
    {
        // True only with both coordinates present and an address that is null or empty.
        return result.getLatitude() != null
                && result.getLongitude() != null
                && (result.getAddress() == null || result.getAddress().isEmpty());
    }
}
