/*
 * First-in, first-out queue of task listeners, drained when a task completes. Each listener is
 * removed as it is notified, so it runs at most once. The dispatching flag lets only one thread
 * drain at a time. A dispatch that arrives mid-drain returns at once, and the running loop picks
 * up any listener added meanwhile.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;

import java.util.ArrayDeque;
import java.util.Queue;

class ListenerQueue<TResult> {

    private final Object lock = new Object();
    private Queue<TaskListener<TResult>> listeners;
    private boolean dispatching;

    public void addListener(TaskListener<TResult> listener) {
        synchronized (lock) {
            // The queue is created on the first add, so a dispatch before any listener exists
            // returns immediately.
            if (listeners == null) {
                listeners = new ArrayDeque<>();
            }
            listeners.add(listener);
        }
    }

    public void dispatch(Task<TResult> task) {
        synchronized (lock) {
            if (listeners == null) {
                return;
            }

            // Don't dispatch if we're already running
            if (dispatching) {
                return;
            }
            dispatching = true;
        }

        while (true) {
            TaskListener<TResult> listener;
            synchronized (lock) {
                listener = listeners.poll();
                if (listener == null) {
                    // The flag is cleared under the same lock that addListener takes. A listener
                    // added after this point therefore finds dispatching false and gets drained by
                    // the next dispatch.
                    dispatching = false;
                    return;
                }
            }
            // Called outside the lock so that other threads can add listeners while this one runs.
            listener.onTaskComplete(task);
        }
    }
}
