package com.nornera.android.private_;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The SDK's one background executor, and posting to the main thread.
 */
public final class ThreadUtils
{

    /**
     * Its scheduled tasks are FutureTasks, which DelayedTask relies on.
     */
    private static final ScheduledThreadPoolExecutor EXECUTOR =
            new ScheduledThreadPoolExecutor(2, daemonThreads("NorneRa-"));

    private ThreadUtils()
    {
    }

    /**
     * Runs the task at once on the main thread, or posts it to the main looper from any other thread.
     */
    public static void runOnMainThread(Runnable task)
    {
        // On the main thread the task runs before this call returns. Elsewhere it runs later, and
        // this call does not wait.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            // A new Handler per call is enough: each one posts to the same main looper queue.
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    public static void execute(Runnable task)
    {
        // Two core threads: the scheduled pool stays at that size, so at most two tasks run at
        // once.
        EXECUTOR.execute(task);
    }

    public static ScheduledFuture<?> schedule(Runnable task, long delay, TimeUnit unit)
    {
        // The returned future can cancel the task before it runs.
        return EXECUTOR.schedule(task, delay, unit);
    }

    /**
     * Runs the task in the background and hands whatever it throws to the handler.
     */
    public static void runWithHandler(final Runnable task, final Thread.UncaughtExceptionHandler handler)
    {
        execute(new Runnable()
        {
            @Override
            public void run()
            {
                try {
                    task.run();
                } catch (Throwable error) {
                    // The handler gets the pool thread as the failing thread, and the error is not
                    // rethrown.
                    handler.uncaughtException(Thread.currentThread(), error);
                }
            }
        });
    }

    /**
     * Daemon threads, so the SDK's workers never keep the process alive.
     */
    static ThreadFactory daemonThreads(final String namePrefix)
    {
        return new ThreadFactory()
        {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable runnable)
            {
                // Names run NorneRa-1, NorneRa-2, and so on for each factory. The counter is
                // atomic, as threads may be made concurrently.
                Thread thread = new Thread(runnable, namePrefix + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        };
    }
}
