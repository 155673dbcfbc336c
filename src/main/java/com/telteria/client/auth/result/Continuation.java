/*
 * Function run on a finished task to produce the next value; it may throw any Exception.
 */
package com.telteria.client.auth.result;

import com.telteria.client.auth.intenal.Task;

public interface Continuation<TResult, TContinuationResult> {
    TContinuationResult then(Task<TResult> task) throws Exception;
}
