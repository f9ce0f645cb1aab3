package com.greedygame.android.core.logger;

import android.util.Log;

import com.greedygame.android.core.helper.SDKHelper;

/**
 * Helper class to control logging.
 * <p/>
 * Needs DEBUG true for debug logging.
 */
public class Logger {

    private static final String TAG_PREFIX = "GG";
    private static final String CHECK_DEBUG_PREFIX = "GG_";
    /**
     * Set when the class loads, so the first logProfiler interval is measured from Logger's first
     * use, not from any explicit start.
     */
    private static long previousProfileTime = System.currentTimeMillis();

    public static boolean DEBUG = false;

    // "Info" level logs. Always in the console.
    public static void i(String tag, String msg) {
        Log.i(getTag(tag), msg);
    }

    // "Debug" level logs. Only when DEBUG is enabled.
    public static void d(String tag, String msg) {
        if (DEBUG) {
            Log.v(getTag(tag), msg);
        }
    }

    // "Error" level logs. Always in the console.
    public static void e(String tag, String msg) {
        Log.e(getTag(tag), msg);
    }

    // "Error" level logs with exceptions. Always in the console.
    public static void e(String tag, String msg, Exception e) {
        Log.e(getTag(tag), msg + "\nException: " + e.getMessage());
        e.printStackTrace();
    }

    private static String getTag(String tag) {
        // Tag example: getTag("Net") gives "GG[Net][<sdk version>]". SDKHelper is consulted on
        // every log call.
        return TAG_PREFIX + "[" + tag + "][" + SDKHelper.getInstance().getSDKVersion() + "]";
    }

    public static void checkDebug(String gameId) {
        // Overwrites DEBUG on each call. For gameId "123" the tag checked is "GG_123".
        DEBUG = Log.isLoggable(CHECK_DEBUG_PREFIX + gameId, Log.DEBUG);
    }

    public static void logProfiler(String log) {
        long currentProfileTime = System.currentTimeMillis();
        Log.d("PROFILE", log + "\nTime difference: " + (currentProfileTime - previousProfileTime) + " ms");
        // Each call reports the time since the previous call, so the intervals chain across all
        // callers.
        previousProfileTime = currentProfileTime;
    }
}
