package com.nornera.android.private_;

/**
 * Cuts its owner's samples into steps and hands each to the owner as MotionEventArgs: a step starts
 * when the acceleration magnitude rises RISE above gravity, dips FALL below it and ends once it is
 * back at gravity. The horizontal pairs of the step go into SampleStatistics for their principal
 * axis; the values (magnetometer magnitudes) are averaged.
 */
public class Sampler
{

    private static final double GRAVITY = 9.81;
    private static final double RISE = 1.2;
    private static final double FALL = -0.8;

    private static final int STATE_IDLE = 0;
    private static final int STATE_HIGH = 1;
    private static final int STATE_LOW = 2;

    private final MotionHandler owner;
    private final SampleStatistics pairs = new SampleStatistics();
    private int state = STATE_IDLE;
    private double start, maxValue, minValue, sumAbs, sumValue;
    private int count, pairCount, valueCount;

    public Sampler(MotionHandler owner)
    {
        this.owner = owner;
    }

    public void addMagnitude(double seconds, double magnitude)
    {
        // Magnitude minus gravity, which is about 0 at rest.
        double value = magnitude - GRAVITY;
        // A step starts above RISE; for example, a magnitude of 11.2 gives 1.39. Pairs and values
        // gathered since the last step are dropped here.
        if (state == STATE_IDLE && value > RISE)
        {
            state = STATE_HIGH;
            start = seconds;
            maxValue = value;
            minValue = value;
            sumAbs = 0;
            count = 0;
            sumValue = 0;
            valueCount = 0;
            pairs.reset();
            pairCount = 0;
        }
        // These also run between steps; the start of the next step resets them.
        maxValue = Math.max(maxValue, value);
        minValue = Math.min(minValue, value);
        sumAbs += Math.abs(value);
        count++;
        // Continuing the example, 8.9 gives -0.91, which is below FALL, and then 9.9 gives 0.09,
        // which ends the step.
        if (state == STATE_HIGH && value < FALL)
        {
            state = STATE_LOW;
        }
        else if (state == STATE_LOW && value > 0)
        {
            state = STATE_IDLE;
            // An axis needs at least two pairs; with no values, the mean value is 0.
            owner.onEvent(new MotionEventArgs(start, seconds - start, maxValue, minValue, sumAbs / count,
                    pairCount > 1 ? pairs.getPrincipalAxis() : null, valueCount > 0 ? sumValue / valueCount : 0));
        }
    }

    public void addPair(double x, double y)
    {
        pairs.addSample(x, y);
        pairCount++;
    }

    public void addValue(double value)
    {
        sumValue += value;
        valueCount++;
    }
}
