package com.nornera.android.profile;

import android.content.Context;

/**
 * The id of this device's profile at the backend, sent as the config request's profile id.
 */
public final class ProfileIdentifier
{

    private ProfileIdentifier()
    {
    }

    /**
     * The device's advertising id (as "mad_id"): the Google advertising id, else the device id; called
     * off the main thread.
     *
     * @return the id, or null when there is none.
     */
    public static String get(Context context)
    {
        // Follows DeviceInfo's rule: a blank Google id falls back to ANDROID_ID.
        return DeviceInfo.getAdvertisingId(context);
    }
}
