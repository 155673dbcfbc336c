/*
 * Callback handed the exception of a task that completed unsuccessfully.
 */
package com.telteria.client.auth.listener;

public interface OnFailureListener<TResult> {
    void onFailure(Exception e);
}
