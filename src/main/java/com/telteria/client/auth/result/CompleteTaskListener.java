/*
 * Forwards a task's completion to an OnCompleteListener on the given executor, whether the task
 * succeeded or failed. The listener field is shared with cancel under one lock, so a cancel that
 * lands before the executor runs suppresses the callback.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnCompleteListener;

import java.util.concurrent.Executor;

class CompleteTaskListener<TResult> implements TaskListener<TResult> {
    private final Executor executor;
    private final Object lock = new Object();
    private OnCompleteListener<TResult> listener;

    public CompleteTaskListener(Executor executor, OnCompleteListener<TResult> listener) {
        this.executor = executor;
        this.listener = listener;
    }

    @Override
    public void onTaskComplete(final Task<TResult> task) {
        // An early exit, so no executor work is queued once cancelled; the check is repeated
        // inside run because cancel can happen in between.
        synchronized (lock) {
            if (listener == null) {
                return;
            }
        }

        executor.execute(new Runnable() {
            @Override
            public void run() {
                // The callback runs while the lock is held, so a cancel from another thread waits
                // until it returns.
                synchronized (lock) {
                    if (listener != null) {
                        listener.onComplete(task);
                    }
                }
            }
        });
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            listener = null;
        }
    }
}
