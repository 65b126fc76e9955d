package com.google.android.gms.common.api;

/** Stand-in for Play Games services' pending result: a(callback) hands the result to the callback. */
public interface PendingResult<R> {
    void a(ResultCallback<R> callback);
}
