/* Stand-in for Google Play services' Tasks API, which cannot be had here: called members only. */
package com.google.android.gms.tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * The outcome of an operation, now or later. Listeners added after completion run at once; the
 * others run, in the order they were added, when TaskCompletionSource completes the task.
 */
public class Task<T> {
    private boolean complete;
    private T result;
    private Exception exception;
    private final List<Runnable> pending = new ArrayList<>();

    Task() {
    }

    synchronized boolean complete(T value, Exception error) {
        if (complete) {
            return false;
        }
        complete = true;
        result = value;
        exception = error;
        return true;
    }

    void runPending() {
        List<Runnable> toRun;
        synchronized (this) {
            toRun = new ArrayList<>(pending);
            pending.clear();
        }
        for (Runnable each : toRun) {
            each.run();
        }
    }

    private void whenComplete(Runnable action) {
        synchronized (this) {
            if (!complete) {
                pending.add(action);
                return;
            }
        }
        // Listeners run at once on the calling thread here, or on the completing thread from
        // runPending, unlike Google Play services, which runs listeners added without an executor
        // on the main thread.
        action.run();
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

    public synchronized T getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            // A failed task throws a plain RuntimeException in this stub, unlike Google Play
            // services, which throws RuntimeExecutionException.
            throw new RuntimeException(exception);
        }
        return result;
    }

    public synchronized <X extends Throwable> T getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    public Task<T> addOnCompleteListener(final OnCompleteListener<T> listener) {
        whenComplete(() -> listener.onComplete(this));
        return this;
    }

    public Task<T> addOnSuccessListener(final OnSuccessListener<? super T> listener) {
        whenComplete(() -> {
            if (isSuccessful()) {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    public Task<T> addOnFailureListener(final OnFailureListener listener) {
        whenComplete(() -> {
            if (!isSuccessful()) {
                listener.onFailure(exception);
            }
        });
        return this;
    }

    public <R> Task<R> continueWithTask(final Continuation<T, Task<R>> continuation) {
        final TaskCompletionSource<R> next = new TaskCompletionSource<>();
        whenComplete(() -> {
            Task<R> then;
            try {
                then = continuation.then(this);
            } catch (Exception e) {
                next.setException(e);
                return;
            }
            then.addOnCompleteListener(done -> {
                if (done.isSuccessful()) {
                    next.setResult(done.result);
                } else {
                    next.setException(done.exception);
                }
            });
        });
        return next.getTask();
    }
}
