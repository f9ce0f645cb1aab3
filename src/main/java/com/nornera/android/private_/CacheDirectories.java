package com.nornera.android.private_;

import android.content.Context;

import java.io.File;

/**
 * Locations of SDK cache directories inside the app's cache directory.
 */
public final class CacheDirectories
{

    /**
     * Returns the base directory for cache storage.
     */
    public static File getBaseDir(Context context)
    {
        // Only builds the path; the directory is not created here.
        return new File(context.getCacheDir(), "nornera.com");
    }


    /**
     * Contains directories for logs.
     */
    public static class LogDirectories
    {

        /**
         * Returns the directory for logs.
         */
        public static File getCsLogsDir(Context context)
        {
            return new File(CacheDirectories.getBaseDir(context), "cslogs");
        }

    }

}
