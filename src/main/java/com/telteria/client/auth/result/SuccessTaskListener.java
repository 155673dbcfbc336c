/*
 * Delivers a successful task's result to an OnSuccessListener on the given executor and ignores
 * failed tasks. The listener reference shares one lock with cancel, so a cancel made before the
 * executor runs suppresses the call.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnSuccessListener;

import java.util.concurrent.Executor;

class SuccessTaskListener<TResult> implements TaskListener<TResult> {
    private final Executor executor;
    private final Object lock = new Object();
    private OnSuccessListener<? super TResult> successListener;

    public SuccessTaskListener(Executor executor, OnSuccessListener<? super TResult> onSuccess) {
        this.executor = executor;
        this.successListener = onSuccess;
    }

    @Override
    public void onTaskComplete(final Task<TResult> task) {
        // A failed task is skipped entirely, so no executor work is queued for it.
        if (task.isSuccessful()) {
            synchronized (lock) {
                if (successListener == null) {
                    return;
                }
            }

            executor.execute(new Runnable() {
                @Override
                public void run() {
                    synchronized (lock) {
                        if (successListener != null) {
                            // isSuccessful was checked first, so getResult returns the stored
                            // result, possibly null, instead of throwing its wrapped exception.
                            successListener.onSuccess(task.getResult());
                        }
                    }
                }
            });
        }
    }

    @Override
    public void cancel() {
        synchronized (lock) {
            successListener = null;
        }
    }
}
