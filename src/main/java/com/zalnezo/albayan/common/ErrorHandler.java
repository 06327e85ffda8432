/*
 * Callback for failed requests; the caller picks which of its two methods fits the failure.
 */
package com.zalnezo.albayan.common;

/**
 * Told of a failed request: a local failure as the resource id of its message, a server failure
 * as the server's error code.
 */
public interface ErrorHandler {
    void onError(int messageResId);
    void onServerError(int serverErrorCode);
}
