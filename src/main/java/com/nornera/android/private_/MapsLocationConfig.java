package com.nornera.android.private_;

/**
 * The location config of the maps (dead-reckoned indoor) requests.
 */
public class MapsLocationConfig extends LocationConfig
{

    /**
     * FINE: a position on a store's map follows each step, so LocationMonitor pushes it every
     * 100 ms and the scans run at the fine interval.
     */
    @Override
    public LocationType getPriority()
    {
        // The power mode follows the highest maps priority, so any attached maps request raises
        // LocationMonitor to FINE.
        return LocationType.FINE;
    }
}
