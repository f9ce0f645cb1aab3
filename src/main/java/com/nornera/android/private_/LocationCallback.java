/*
 * Receives one finished location lookup: its result, the request that produced it, and provider
 * metadata.
 */
package com.nornera.android.private_;

import com.nornera.android.models.LocationData;
import com.nornera.android.models.LocationMeta;
import com.nornera.android.models.LocationResult;

public interface LocationCallback
{
    void onLocationUpdate(LocationResult result, LocationData request, LocationMeta info);
}
