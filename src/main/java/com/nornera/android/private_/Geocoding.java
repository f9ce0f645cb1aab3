package com.nornera.android.private_;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.support.annotation.Nullable;

import com.nornera.android.log.LogTags;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public final class Geocoding {

    private static final String logTag = LogTags.getTag(Geocoding.class);

    private Geocoding() {
    }

    /**
     * Reverse geocodes a location using Android native geocoding through Geocoder.
     *
     * @return the first address with all fields present, otherwise the last merged address, or null if there are no results
     */
    @Nullable
    public static Address reverseGeocode(Context context, double latitude, double longitude) {

        Address address = null;

        if (context != null) {

            List<Address> addresses = null;

            try {
                // English locale so field values do not depend on the device language.
                Geocoder geocoder = new Geocoder(context.getApplicationContext(), Locale.ENGLISH);
                // Asks for up to 10 candidates so missing fields can be filled from later ones.
                addresses = geocoder.getFromLocation(latitude, longitude, 10);
            } catch (NullPointerException e) {
            } catch (IOException e) {
            }

            if (addresses != null) {
                // To get a better component hierarchy, we try to join together the fields of the addresses
                Address currentAddress = null;
                // The first candidate becomes the merge base; each later one only fills its null
                // fields, so earlier values always win.
                for (Address tmpAddress : addresses) {
                    address = tmpAddress;

                    if (currentAddress != null) {
                        // Merge addresses keeping all the values that are not null
                        if (currentAddress.getCountryName() == null) {
                            currentAddress.setCountryName(address.getCountryName());
                        }
                        if (currentAddress.getCountryCode() == null) {
                            currentAddress.setCountryCode(address.getCountryCode());
                        }
                        if (currentAddress.getAdminArea() == null) {
                            currentAddress.setAdminArea(address.getAdminArea());
                        }
                        if (currentAddress.getSubAdminArea() == null) {
                            currentAddress.setSubAdminArea(address.getSubAdminArea());
                        }
                        if (currentAddress.getLocality() == null) {
                            currentAddress.setLocality(address.getLocality());
                        }
                        if (currentAddress.getSubLocality() == null) {
                            currentAddress.setSubLocality(address.getSubLocality());
                        }
                        if (currentAddress.getPostalCode() == null) {
                            currentAddress.setPostalCode(address.getPostalCode());
                        }
                        if (currentAddress.getThoroughfare() == null) {
                            currentAddress.setThoroughfare(address.getThoroughfare());
                        }
                        if (currentAddress.getSubThoroughfare() == null) {
                            currentAddress.setSubThoroughfare(address.getSubThoroughfare());
                        }
                        // After merging, keep the address that was the fruit of the merger
                        address = currentAddress;
                    }

                    // Stop at the first address with all fields present
                    if (address != null &&
                            FieldChecks.allPresent(
                                    address.getCountryName(), address.getCountryCode(),
                                    address.getAdminArea(), address.getSubAdminArea(), address.getPostalCode(),
                                    address.getThoroughfare(), address.getSubThoroughfare(),
                                    address.getLocality(), address.getSubLocality())) {
                        // Stops early once every field is present; otherwise the loop ends with
                        // the fully merged address.
                        break;
                    }

                    currentAddress = address;
                }
            }
        }
        return address;
    }
}
