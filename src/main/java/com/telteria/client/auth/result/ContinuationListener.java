/*
 * Runs a Continuation on the given executor after the source task finishes, whatever its outcome.
 * It then settles a separate continuation task with the returned value or the thrown exception.
 * TaskImpl.continueWith creates that task and queues this listener on the source task.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;

import java.util.concurrent.Executor;

class ContinuationListener<TResult, TContinuationResult> implements TaskListener<TResult> {
    private final Executor executor;
    private final Continuation<TResult, TContinuationResult> continuation;
    private final TaskImpl<TContinuationResult> continuationTask;

    public ContinuationListener(Executor executor, Continuation<TResult, TContinuationResult> continuation, TaskImpl<TContinuationResult> continuationTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.continuationTask = continuationTask;
    }

    @Override
    public void onTaskComplete(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                TContinuationResult result;
                try {
                    result = continuation.then(task);
                } catch (RuntimeException e) {
                    // TaskImpl.getResult wraps a failure in a RuntimeException, so the cause is
                    // unwrapped here. For example, a continuation that calls getResult on a task
                    // that failed with an IOException leaves the continuation task failed with
                    // that IOException, not the wrapper.
                    if (e.getCause() instanceof Exception) {
                        continuationTask.setException((Exception) e.getCause());
                    } else {
                        continuationTask.setException(e);
                    }
                    return;
                } catch (Exception e) {
                    continuationTask.setException(e);
                    return;
                }

                // This is reached only when then returned normally; a null value is stored as a
                // successful null result.
                continuationTask.setResult(result);
            }
        });
    }

    @Override
    public void cancel() {
        // A queued continuation cannot be detached, so calling cancel throws.
        throw new UnsupportedOperationException();
    }
}
