/*
 * Settable task. A result or exception is stored once under a lock, and then the task is handed to
 * each queued listener through a ListenerQueue. Each registration queues a wrapper and dispatches
 * at once if the task is already complete, so late listeners still fire. continueWith and
 * continueWithTask return a fresh TaskImpl that a continuation listener settles from this task's
 * outcome. A second setResult or setException fails checkNotComplete.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.AuthExecutors;
import com.telteria.client.auth.intenal.Task;
import com.telteria.client.auth.listener.OnCompleteListener;
import com.telteria.client.auth.listener.OnFailureListener;
import com.telteria.client.auth.listener.OnSuccessListener;
import com.telteria.client.utilities.Preconditions;

import java.util.concurrent.Executor;

public class TaskImpl<TResult> extends Task<TResult> {
    private final Object lock = new Object();
    private final ListenerQueue<TResult> listeners = new ListenerQueue<>();
    /**
     * complete turns true only inside setResult or setException, and result and exception are read
     * only after that.
     */
    private boolean complete;
    private TResult result;
    /**
     * Non-null only on failure; this is how isSuccessful and getResult tell the outcomes apart, so
     * a null result still counts as success.
     */
    private Exception exception;


    @Override
    public boolean isComplete() {
        synchronized (lock) {
            return complete;
        }
    }

    @Override
    public boolean isSuccessful() {
        synchronized (lock) {
            return complete && exception == null;
        }
    }


    @Override
    public TResult getResult() {
        synchronized (lock) {
            // Calling this before completion fails the precondition rather than blocking until a
            // value arrives.
            checkComplete();
            if (exception != null) {
                // The failure is wrapped in an unchecked exception; ContinuationListener and
                // ContinuationTaskListener unwrap this cause again.
                throw new RuntimeException(exception);
            }
            return result;
        }
    }

    @Override
    public <X extends Throwable> TResult getResult(Class<X> exceptionType) throws Throwable {
        synchronized (lock) {
            checkComplete();
            // isInstance is false for null, so a successful task skips this. getResult with
            // IOException.class on a task that failed with an IOException rethrows it unwrapped;
            // any other exception type falls through and is wrapped below.
            if (exceptionType.isInstance(exception)) {
                throw exceptionType.cast(exception);
            }
            if (exception != null) {
                throw new RuntimeException(exception);
            }

            return result;
        }
    }

    @Override
    public Exception getException() {
        synchronized (lock) {
            return exception;
        }
    }

    @Override
    public Task<TResult> addOnSuccessListener(
            OnSuccessListener<? super TResult> listener) {
        // A listener added without an executor runs on AuthExecutors.pooledExecutor; the same
        // holds for the other single-argument overloads.
        return addOnSuccessListener(AuthExecutors.pooledExecutor, listener);
    }

    @Override
    public Task<TResult> addOnSuccessListener(Executor executor,
                                              OnSuccessListener<? super TResult> listener) {
        // Queue first, then notify: a task that completed before this add will not dispatch again
        // by itself, so notifyIfComplete drains the new listener now.
        listeners.addListener(new SuccessTaskListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        return addOnFailureListener(AuthExecutors.pooledExecutor, listener);
    }

    @Override
    public Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener) {
        listeners.addListener(new FailureTaskListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }

    @Override
    public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
        return addOnCompleteListener(AuthExecutors.pooledExecutor, listener);
    }

    @Override
    public Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener) {
        listeners.addListener(new CompleteTaskListener<>(executor, listener));
        notifyIfComplete();
        return this;
    }


    public <TContinuationResult> Task<TContinuationResult> continueWith(
            Continuation<TResult, TContinuationResult> continuation) {
        return continueWith(AuthExecutors.pooledExecutor, continuation);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWith(Executor executor,
                                                                        Continuation<TResult, TContinuationResult> continuation) {
        // The returned task is new, and its ContinuationListener settles it later; this task's own
        // state is untouched.
        TaskImpl<TContinuationResult> continuationTask = new TaskImpl<>();
        listeners.addListener(new ContinuationListener<>(executor, continuation, continuationTask));
        notifyIfComplete();
        return continuationTask;
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(
            Continuation<TResult, Task<TContinuationResult>> continuation) {
        return continueWithTask(AuthExecutors.pooledExecutor, continuation);
    }

    public <TContinuationResult> Task<TContinuationResult> continueWithTask(Executor executor,
                                                                            Continuation<TResult, Task<TContinuationResult>> continuation) {
        TaskImpl<TContinuationResult> continuationTask = new TaskImpl<>();
        // ContinuationTaskListener settles the returned task only once the Task produced by the
        // continuation finishes.
        listeners.addListener(new ContinuationTaskListener<>(executor, continuation, continuationTask));
        notifyIfComplete();
        return continuationTask;
    }

    public void setResult(TResult result) {
        synchronized (lock) {
            checkNotComplete();
            // The state is set under the lock before dispatch, so every listener sees complete as
            // true and the stored value.
            complete = true;
            this.result = result;
        }
        // Dispatch happens after the lock is released, so listeners reading this task from
        // executor threads do not wait on it.
        listeners.dispatch(this);
    }

    public void setException(Exception exception) {
        // A null exception would leave exception null and make isSuccessful report success, so it
        // is refused.
        Preconditions.checkNotNull(exception, "Exception must not be null");
        synchronized (lock) {
            checkNotComplete();
            complete = true;
            this.exception = exception;
        }
        listeners.dispatch(this);
    }

    private void checkComplete() {
        Preconditions.checkState(complete, "Task is not yet complete");
    }

    private void checkNotComplete() {
        Preconditions.checkState(!complete, "Task is already complete");
    }

    /**
     * complete is read under the lock, but dispatch runs outside it. A dispatch that overlaps
     * another returns early, and a listener already removed from the queue is not called again.
     */
    private void notifyIfComplete() {
        synchronized (lock) {
            if (!complete) {
                return;
            }
        }
        listeners.dispatch(this);
    }

}
