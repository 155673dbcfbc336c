/*
 * Hook a task's queue calls on completion; cancel detaches it where supported.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;

interface TaskListener<TResult> {
    void onTaskComplete(Task<TResult> task);

    void cancel();
}
