package com.nornera.android.private_;

/**
 * Kinds of detected motion.
 */
public final class Motion
{

    /**
     * Never instantiated; it only holds MotionType.
     */
    private Motion()
    {
    }

    public enum MotionType
    {
        HAND,
        POCKET
    }
}
