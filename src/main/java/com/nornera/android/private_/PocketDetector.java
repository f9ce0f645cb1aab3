package com.nornera.android.private_;

/**
 * The motion handler while the device is in a pocket (not flat, proximity near): it sends the steps
 * its Sampler finds to the listener, when enabled (with the location permission).
 */
public class PocketDetector extends IdleState
{

    private final LocationEventListener listener;
    private final Sampler sampler;
    private boolean enabled;
    /**
     * The sum of the horizontal forward vectors since the last step.
     */
    private double forwardX, forwardY;

    public PocketDetector(LocationEventListener listener)
    {
        this.listener = listener;
        this.sampler = new Sampler(this);
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void onSample(double seconds, Vector3 worldAccel)
    {
        if (enabled)
        {
            // Only the magnitude is used, so the device's orientation in the pocket does not
            // matter; while disabled, no step can start.
            sampler.addMagnitude(seconds, worldAccel.length());
        }
    }

    @Override
    public void addPair(double x, double y)
    {
        // Pairs and values are fed even while disabled; Sampler drops them when the next step
        // starts.
        sampler.addPair(x, y);
    }

    @Override
    public void addValue(double value)
    {
        sampler.addValue(value);
    }

    @Override
    public void addVector(Vector3 vector)
    {
        forwardX += vector.getX();
        forwardY += vector.getY();
    }

    /**
     * A step goes along the principal axis of its horizontal acceleration, the way of the two that
     * the device's forward axis points to; without an axis, where the forward axis points.
     */
    @Override
    public void onEvent(MotionEventArgs args)
    {
        Vector2 axis = args.getAxis();
        double angle = Math.atan2(forwardY, forwardX);
        if (axis != null)
        {
            // Flips the axis when it points away from the summed forward vector. For example, axis
            // (0, 1) with forward (0.5, -3) gives -1 and an angle of -π/2.
            double way = axis.getX() * forwardX + axis.getY() * forwardY < 0 ? -1 : 1;
            angle = Math.atan2(way * axis.getY(), way * axis.getX());
            // The axis is not used after this.
            axis.recycle();
        }
        // The forward sum restarts with each step.
        forwardX = 0;
        forwardY = 0;
        listener.dispatch(args.toEvent(Motion.MotionType.POCKET, angle));
    }
}
