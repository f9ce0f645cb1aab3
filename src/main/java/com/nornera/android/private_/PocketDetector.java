package com.nornera.android.private_;

/**
 * The motion handler while the device is in a pocket (not flat, proximity near): it sends the steps
 * it finds to the listener, when enabled (with the location permission).
 */
public class PocketDetector extends IdleState
{

    private final LocationEventListener listener;
    private boolean enabled;

    public PocketDetector(LocationEventListener listener)
    {
        this.listener = listener;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    @Override
    public void onSample(double seconds, Vector3 worldAccel)
    {
        // pending #10
    }
}
