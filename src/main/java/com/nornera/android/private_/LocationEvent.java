package com.nornera.android.private_;

/**
 * One detected step or gesture.
 */
public class LocationEvent
{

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
     * The step's horizontal displacement in world (East, North) coordinates, pooled: release it.
     */
    public Vector2 getStepVector()
    {
        return Vector2.obtain(0, 0); // pending #10
    }
}
