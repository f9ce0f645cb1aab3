package com.nornera.android.private_;

/**
 * Exponential average of vectors with a time constant in seconds.
 */
public class Averager
{

    private final double timeConstant;
    private double x;
    private double y;
    private double z;
    private double lastSeconds;
    private boolean empty = true;

    public Averager(double timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    /**
     * Takes the vector's values (the caller recycles it): the first one as it is, each later one
     * with the weight 1 - e^(-elapsed / time constant).
     */
    public void add(Vector3 value, double seconds)
    {
        // The first sample gets weight 1, so the average starts there rather than at zero. Elapsed
        // equal to the time constant gives 1 - e^-1, about 0.63.
        double weight = empty ? 1 : 1 - Math.exp(-(seconds - lastSeconds) / timeConstant);
        x += weight * (value.x - x);
        y += weight * (value.y - y);
        z += weight * (value.z - z);
        lastSeconds = seconds;
        empty = false;
    }

    /**
     * A new vector.
     */
    public Vector3 getAverage()
    {
        return Vector3.obtain(x, y, z);
    }
}
