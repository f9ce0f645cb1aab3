package com.nornera.android.private_;

import android.os.Handler;
import android.os.Looper;

/**
 * Represents a task that runs in background and can be sent back to main thread.
 */
public abstract class DeferredTask
{

    /**
     * Whether task was finished: set once runInBackground has returned.
     */
    private volatile boolean finished;
    /**
     * Set by execute.
     */
    private boolean started;

    /**
     * Bound to the main looper, so runnables passed to post run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());


    public abstract void runInBackground();


    /**
     * Start execution.
     */
    public final void execute()
    {
        started = true;

        ThreadUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                runInBackground();
                finished = true;
            }
        });
    }


    public boolean isFinished()
    {
        return finished;
    }


    protected void post(Runnable runnable)
    {
        handler.post(runnable);
    }

}
