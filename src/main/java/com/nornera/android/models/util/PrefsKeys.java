package com.nornera.android.models.util;

/**
 * The preferences group of a persisted model.
 */
final class PrefsKeys
{

    private PrefsKeys()
    {
    }

    static String getKey(String uniqueName)
    {
        // Example: "config" gives "com.nornera.android.models.config".
        return "com.nornera.android.models." + uniqueName;
    }
}
