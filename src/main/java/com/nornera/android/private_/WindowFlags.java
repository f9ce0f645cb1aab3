package com.nornera.android.private_;

/**
 * Bit flags of window attributes.
 */
public final class WindowFlags
{

    private WindowFlags()
    {
    }

    public static boolean hasFlag(int flags, int flag)
    {
        // Every bit of flag must be set: flags 0b0110 has 0b0100 but not 0b0101. A zero flag
        // always counts as set.
        return (flags & flag) == flag;
    }
}
