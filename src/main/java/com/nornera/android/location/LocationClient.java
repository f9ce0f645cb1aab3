package com.nornera.android.location;

import android.content.Context;
import android.location.Address;

import com.nornera.android.core.permissions.PermissionUtils;
import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationResult;
import com.nornera.android.models.SerializableAddress;
import com.nornera.android.models.exceptions.InvalidMappingException;
import com.nornera.android.private_.AddressCache;
import com.nornera.android.private_.AuthenticationException;
import com.nornera.android.private_.CommunicationProvider;
import com.nornera.android.private_.Geocoding;
import com.nornera.android.private_.LocationResultProto;
import com.nornera.android.private_.LocationUnavailableException;
import com.nornera.android.resources.exception.LocationAccessException;
import com.nornera.android.resources.exception.NorneRaException;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The backend's location lookup and the address of a position; called off the main thread.
 */
public final class LocationClient
{

    /**
     * Static, so one cache serves every geocode call for the life of the process.
     */
    private static final AddressCache addressCache = new AddressCache();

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
        // Checked before any network call, so an app without the permission sends nothing.
        if (!PermissionUtils.isGranted(context, PermissionUtils.LOCATION))
        {
            throw new LocationAccessException("The app holds no location permission");
        }
        byte[] answer;
        try
        {
            answer = CommunicationProvider.getFallbackCommunication(context)
                    .request("location", "application/x-protobuf", data.toProto().toByteArray());
        }
        catch (AuthenticationException e)
        {
            // The server refuses the app's maps key: no location for it.
            throw new LocationUnavailableException(e.getMessage());
        }
        try
        {
            // The request goes as protobuf, but the answer is read as UTF-8 JSON.
            JSONObject json = new JSONObject(new String(answer, StandardCharsets.UTF_8));
            LocationResult result = new LocationResult(json);
            // request_time is optional; when the key is absent, null is passed.
            result.setRequestTime(json.has("request_time") ? json.getLong("request_time") : null);
            // The local receipt time, not a server time.
            result.setTimestamp(System.currentTimeMillis());
            // This result goes back to the server with the next request.
            result.setLastResults(Collections.singletonList(LocationResultProto.AddressEntry.newBuilder()
                    .setResult(result.toProto()).setTimestamp(result.getTimestamp()).build()));
            return result;
        }
        catch (JSONException | InvalidMappingException e)
        {
            // Malformed JSON and unmappable fields both surface as one NorneRaException, with the
            // cause kept.
            throw new NorneRaException("Invalid location answer", e);
        }
    }

    /**
     * The address near the position from AddressCache, else from Geocoding (then cached); null when
     * there is none.
     */
    public static SerializableAddress geocode(Context context, double latitude, double longitude)
    {
        // The cache is consulted first, so Geocoding runs only on a miss.
        SerializableAddress address = addressCache.getAddressNear(latitude, longitude);
        if (address == null)
        {
            Address found = Geocoding.reverseGeocode(context, latitude, longitude);
            if (found != null)
            {
                address = new SerializableAddress(found);
                // Only found addresses are cached, so a position with no address asks Geocoding
                // again on every call.
                addressCache.cacheAddress(address, latitude, longitude);
            }
        }
        return address;
    }
}
