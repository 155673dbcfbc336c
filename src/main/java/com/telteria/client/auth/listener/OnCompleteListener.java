/*
 * Callback handed the finished task itself, whether it succeeded or failed.
 */
package com.telteria.client.auth.listener;

import com.telteria.client.auth.intenal.Task;

public interface OnCompleteListener<TResult> {
    void onComplete(Task<TResult> task);
}
