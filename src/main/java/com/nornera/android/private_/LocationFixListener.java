package com.nornera.android.private_;

import android.location.Location;

/**
 * Receives one platform fix, or (null, 0) when none came in time.
 */
public interface LocationFixListener
{

    /**
     * Check location for null before using it; a timeout comes as (null, 0).
     */
    void onLocationFix(Location location, Long timestamp);
}
