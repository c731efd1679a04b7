/*
 * Receives either the call's result or a ShieldException that says why the exchange failed.
 */
package com.calveria.android;

/**
 * The answer to an asynchronous call of the SDK.
 */
public interface ShieldCallback<T> {
    void onSuccess(T result);

    void onFailure(ShieldException exception);
}
