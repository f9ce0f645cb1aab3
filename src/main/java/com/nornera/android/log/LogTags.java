package com.nornera.android.log;

import android.util.Log;

/**
 * Log tags of the SDK's classes.
 */
public final class LogTags
{

    /**
     * Android refuses longer tags before API 26.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogTags()
    {
    }

    /**
     * "NorneRa." and the class's simple name, cut to 23 characters; never null, so it can be stored
     * as an error row's tag.
     */
    public static String getTag(Class<?> type)
    {
        // A null type gives "NorneRa." alone, as does an anonymous class with its empty simple
        // name.
        String tag = "NorneRa." + (type == null ? "" : type.getSimpleName());
        // "NorneRa." takes 8 characters and leaves 15 for the name. Example:
        // "NorneRa.GeofencingManager" becomes "NorneRa.GeofencingManag".
        return tag.length() > MAX_TAG_LENGTH ? tag.substring(0, MAX_TAG_LENGTH) : tag;
    }

    /**
     * Writes the throwable at error level on the caller's thread.
     */
    public static void logError(String tag, Throwable throwable)
    {
        Log.e(tag, "Error reported", throwable);
    }
}
