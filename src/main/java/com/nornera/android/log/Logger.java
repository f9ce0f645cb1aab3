package com.nornera.android.log;

import android.content.Context;
import android.util.Log;

import com.nornera.android.NorneRaOptions;
import com.nornera.android.private_.AppContextHolder;

/**
 * Messages for the app's developer, such as missing manifest entries or libraries.
 */
public final class Logger
{

    private static final String TAG = "NorneRa";

    private Logger()
    {
    }

    public static void error(String message)
    {
        // Options are read on each message, so turning logs off takes effect for the next one.
        if (isEnabled()) {
            Log.e(TAG, message);
        }
    }

    public static void warn(String message)
    {
        if (isEnabled()) {
            Log.w(TAG, message);
        }
    }

    /**
     * Off once the app has called {@link NorneRaOptions#setLogEnabled}(false); on while the SDK keeps no
     * context yet.
     */
    private static boolean isEnabled()
    {
        Context context = AppContextHolder.appContext;
        // Without a context the options cannot be read, so messages are written.
        return context == null || NorneRaOptions.getInstance(context).isLogEnabled();
    }
}
