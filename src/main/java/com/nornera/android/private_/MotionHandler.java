package com.nornera.android.private_;

/**
 * Takes the world-frame samples of the sensor worker; it must not keep the vectors it is passed.
 */
public interface MotionHandler
{

    void onSample(double seconds, Vector3 worldAccel);

    void addPair(double x, double y);

    void addValue(double value);

    void addVector(Vector3 vector);

    /**
     * Sampler calls this once for each completed step.
     */
    void onEvent(MotionEventArgs args);
}
