/*
 * Keeps one address with the coordinates it was cached for, and returns it only for lookups within
 * 10 metres of them. Both methods lock the instance, so an address is never read with another
 * address's coordinates.
 */
package com.nornera.android.private_;

import android.location.Location;
import android.support.annotation.Nullable;

import com.nornera.android.models.SerializableAddress;

public final class AddressCache {
    private SerializableAddress address;
    private double latitude;
    private double longitude;

    @Nullable
    public synchronized SerializableAddress getAddressNear(double lat, double lng) {
        SerializableAddress result = null;
        if (address != null) {
            float[] results = new float[3];
            Location.distanceBetween(lat, lng, latitude, longitude, results);
            // results[0] is the distance in metres: a lookup 8 m away gets the address, and one 12
            // m away gets null.
            if (results[0] < 10) {
                result = address;
            }
        }
        return result;
    }

    public synchronized void cacheAddress(SerializableAddress address, double latitude, double longitude) {
        this.address = address;
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
