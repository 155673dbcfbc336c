/*
 * Delivers a failed task's exception to an OnFailureListener on the given executor and ignores
 * successful tasks. The listener reference shares one lock with cancel, so a cancel made before
 * the executor runs suppresses the call.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnFailureListener;

import java.util.concurrent.Executor;

class FailureTaskListener<TResult> implements TaskListener<TResult> {
    private final Executor executor;
    private final Object lock = new Object();
    private OnFailureListener failureListener;

    public FailureTaskListener(Executor executor, OnFailureListener failureListener) {
        this.executor = executor;
        this.failureListener = failureListener;
    }

    @Override
    public void onTaskComplete(final Task<TResult> task) {
        // Dispatch happens only after completion, and setException rejects null. So this branch
        // means an exception is stored, and getException below returns it.
        if (!task.isSuccessful()) {
            synchronized (lock) {
                if (failureListener == null) {
                    return;
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    // The callback runs under the lock, so a concurrent cancel blocks until it
                    // returns.
                    synchronized (lock) {
                        if (failureListener != null) {
                            failureListener.onFailure(task.getException());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            failureListener = null;
        }
    }
}
