/*
 * Generic callback that hands two values to its implementation in one call.
 */
package com.mimevia.lib.callbacks;

public interface Callback<T, U> {
    /**
     * Returns nothing, so any effect comes from the implementation itself.
     */
    void callback(T t, U u);
}
