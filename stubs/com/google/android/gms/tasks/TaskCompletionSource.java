/* Stand-in for Google Play services' Tasks API, which cannot be had here: called members only. */
package com.google.android.gms.tasks;

/**
 * Makes a Task and completes it once, with a result or an exception.
 */
public class TaskCompletionSource<T> {
    private final Task<T> task = new Task<>();

    public Task<T> getTask() {
        return task;
    }

    public void setResult(T result) {
        if (task.complete(result, null)) {
            task.runPending();
        }
    }

    public void setException(Exception exception) {
        if (task.complete(null, exception)) {
            task.runPending();
        }
    }
}
