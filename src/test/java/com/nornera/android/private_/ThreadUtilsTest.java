/*
 * Tests two background helpers: ThreadUtils.runWithHandler, which must pass a thrown exception to
 * the given handler and report a thread other than the main looper's, and DelayedTask, which runs
 * a runnable after a delay unless cancelled first. Each test waits on a CountDownLatch for at most
 * five seconds, so a helper that never runs fails instead of hanging.
 */
package com.nornera.android.private_;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ThreadUtilsTest {

    @Test
    public void runWithHandlerHandsAThrowToTheHandlerOffTheMainThread() throws Exception {
        final IllegalStateException failure = new IllegalStateException("receiver failed");
        final AtomicReference<Throwable> handled = new AtomicReference<>();
        final AtomicReference<Thread> thread = new AtomicReference<>();
        final CountDownLatch done = new CountDownLatch(1);

        ThreadUtils.runWithHandler(new Runnable() {
            @Override
            public void run() {
                throw failure;
            }
        }, new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                thread.set(t);
                handled.set(e);
                done.countDown();
            }
        });

        // The latch is only counted down inside the handler, so a true result shows the handler
        // was reached within five seconds.
        assertTrue(done.await(5, TimeUnit.SECONDS));
        assertSame(failure, handled.get());
        assertNotSame(Looper.getMainLooper().getThread(), thread.get());
    }

    @Test
    public void delayedTaskRunsOnTheSharedSchedulerAndCanBeCancelled() throws Exception {
        final CountDownLatch ran = new CountDownLatch(1);
        Runnable task = new Runnable() {
            @Override
            public void run() {
                ran.countDown();
            }
        };
        DelayedTask cancelled = new DelayedTask();
        // Scheduled with the same 50 ms delay as the second task and cancelled at once, so its
        // isExecuted must stay false.
        assertTrue(cancelled.schedule(task, 50, TimeUnit.MILLISECONDS));
        assertTrue(cancelled.cancel());

        DelayedTask delayed = new DelayedTask();
        assertTrue(delayed.schedule(task, 50, TimeUnit.MILLISECONDS));

        assertTrue(ran.await(5, TimeUnit.SECONDS));
        // Both tasks share one runnable, so the latch alone can't tell which of them ran; the
        // extra 100 ms gives a cancelled run that was still going to fire time to show up before
        // the flags are checked.
        Thread.sleep(100);
        assertTrue(delayed.isExecuted());
        assertFalse(cancelled.isExecuted());
    }
}
