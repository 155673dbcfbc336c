/*
 * Receives either a result or an int error code with its message.
 */
package com.telteria.client.auth;

public interface AuthCallback<T> {

    public void onSuccess(T result);

    public void onError(int err, String errMessage);
}
