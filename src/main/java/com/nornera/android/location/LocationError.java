package com.nornera.android.location;

/**
 * Why no location could be given.
 */
public enum LocationError
{
    /**
     * The app holds no location permission.
     */
    PERMISSION_DENIED,
    /**
     * The location providers or Wi-Fi are off.
     */
    PROVIDER_DISABLED,
    /**
     * The server refused or failed the lookup.
     */
    SERVER_ERROR,
    /**
     * Nothing located the device.
     */
    NO_LOCATION
}
