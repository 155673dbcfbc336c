package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;

/**
 * Producer side of a task: the owner completes it exactly once, and consumers observe it through
 * getTask.
 */
public class TaskCompletionSource<TResult> {
    private final TaskImpl<TResult> task;

    public TaskCompletionSource() {
        this.task = new TaskImpl<>();
    }

    /**
     * Sets the result.
     */
    public void setResult(TResult result) {
        task.setResult(result);
    }

    /**
     * Sets the error.
     */
    public void setException(Exception e) {
        task.setException(e);
    }

    /**
     * Gets the Task managed by this source.
     */
    public Task<TResult> getTask() {
        return task;
    }
}
