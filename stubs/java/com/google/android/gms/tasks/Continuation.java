// Stand-in for Google Play services' Continuation: the work run after a Task completes.
package com.google.android.gms.tasks;

public interface Continuation<T, R> {
    R then(Task<T> task) throws Exception;
}
