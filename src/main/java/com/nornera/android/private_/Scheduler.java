package com.nornera.android.private_;

import android.os.Handler;
import android.os.HandlerThread;

import com.nornera.android.location.LocationComponent;

import java.util.ArrayList;
import java.util.List;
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
    private final List<Runnable> pendingTasks = new ArrayList<Runnable>();
    private final List<Long> pendingDelays = new ArrayList<Long>();
    private HandlerThread thread;
    private Handler handler;

    public Scheduler(String name, Thread.UncaughtExceptionHandler exceptionHandler)
    {
        this.name = name;
        this.exceptionHandler = exceptionHandler;
    }

    /**
     * Starts the thread; tasks posted before wait for it.
     */
    public synchronized void start()
    {
        if (thread != null) {
            return;
        }
        thread = new HandlerThread(name);
        thread.start();
        handler = new Handler(thread.getLooper());
        for (int i = 0; i < pendingTasks.size(); i++) {
            handler.postDelayed(pendingTasks.get(i), pendingDelays.get(i));
        }
        pendingTasks.clear();
        pendingDelays.clear();
    }

    /**
     * Ends the thread once the posted tasks have run.
     */
    public synchronized void quit()
    {
        if (thread != null) {
            thread.quitSafely();
        }
        pendingTasks.clear();
        pendingDelays.clear();
    }

    /**
     * The thread's handler.
     */
    public synchronized Handler getHandler()
    {
        return handler;
    }

    public void post(Runnable task)
    {
        schedule(task, 0, TimeUnit.MILLISECONDS);
    }

    public void execute(Runnable task)
    {
        post(task);
    }

    public void schedule(Runnable task, long delay, TimeUnit unit)
    {
        enqueue(guard(null, task), unit.toMillis(delay));
    }

    public void post(LocationComponent owner, Runnable task)
    {
        postDelayed(owner, task, 0, TimeUnit.MILLISECONDS);
    }

    public void postDelayed(LocationComponent owner, Runnable task, long delay, TimeUnit unit)
    {
        enqueue(guard(owner, task), unit.toMillis(delay));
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

    private synchronized void enqueue(Runnable task, long delayMillis)
    {
        if (handler != null) {
            handler.postDelayed(task, delayMillis);
        } else if (thread == null) {
            pendingTasks.add(task);
            pendingDelays.add(delayMillis);
        }
    }

    /**
     * Hands the task's error to the owner when it is an UncaughtExceptionHandler, else to this
     * scheduler's handler.
     */
    private Runnable guard(final LocationComponent owner, final Runnable task)
    {
        return new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    task.run();
                } catch (Throwable error) {
                    Thread.UncaughtExceptionHandler target = owner instanceof Thread.UncaughtExceptionHandler
                            ? (Thread.UncaughtExceptionHandler) owner : exceptionHandler;
                    if (target == null) {
                        throw error;
                    }
                    target.uncaughtException(Thread.currentThread(), error);
                }
            }
        };
    }
}
