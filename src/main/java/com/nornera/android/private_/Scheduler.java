package com.nornera.android.private_;

import android.os.Handler;

import com.nornera.android.location.LocationComponent;

import java.util.concurrent.TimeUnit;

/**
 * A named worker thread with a handler: tasks run one at a time in order. A task posted for an owner
 * hands its error to the owner (when the owner is an UncaughtExceptionHandler), other tasks to this
 * scheduler's handler. The location engine's thread is one; it also makes its components' threads.
 */
public class Scheduler
{

    private final String name;
    private final Thread.UncaughtExceptionHandler exceptionHandler;

    public Scheduler(String name, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.name = name;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Starts the thread; tasks posted before wait for it.
     */
    public void start()
    {
        // pending #9
    }

    /**
     * Ends the thread once the posted tasks have run.
     */
    public void quit()
    {
        // pending #9
    }

    /**
     * The thread's handler.
     */
    public Handler getHandler()
    {
        return null; // pending #9
    }

    public void post(Runnable task)
    {
        // pending #9
    }

    public void execute(Runnable task)
    {
        post(task);
    }

    public void schedule(Runnable task, long delay, TimeUnit unit)
    {
        // pending #9
    }

    public void post(LocationComponent owner, Runnable task)
    {
        // pending #9
    }

    public void postDelayed(LocationComponent owner, Runnable task, long delay, TimeUnit unit)
    {
        // pending #9
    }

    public void schedule(LocationComponent owner, Runnable task, long delay, TimeUnit unit)
    {
        postDelayed(owner, task, delay, unit);
    }

    /**
     * A worker thread of the owner's own.
     */
    public Scheduler createScheduler(LocationComponent owner, String name, Thread.UncaughtExceptionHandler handler)
    {
        return new Scheduler(name, handler);
    }
}
