package com.nornera.android.core.communication;

/**
 * The handle of one request; once cancelled, its callback is not called.
 */
public class Request
{

    /**
     * Volatile so that a cancel from one thread is seen by the thread that would call back.
     */
    private volatile boolean cancelled;

    public void cancel()
    {
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
}
