/*
 * Chains a continuation that itself returns a Task. After the source task finishes, the
 * continuation runs on the given executor. The continuation task is settled only when the returned
 * inner task succeeds or fails. This same object is registered as the inner task's success and
 * failure listener, and onSuccess and onFailure copy the inner outcome into the continuation task.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.AuthExecutors;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnFailureListener;
import com.telteria.client.auth.listener.OnSuccessListener;

import java.util.concurrent.Executor;

class ContinuationTaskListener<TResult, TContinuationResult> implements OnFailureListener,
        OnSuccessListener<TContinuationResult>, TaskListener<TResult> {
    private final Executor executor;
    private final Continuation<TResult, Task<TContinuationResult>> continuation;
    private final TaskImpl<TContinuationResult> continuationTask;

    public ContinuationTaskListener(Executor executor, Continuation<TResult, Task<TContinuationResult>> continuation, TaskImpl<TContinuationResult> continuationTask) {
        this.executor = executor;
        this.continuation = continuation;
        this.continuationTask = continuationTask;
    }

    @Override
    public void onTaskComplete(final Task<TResult> task) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Task<TContinuationResult> taskContinuationTask;
                try {
                    taskContinuationTask = continuation.then(task);
                } catch (RuntimeException e) {
                    // Same unwrapping as in ContinuationListener: a RuntimeException wrapping a
                    // checked cause, as getResult throws, fails the continuation task with the
                    // original exception.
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

                // Without this check, the addOnSuccessListener call below would throw inside the
                // executor and the continuation task would never be settled.
                if (taskContinuationTask == null) {
                    onFailure(new NullPointerException("Continuation returned null"));
                    return;
                }
                // Both listeners are registered, but only one acts, because SuccessTaskListener
                // and FailureTaskListener each test isSuccessful; so the continuation task is set
                // exactly once.
                taskContinuationTask.addOnSuccessListener(AuthExecutors.directExecutor, ContinuationTaskListener.this);
                taskContinuationTask.addOnFailureListener(AuthExecutors.directExecutor, ContinuationTaskListener.this);
            }
        });
    }

    @Override
    public void cancel() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void onSuccess(TContinuationResult result) {
        // The inner task's result becomes the continuation task's result, including null.
        continuationTask.setResult(result);
    }

    @Override
    public void onFailure(Exception e) {
        continuationTask.setException(e);
    }


}
