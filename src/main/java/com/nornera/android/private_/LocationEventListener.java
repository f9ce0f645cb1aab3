package com.nornera.android.private_;

/**
 * Receives the steps and gestures the step detector finds.
 */
public interface LocationEventListener
{

    /**
     * One call per event; every field of the event is final.
     */
    void dispatch(LocationEvent event);
}
