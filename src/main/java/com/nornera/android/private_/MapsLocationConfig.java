package com.nornera.android.private_;

/**
 * The location config of the maps (dead-reckoned indoor) requests.
 */
public class MapsLocationConfig extends LocationConfig
{

    @Override
    public LocationType getPriority()
    {
        return LocationType.FINE; // pending #10
    }
}
