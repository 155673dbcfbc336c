/*
 * Abstract contract for an asynchronous result. Callers poll isComplete and isSuccessful, read the
 * result or the exception, or register success, failure and completion listeners, optionally with
 * an Executor that chooses where each listener runs. Every add method returns the task, so
 * registrations can be chained.
 */
package com.telteria.client.auth.intenal;

import com.telteria.client.auth.listener.OnCompleteListener;
import com.telteria.client.auth.listener.OnFailureListener;
import com.telteria.client.auth.listener.OnSuccessListener;

import java.util.concurrent.Executor;

/**
 * The outcome of an asynchronous call: a result or an exception, with listeners to hear of it.
 */
public abstract class Task<TResult> {

    public abstract boolean isComplete();

    public abstract boolean isSuccessful();

    public abstract TResult getResult();

    public abstract <X extends Throwable> TResult getResult(Class<X> exceptionType) throws Throwable;

    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnSuccessListener(Executor executor, OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnFailureListener(Executor executor, OnFailureListener listener);

    /**
     * Takes exactly OnCompleteListener<TResult>, unlike the success listeners, which accept a
     * listener of any supertype of TResult.
     */
    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Executor executor, OnCompleteListener<TResult> listener);
}
