package com.nornera.android.private_;

import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A body run once on the task pool; whatever it throws goes to {@link #onError}.
 */
public abstract class BackgroundTask
{

    /**
     * Size of the task pool, read when the first task starts.
     */
    public static int coreThreads = 2;
    /**
     * Both are read once, when the pool is first built; later changes have no effect.
     */
    public static int maxThreads = 2;

    private static ThreadPoolExecutor sPool;

    private Future<?> future;
    private volatile boolean finished;

    protected abstract void doInBackground();

    protected abstract void onError(Throwable error);

    /**
     * Starts the body on the pool; while it runs, its thread is named after the tag.
     */
    public synchronized void execute(final String tag)
    {
        future = getPool().submit(new Runnable()
        {
            @Override
            public void run()
            {
                Thread thread = Thread.currentThread();
                String name = thread.getName();
                // The old name is restored in finally because pool threads are reused by later
                // tasks.
                thread.setName(tag);
                try {
                    doInBackground();
                } catch (Throwable error) {
                    // Catches Errors too, so nothing the body throws escapes to the pool.
                    onError(error);
                } finally {
                    // In finally, so the flag turns true after both success and failure.
                    finished = true;
                    thread.setName(name);
                }
            }
        });
    }

    /**
     * True once the body has returned or failed, or the task was cancelled.
     */
    public boolean isFinished()
    {
        return finished;
    }

    /**
     * Keeps a body that has not started from running and interrupts one that has.
     */
    public synchronized void cancel()
    {
        if (future != null) {
            future.cancel(true);
        }
        // Set here because a task cancelled before starting never reaches the finally above.
        finished = true;
    }

    private static synchronized ThreadPoolExecutor getPool()
    {
        if (sPool == null) {
            // The maximum is kept at least the core size, which ThreadPoolExecutor requires. With
            // an unbounded queue, no more than coreThreads threads run, and further tasks wait.
            sPool = new ThreadPoolExecutor(coreThreads, Math.max(coreThreads, maxThreads), 30, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(), ThreadUtils.daemonThreads("NorneRa-task-"));
        }
        return sPool;
    }
}
