package com.nornera.android.private_;

/**
 * Process-wide switch of the SDK's tracing; SdkSettings sets it.
 */
public final class TraceFlags
{

    /**
     * volatile, so a change made on one thread is seen at once by all others.
     */
    private static volatile boolean enabled;

    private TraceFlags()
    {
    }

    public static void setEnabled(boolean on)
    {
        enabled = on;
    }
}
