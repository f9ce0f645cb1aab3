/*
 * Runs an action once a movable deadline passes, using a check that reposts itself instead of one
 * long delayed post. schedule moves the deadline and starts the check chain only when none is
 * running. Each check reposts itself for the time left, capped at minIntervalMs, so a later
 * schedule or cancel call takes effect by the next check. Checks and the action go to the given
 * Scheduler, or to ThreadUtils when it is null.
 */
package com.nornera.android.private_;

import android.os.SystemClock;

import java.util.concurrent.TimeUnit;

public class DeadlineTimer
{
    private long deadline;
    private Runnable action;
    private long minIntervalMs;
    private Scheduler scheduler;
    private boolean scheduled;

    private Runnable checkRunnable;

    public DeadlineTimer(Scheduler scheduler, Runnable action)
    {
        this.scheduler = scheduler;
        this.action = action;
        this.checkRunnable = new Runnable()
        {
            @Override
            public void run()
            {
                checkDeadline();
            }
        };
    }

    public synchronized void schedule(long delayMs)
    {
        deadline = SystemClock.elapsedRealtime() + delayMs;
        // The cap between checks is a tenth of the delay but at least 10 s: 300000 ms gives 30000
        // ms, and 5000 ms gives 10000 ms.
        minIntervalMs = Math.max(delayMs / 10, 10 * 1000L);

        if (!scheduled) {
            scheduled = true;
            checkDeadline();
        }
    }

    public synchronized void cancel()
    {
        deadline = 0;
    }

    private synchronized void checkDeadline()
    {
        long remainingMs = remainingMillis();
        if (deadline == 0) {
            scheduled = false;
            return;
        }

        if (remainingMs > 0) {
            postCheck(remainingMs, TimeUnit.MILLISECONDS);
        } else {
            deadline = 0;
            runAction();
            scheduled = false;
        }
    }

    private void postCheck(long interval, TimeUnit unit)
    {
        if (scheduler != null) {
            scheduler.schedule(checkRunnable, interval, unit);
        } else {

            ThreadUtils.schedule(checkRunnable, interval, unit);
        }
    }


    private void runAction()
    {
        if (scheduler != null) {
            scheduler.execute(action);
        } else {
            ThreadUtils.execute(action);
        }
    }

    private long remainingMillis()
    {
        return Math.min(deadline - SystemClock.elapsedRealtime(), minIntervalMs);
    }
}
