package com.nornera.android.private_;

/**
 * Collects the magnitudes, horizontal pairs (into SampleStatistics) and values of its owner's
 * samples.
 */
public class Sampler
{

    private final MotionHandler owner;

    public Sampler(MotionHandler owner)
    {
        this.owner = owner;
    }

    public void addMagnitude(double seconds, double magnitude)
    {
        // pending #10
    }

    public void addPair(double x, double y)
    {
        // pending #10
    }

    public void addValue(double value)
    {
        // pending #10
    }
}
