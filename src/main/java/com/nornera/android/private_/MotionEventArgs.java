package com.nornera.android.private_;

/**
 * What a Sampler hands its owner through {@link MotionHandler#onEvent}: one step.
 */
public class MotionEventArgs
{

    private final double start;
    private final double duration;
    private final double maxValue;
    private final double minValue;
    private final double meanAbs;
    /**
     * May be null; PocketDetector recycles it once it has taken the angle from it.
     */
    private final Vector2 axis;
    private final double meanValue;

    /**
     * @param start     seconds.
     * @param duration  seconds.
     * @param maxValue  the largest acceleration above gravity, as minValue and meanAbs.
     * @param axis      the principal axis of the horizontal acceleration, either way; null without.
     * @param meanValue the mean of the values (magnetometer magnitudes).
     */
    MotionEventArgs(double start, double duration, double maxValue, double minValue, double meanAbs, Vector2 axis,
            double meanValue)
    {
        this.start = start;
        this.duration = duration;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.meanAbs = meanAbs;
        this.axis = axis;
        this.meanValue = meanValue;
    }

    public Vector2 getAxis()
    {
        return axis;
    }

    /**
     * The step as a LocationEvent of the type, going towards the angle.
     */
    public LocationEvent toEvent(Motion.MotionType type, double angle)
    {
        // The start becomes whole milliseconds, truncated (12.3456 s gives 12345); the duration
        // stays in seconds.
        return new LocationEvent(type, angle, (long) (start * 1000), duration, maxValue, minValue, meanAbs, meanValue);
    }
}
