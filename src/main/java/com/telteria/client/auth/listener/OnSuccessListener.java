/*
 * Callback handed the result of a task that completed successfully.
 */
package com.telteria.client.auth.listener;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
