// Stand-in for Google Play services' Task: an in-process result with no threads of its own.
package com.google.android.gms.tasks;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Completed once, through TaskCompletionSource or Tasks. Listeners and continuations run in the
 * order they were added: at once on the caller's thread if the task is already complete, else on
 * the thread that completes it.
 */
public abstract class Task<T> {
    private final List<Runnable> pending = new ArrayList<>();
    private boolean complete;
    private T result;
    private Exception exception;

    void complete(T result, Exception exception) {
        List<Runnable> toRun;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            this.result = result;
            this.exception = exception;
            complete = true;
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        toRun.forEach(Runnable::run);
    }

    private Task<T> whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(action);
                return this;
            }
        }
        action.run();
        return this;
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    public synchronized Exception getException() {
        return exception;
    }

    /** Throws RuntimeExecutionException wrapping the failure if the task failed. */
    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    /** Throws the failure itself if it is of the given type. */
    public <X extends Throwable> T getResult(Class<X> type) throws X {
        Exception failure = getException();
        if (type.isInstance(failure)) {
            throw type.cast(failure);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        return whenComplete(() -> listener.onComplete(this));
    }

    /** The activity is ignored: the listener is not removed when the activity stops. */
    public Task<T> addOnCompleteListener(Activity activity, OnCompleteListener<T> listener) {
        return addOnCompleteListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        return whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(getException());
            }
        });
    }

    /** The returned task gets the continuation's return value, or fails with what it throws. */
    public <R> Task<R> continueWith(Continuation<T, R> continuation) {
        TaskCompletionSource<R> next = new TaskCompletionSource<>();
        whenComplete(() -> {
            R value;
            try {
                value = continuation.then(this);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            next.setResult(value);
        });
        return next.getTask();
    }

    /** The returned task ends as the task the continuation returns ends. */
    public <R> Task<R> continueWithTask(Continuation<T, Task<R>> continuation) {
        TaskCompletionSource<R> next = new TaskCompletionSource<>();
        whenComplete(() -> {
            Task<R> inner;
            try {
                inner = continuation.then(this);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            // A null inner task throws here, on the completing thread, and leaves next incomplete;
            // Play services fails it with NullPointerException.
            inner.addOnCompleteListener(t -> {
                if (t.isSuccessful()) {
                    next.setResult(t.getResult());
                } else {
                    next.setException(t.getException());
                }
            });
        });
        return next.getTask();
    }
}
