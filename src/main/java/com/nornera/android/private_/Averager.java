package com.nornera.android.private_;

/**
 * Exponential average of vectors with a time constant in seconds.
 */
public class Averager
{

    private final double timeConstant;

    public Averager(double timeConstant)
    {
        this.timeConstant = timeConstant;
    }

    /**
     * Takes the vector's values (the caller recycles it).
     */
    public void add(Vector3 value, double seconds)
    {
        // pending #10
    }

    /**
     * A new vector.
     */
    public Vector3 getAverage()
    {
        return null; // pending #10
    }
}
