package com.google.android.gms.common.api;

/** Stand-in for Play Games services' pending result: setResultCallback hands the result to the callback. */
public interface PendingResult<R> {
    void setResultCallback(ResultCallback<R> callback);
}
