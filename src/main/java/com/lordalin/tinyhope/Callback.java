/*
 * Generic one-method listener used to hand asynchronous results back to a caller.
 */
package com.lordalin.tinyhope;

public interface Callback<T> {
    void onCallback(final T obj);
}
