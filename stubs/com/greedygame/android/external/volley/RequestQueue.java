// Replacement for the Volley copy that GreedyGame repackages: sends queued requests by priority on worker threads,
// retries them through their RetryPolicy and delivers the results on the main thread.
package com.greedygame.android.external.volley;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.greedygame.android.external.volley.toolbox.HurlStack;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

public class RequestQueue {

    private static final String TAG = "Volley";
    private static final int THREAD_POOL_SIZE = 4;

    private final HurlStack mStack;
    private final Handler mDelivery = new Handler(Looper.getMainLooper());
    private int mSequence;
    private final PriorityBlockingQueue<Request> mQueue = new PriorityBlockingQueue<Request>(11, new Comparator<Request>() {
        @Override
        public int compare(Request left, Request right) {
            int byPriority = right.getPriority().ordinal() - left.getPriority().ordinal();
            return byPriority != 0 ? byPriority : left.mSequence - right.mSequence;
        }
    });

    public RequestQueue(HurlStack stack) {
        mStack = stack;
    }

    /** Starts the worker threads. */
    public void start() {
        // Each call adds four more workers and none are stopped; Volley's start first stops the
        // dispatchers already running.
        for (int i = 0; i < THREAD_POOL_SIZE; i++) {
            Thread worker = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        while (true) {
                            perform(mQueue.take());
                        }
                    } catch (InterruptedException e) {
                        // The queue is stopped.
                    }
                }
            }, "VolleyWorker-" + i);
            worker.setDaemon(true);
            worker.start();
        }
    }

    public Request add(Request request) {
        synchronized (this) {
            request.mSequence = ++mSequence;
        }
        mQueue.add(request);
        return request;
    }

    private void perform(final Request request) {
        byte[] body;
        while (true) {
            try {
                body = mStack.performRequest(request);
                break;
            } catch (final VolleyError error) {
                try {
                    // Every VolleyError from the stack is retried until the policy throws;
                    // Volley's network layer retries only some failures, such as timeouts, and by
                    // default returns others, such as a missing connection, at once.
                    request.getRetryPolicy().retry(error);
                } catch (VolleyError last) {
                    if (VolleyLog.DEBUG) {
                        Log.d(TAG, request.getUrl() + " failed: " + last.getMessage());
                    }
                    mDelivery.post(new Runnable() {
                        @Override
                        public void run() {
                            request.deliverError(error);
                        }
                    });
                    return;
                }
            }
        }
        final byte[] response = body;
        mDelivery.post(new Runnable() {
            @Override
            public void run() {
                request.deliverResponse(response);
            }
        });
    }
}
