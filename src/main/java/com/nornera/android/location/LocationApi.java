package com.nornera.android.location;

import android.content.Context;

import com.nornera.android.private_.RemoteConfig;
import com.nornera.android.private_.RequestProto;
import com.nornera.android.resources.exception.NorneRaException;

/**
 * The backend's SDK-config request.
 */
public final class LocationApi
{

    private LocationApi()
    {
    }

    /**
     * Sends the request info and reads the answer; called off the main thread.
     */
    public static RemoteConfig.SdkConfigMessage fetchSdkConfig(Context context, RequestProto.RequestInfo request)
            throws NorneRaException
    {
        throw new NorneRaException("Not fetched"); // pending #6
    }
}
