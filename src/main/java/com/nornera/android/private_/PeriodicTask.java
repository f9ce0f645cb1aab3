package com.nornera.android.private_;

/**
 * A posted task that does nothing once cancelled.
 */
public abstract class PeriodicTask implements Runnable
{

    /**
     * Volatile so that a cancel from another thread is seen when the task runs; a runTask already
     * running is not stopped.
     */
    private volatile boolean cancelled;

    public abstract void runTask();

    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        if (!cancelled) {
            runTask();
        }
    }
}
