/*
 * Keeps the record of which snapshot names are open, so that a name is opened again only after
 * its earlier use has been closed. Each call passes to the snapshots client; a name counts as
 * open from open until its commitAndClose, discardAndClose or delete is done, or until the open
 * itself fails.
 */
package com.beldavel.LLSocialGPGS.util;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LLSnapshotCoordinator {
    private static final LLSnapshotCoordinator instance = new LLSnapshotCoordinator();

    /**
     * Open uses of each name, and the waits for each name to be closed.
     */
    private final Map<String, Integer> _openCounts = new HashMap<>();
    private final Map<String, List<TaskCompletionSource<Result>>> _waiting = new HashMap<>();

    private LLSnapshotCoordinator() {
    }

    public static LLSnapshotCoordinator getInstance() {
        return instance;
    }

    private synchronized boolean isOpen(String name) {
        return _openCounts.containsKey(name);
    }

    public synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> source = new TaskCompletionSource<>();
        if (isOpen(name)) {
            List<TaskCompletionSource<Result>> waits = _waiting.get(name);
            if (waits == null) {
                waits = new ArrayList<>();
                _waiting.put(name, waits);
            }
            waits.add(source);
        } else {
            source.setResult(null);
        }
        return source.getTask();
    }

    public Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, final String name, boolean createIfNotFound, int conflictPolicy) {
        setOpen(name);
        Task<SnapshotsClient.DataOrConflict<Snapshot>> task;
        try {
            task = client.open(name, createIfNotFound, conflictPolicy);
        } catch (RuntimeException e) {
            setClosed(name);
            return failed(e);
        }
        return task.addOnFailureListener(e -> setClosed(name));
    }

    public Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        final String name = snapshot.getMetadata().getUniqueName();
        try {
            return client.commitAndClose(snapshot, change).addOnCompleteListener(task -> setClosed(name));
        } catch (RuntimeException e) {
            setClosed(name);
            return failed(e);
        }
    }

    public Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        final String name = snapshot.getMetadata().getUniqueName();
        try {
            return client.discardAndClose(snapshot).addOnCompleteListener(task -> setClosed(name));
        } catch (RuntimeException e) {
            setClosed(name);
            return failed(e);
        }
    }

    public Task<String> delete(SnapshotsClient client, SnapshotMetadata metadata) {
        final String name = metadata.getUniqueName();
        try {
            return client.delete(metadata).addOnCompleteListener(task -> setClosed(name));
        } catch (RuntimeException e) {
            setClosed(name);
            return failed(e);
        }
    }

    private static <T> Task<T> failed(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }

    private synchronized void setOpen(String name) {
        Integer count = _openCounts.get(name);
        _openCounts.put(name, count == null ? 1 : count + 1);
    }

    private void setClosed(String name) {
        synchronized (this) {
            Integer count = _openCounts.get(name);
            if (count == null) {
                return;
            }
            if (count > 1) {
                _openCounts.put(name, count - 1);
                return;
            }
            _openCounts.remove(name);
        }
        // One wait is let go at a time: its continuation may open the name again at once, and
        // the others then wait for that use to close.
        while (true) {
            TaskCompletionSource<Result> wait;
            synchronized (this) {
                List<TaskCompletionSource<Result>> waits = _waiting.get(name);
                if (isOpen(name) || waits == null || waits.isEmpty()) {
                    return;
                }
                wait = waits.remove(0);
            }
            wait.setResult(null);
        }
    }
}
