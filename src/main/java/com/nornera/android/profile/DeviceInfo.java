package com.nornera.android.profile;

import android.content.Context;
import android.provider.Settings;

/**
 * Facts about this device.
 */
public final class DeviceInfo
{

    private DeviceInfo()
    {
    }

    /**
     * Android's ANDROID_ID, the id by which the app lists its development devices; null when the
     * device has none.
     */
    public static String getDeviceId(Context context)
    {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
