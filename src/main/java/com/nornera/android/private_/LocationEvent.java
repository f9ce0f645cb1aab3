package com.nornera.android.private_;

/**
 * One detected step or gesture.
 */
public class LocationEvent
{

    /**
     * The length of one step, metres: an adult's average.
     */
    public static final double STEP_LENGTH = 0.7;

    private final Motion.MotionType type;
    private final double angle;
    private final long startTime;
    private final double duration;
    private final double maxValue;
    private final double minValue;
    private final double meanAbs;
    private final double meanMagnetMagnitude;

    /**
     * @param angle     direction in world (East, North) coordinates, radians, as Vector2.getAngle.
     * @param startTime ms.
     * @param duration  seconds.
     */
    public LocationEvent(Motion.MotionType type, double angle, long startTime, double duration, double maxValue,
            double minValue, double meanAbs, double meanMagnetMagnitude)
    {
        this.type = type;
        this.angle = angle;
        // startTime is in ms but duration is in seconds: convert before combining them.
        this.startTime = startTime;
        this.duration = duration;
        this.maxValue = maxValue;
        this.minValue = minValue;
        this.meanAbs = meanAbs;
        this.meanMagnetMagnitude = meanMagnetMagnitude;
    }

    public double getAngle()
    {
        return angle;
    }

    public long getStartTime()
    {
        return startTime;
    }

    public double getDuration()
    {
        return duration;
    }

    /**
     * The step's horizontal displacement in world (East, North) coordinates, metres: STEP_LENGTH
     * towards the angle. Pooled: release it.
     */
    public Vector2 getStepVector()
    {
        // Every step counts as 0.7 m, whatever its duration. Example: angle 0 gives (0.7, 0), due
        // east; angle pi/2 gives about (0, 0.7), due north.
        return Vector2.obtain(STEP_LENGTH * Math.cos(angle), STEP_LENGTH * Math.sin(angle));
    }
}
