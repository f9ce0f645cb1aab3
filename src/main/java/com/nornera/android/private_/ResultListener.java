/*
 * Receives each GeofenceResult from GeofenceTracker.dispatchResult, before the tracker reprocesses
 * its location.
 */
package com.nornera.android.private_;

public interface ResultListener
{

    void onResult(GeofenceResult result);

}
