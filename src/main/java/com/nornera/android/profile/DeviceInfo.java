package com.nornera.android.profile;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.nornera.android.private_.GooglePlayServicesHelper;
import com.nornera.android.private_.SdkVersion;

import java.util.Collections;
import java.util.List;

/**
 * Facts about this device.
 */
public final class DeviceInfo
{

    /**
     * Read once when the class loads; they stay the same while the process runs.
     */
    public static final String osVersion = Build.VERSION.RELEASE;
    public static final String model = Build.MODEL;
    public static final String manufacturer = Build.MANUFACTURER;
    public static final String device = Build.DEVICE;

    private DeviceInfo()
    {
    }

    /**
     * Android's ANDROID_ID, the id by which the app lists its development devices; null when the
     * device has none.
     */
    public static String getDeviceId(Context context)
    {
        // Read from the platform settings on each call.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The device id sent where no Google advertising id can be had.
     */
    public static String getFallbackDeviceId(Context context)
    {
        return getDeviceId(context);
    }

    /**
     * Play services' advertising id, or null without Play services.
     */
    public static String getGoogleAdvertisingId(Context context)
    {
        return GooglePlayServicesHelper.getAdvertisingId(context);
    }

    public static boolean isAdTrackingEnabled(Context context)
    {
        // Inverts Play services' limit-ad-tracking setting: limited means not enabled.
        return !GooglePlayServicesHelper.isLimitAdTrackingEnabled(context);
    }

    /**
     * The id sent as "mad_id": the Google advertising id, else the fallback id.
     */
    public static String getAdvertisingId(Context context)
    {
        String id = getGoogleAdvertisingId(context);
        // A blank Google id, whitespace included, counts as missing and the fallback is used; the
        // result may still be null.
        return SdkVersion.isBlank(id) ? getFallbackDeviceId(context) : id;
    }

    public static List<String> getSimCountryIsoList(TelephonyManager telephony)
    {
        // Null without a telephony manager, an empty list for a blank value, else one entry.
        return telephony == null ? null : listOf(telephony.getSimCountryIso());
    }

    public static List<String> getNetworkCountryIsoList(TelephonyManager telephony)
    {
        return telephony == null ? null : listOf(telephony.getNetworkCountryIso());
    }

    public static List<String> getSimOperatorList(TelephonyManager telephony)
    {
        // Same rule as the country lists.
        return telephony == null ? null : listOf(telephony.getSimOperator());
    }

    public static List<String> getNetworkOperatorList(TelephonyManager telephony)
    {
        return telephony == null ? null : listOf(telephony.getNetworkOperator());
    }

    /**
     * Empty for a blank value.
     */
    private static List<String> listOf(String value)
    {
        // The lists returned are immutable; copy one before adding to it.
        return SdkVersion.isBlank(value) ? Collections.<String>emptyList() : Collections.singletonList(value);
    }
}
