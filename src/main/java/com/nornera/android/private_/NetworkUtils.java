package com.nornera.android.private_;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's network state; needs the ACCESS_NETWORK_STATE permission.
 */
public final class NetworkUtils
{

    private NetworkUtils()
    {
    }

    /**
     * @return the active network, or null when there is none.
     */
    public static NetworkInfo getActiveNetworkInfo(Context context)
    {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService can return null, which counts as having no network.
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context)
    {
        NetworkInfo info = getActiveNetworkInfo(context);
        // A network that is present but not yet connected counts as unavailable.
        return info != null && info.isConnected();
    }
}
