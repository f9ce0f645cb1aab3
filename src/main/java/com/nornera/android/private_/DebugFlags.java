package com.nornera.android.private_;

/**
 * Process-wide switches of the SDK's debug output; SdkSettings sets them.
 */
public final class DebugFlags
{

    /**
     * Volatile, so a switch set on one thread is seen on others without locking.
     */
    private static volatile boolean debug;
    private static volatile boolean logging;
    private static volatile boolean verbose;

    private DebugFlags()
    {
    }

    public static void setDebugEnabled(boolean enabled)
    {
        debug = enabled;
    }

    public static void setLoggingEnabled(boolean enabled)
    {
        logging = enabled;
    }

    public static void setVerboseEnabled(boolean enabled)
    {
        verbose = enabled;
    }

    /**
     * Whether failures that are otherwise dropped are logged.
     */
    public static boolean isDebug()
    {
        return debug;
    }
}
