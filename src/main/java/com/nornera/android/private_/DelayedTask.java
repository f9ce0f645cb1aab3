package com.nornera.android.private_;

import android.os.SystemClock;
import android.support.annotation.NonNull;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * A utility class representing a task that might be scheduled to run after a
 * given delay.
 */
public class DelayedTask implements Runnable
{

    private Runnable task;
    private FutureTask<?> future;
    private long delayMillis;
    private long scheduledAtMillis;
    private boolean scheduledFlag;
    private boolean executed;


    /**
     * Schedules the execution of a task. Once a task is scheduled for execution, further
     * calls to this method will fail if a previously scheduled task has not been canceled.
     *
     * @param task  The task to be run.
     * @param delay The delay of value to prior to execution.
     * @param unit  The time unit for a corresponding delay value.
     * @return {@code true} if task was scheduled, {@code false} otherwise.
     */
    public synchronized boolean schedule(@NonNull Runnable task, long delay, @NonNull TimeUnit unit)
    {
        boolean success = false;

        if (!scheduledFlag && delay > 0) {
            this.task = task;
            scheduledFlag = true;
            executed = false;
            scheduledAtMillis = SystemClock.elapsedRealtime();
            // Delays are held in milliseconds; a delay of zero or less is refused.
            this.delayMillis = unit != TimeUnit.MILLISECONDS ? unit.toMillis(delay) : delay;
            // This object is scheduled, not the task, so run can check the flag and ignore a
            // cancelled run.
            future = (FutureTask<?>) ThreadUtils.schedule(this, this.delayMillis, TimeUnit.MILLISECONDS);
            success = true;
        }

        return success;
    }


    /**
     * Resets the task state when it is not scheduled.
     *
     * @return {@code true} if the state was reset, {@code false} otherwise.
     */
    public synchronized boolean reset()
    {
        boolean success = false;

        if (!scheduledFlag) {
            this.delayMillis = 0;
            executed = false;
            scheduledAtMillis = 0;
            success = true;
        }

        return success;
    }


    /**
     * Cancels the previously scheduled action in case it has not run yet.
     *
     * @return {@code true} if scheduled task was cancelled, false otherwise.
     */
    public synchronized boolean cancel()
    {
        boolean success = false;

        if (scheduledFlag) {

            if (future != null) {
                // false lets an already running task finish.
                future.cancel(false);
            }

            scheduledFlag = false;
            this.delayMillis = 0;

            success = true;

        }

        return success;
    }


    /**
     * Cancels the {@link DelayedTask} only if its scheduled task has not run yet.
     *
     * @return {@code true} if the task has not been executed, {@code false} if task was already
     * executed.
     */
    public synchronized boolean cancelIfNotRun()
    {
        boolean success = !executed;
        if (success) {
            cancel();
        }

        return success;
    }


    @Override
    public void run()
    {
        // Flag change and execution mark happen under the lock; the task runs outside it so it may
        // reschedule this object.
        synchronized (this) {
            if (!scheduledFlag) {
                return;
            }

            scheduledFlag = false;
            executed = true;
        }

        if (task != null) {
            task.run();
        }

    }


    public synchronized boolean isScheduled()
    {
        return scheduledFlag;
    }


    /**
     * @return true if task was executed, false otherwise.
     */
    public synchronized boolean isExecuted()
    {
        return executed;
    }

}
