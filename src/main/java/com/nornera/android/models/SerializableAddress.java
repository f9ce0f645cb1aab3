/*
 * Holds nine postal fields and a locale, filled from a platform Address or from a flat JSON object
 * with snake_case keys. Writing skips null fields and stores the locale as a language tag. Reading
 * keeps each field's current value when its key is absent, so a write followed by a read gives
 * back the same set fields.
 */
package com.nornera.android.models;

import android.location.Address;

import com.nornera.android.models.exceptions.InvalidMappingException;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A postal address whose fields are written flat into a JSON object.
 */
public class SerializableAddress implements Serializable
{

    private String countryCode;
    private String countryName;
    private String adminArea;
    private String subAdminArea;
    private String locality;
    private String subLocality;
    private String thoroughfare;
    private String subThoroughfare;
    private String postalCode;
    private Locale locale;

    public SerializableAddress()
    {
    }

    /**
     * The fields of a geocoder's address.
     */
    public SerializableAddress(Address address)
    {
        // Each field is taken once at construction, so later changes to the Address do not show up
        // here.
        countryCode = address.getCountryCode();
        countryName = address.getCountryName();
        adminArea = address.getAdminArea();
        subAdminArea = address.getSubAdminArea();
        locality = address.getLocality();
        subLocality = address.getSubLocality();
        thoroughfare = address.getThoroughfare();
        subThoroughfare = address.getSubThoroughfare();
        postalCode = address.getPostalCode();
        locale = address.getLocale();
    }

    public String getCountryCode()
    {
        return countryCode;
    }

    public String getCountryName()
    {
        return countryName;
    }

    public String getAdminArea()
    {
        return adminArea;
    }

    public String getSubAdminArea()
    {
        return subAdminArea;
    }

    public String getLocality()
    {
        return locality;
    }

    public String getSubLocality()
    {
        return subLocality;
    }

    public String getThoroughfare()
    {
        return thoroughfare;
    }

    public String getSubThoroughfare()
    {
        return subThoroughfare;
    }

    public String getPostalCode()
    {
        return postalCode;
    }

    public Locale getLocale()
    {
        return locale;
    }

    /**
     * True when no address field is set.
     */
    public boolean isEmpty()
    {
        // The locale is left out, so an address that holds only a locale still counts as empty.
        return countryCode == null && countryName == null && adminArea == null && subAdminArea == null
                && locality == null && subLocality == null && thoroughfare == null && subThoroughfare == null
                && postalCode == null;
    }

    /**
     * Writes the set fields into the given object.
     */
    public void parseToJSON(JSONObject json) throws InvalidMappingException
    {
        try
        {
            // putOpt drops the key when the value is null, so the written object holds only the
            // set fields, and reading it back leaves the unset ones null.
            json.putOpt("country_code", countryCode);
            json.putOpt("country_name", countryName);
            json.putOpt("admin_area", adminArea);
            json.putOpt("sub_admin_area", subAdminArea);
            json.putOpt("locality", locality);
            json.putOpt("sub_locality", subLocality);
            json.putOpt("thoroughfare", thoroughfare);
            json.putOpt("sub_thoroughfare", subThoroughfare);
            json.putOpt("postal_code", postalCode);
            if (locale != null)
            {
                // parseFromJSON reads this back with Locale.forLanguageTag; for example, a French
                // Canada locale is written as "fr-CA".
                json.put("locale", locale.toLanguageTag());
            }
        }
        catch (JSONException e)
        {
            throw new InvalidMappingException("Invalid address json mapping", e);
        }
    }

    /**
     * Reads the fields present in the given object.
     */
    public void parseFromJSON(JSONObject json)
    {
        // The current value is the fallback, so a missing key leaves the field as it was; for
        // example, {"locality": "Lyon"} read into a new address sets only locality and leaves the
        // other eight fields null.
        countryCode = json.optString("country_code", countryCode);
        countryName = json.optString("country_name", countryName);
        adminArea = json.optString("admin_area", adminArea);
        subAdminArea = json.optString("sub_admin_area", subAdminArea);
        locality = json.optString("locality", locality);
        subLocality = json.optString("sub_locality", subLocality);
        thoroughfare = json.optString("thoroughfare", thoroughfare);
        subThoroughfare = json.optString("sub_thoroughfare", subThoroughfare);
        postalCode = json.optString("postal_code", postalCode);
        // The locale is replaced only when its key exists, so an absent locale keeps the current
        // one, like the other fields.
        if (json.has("locale"))
        {
            locale = Locale.forLanguageTag(json.optString("locale"));
        }
    }

    @Override
    public boolean equals(Object other)
    {
        // Compares through toString, which prints all ten values, so two addresses are equal
        // exactly when every field and the locale print the same.
        return other instanceof SerializableAddress && toString().equals(other.toString());
    }

    @Override
    public int hashCode()
    {
        // Hashes the same string that equals compares, so equal addresses always share a hash.
        return toString().hashCode();
    }

    @Override
    public String toString()
    {
        // Lists all ten values in a fixed order and prints nulls as "null"; equals and hashCode
        // rely on this, so any new field must be added here too.
        return "SerializableAddress{" + countryCode + ", " + countryName + ", " + adminArea + ", " + subAdminArea
                + ", " + locality + ", " + subLocality + ", " + thoroughfare + ", " + subThoroughfare + ", "
                + postalCode + ", " + locale + '}';
    }
}
