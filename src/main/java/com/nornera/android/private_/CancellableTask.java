package com.nornera.android.private_;

/**
 * A scheduled task that does nothing once cancelled.
 */
public abstract class CancellableTask implements Runnable
{

    /**
     * Volatile, so a cancel from another thread is seen when the task runs. A cancel made after
     * execute has begun does not stop it.
     */
    private volatile boolean cancelled;

    public abstract void execute();

    public void cancel()
    {
        cancelled = true;
    }

    @Override
    public void run()
    {
        if (!cancelled) {
            execute();
        }
    }
}
