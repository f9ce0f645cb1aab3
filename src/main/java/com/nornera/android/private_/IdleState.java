package com.nornera.android.private_;

/**
 * The motion handler while the device is neither in hand nor in a pocket: it finds nothing.
 */
public class IdleState implements MotionHandler
{

    /**
     * Every input is dropped, so no step or gesture ever comes out of this state.
     */
    @Override
    public void onSample(double seconds, Vector3 worldAccel)
    {
    }

    @Override
    public void addPair(double x, double y)
    {
    }

    @Override
    public void addValue(double value)
    {
    }

    @Override
    public void addVector(Vector3 vector)
    {
    }

    @Override
    public void onEvent(MotionEventArgs args)
    {
    }
}
