/* Stand-in for Google Play Games services, which cannot be had here: called members only. */
package com.google.android.gms.games;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * Keeps each account's saved games in memory, by unique name. As with the service, results come
 * later, on the main thread, and a snapshot that is open cannot be opened again until it is
 * closed.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_LAST_KNOWN_GOOD = 2;

    private static final Map<String, Map<String, byte[]>> saved = new HashMap<>();
    private static final Set<String> open = new HashSet<>();

    private final String accountId;

    SnapshotsClient(GoogleSignInAccount account) {
        accountId = account.getId();
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }

        /**
         * One device's copy is kept here, so there is never a conflict to resolve.
         */
        public boolean isConflict() {
            return false;
        }
    }

    private static <T> Task<T> later(final Callable<T> work) {
        final TaskCompletionSource<T> source = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            T result;
            try {
                synchronized (saved) {
                    result = work.call();
                }
            } catch (Exception e) {
                source.setException(e);
                return;
            }
            source.setResult(result);
        });
        return source.getTask();
    }

    private Map<String, byte[]> games() {
        Map<String, byte[]> games = saved.get(accountId);
        if (games == null) {
            games = new HashMap<>();
            saved.put(accountId, games);
        }
        return games;
    }

    private void close(Snapshot snapshot) throws ApiException {
        if (!open.remove(accountId + "/" + snapshot.getMetadata().getUniqueName())) {
            throw new ApiException(26504, "The snapshot is already closed");
        }
    }

    /**
     * The conflict policy is ignored here. Play Games uses it to resolve conflicting copies of a
     * snapshot, and this stub never has such copies.
     */
    public Task<DataOrConflict<Snapshot>> open(final String name, final boolean createIfNotFound, int conflictPolicy) {
        return later(() -> {
            byte[] data = games().get(name);
            if (data == null && !createIfNotFound) {
                throw new ApiException(26503, "No snapshot named " + name);
            }
            if (!open.add(accountId + "/" + name)) {
                throw new ApiException(26504, "The snapshot " + name + " is already open");
            }
            return new DataOrConflict<>(new Snapshot(new SnapshotMetadata(name), data == null ? new byte[0] : data));
        });
    }

    /**
     * The metadata change is ignored here. Play Games writes its description, played time and
     * cover image to the saved snapshot's metadata.
     */
    public Task<SnapshotMetadata> commitAndClose(final Snapshot snapshot, SnapshotMetadataChange change) {
        return later(() -> {
            close(snapshot);
            games().put(snapshot.getMetadata().getUniqueName(), snapshot.getSnapshotContents().readFully());
            return snapshot.getMetadata();
        });
    }

    public Task<Void> discardAndClose(final Snapshot snapshot) {
        return later(() -> {
            close(snapshot);
            return null;
        });
    }

    public Task<String> delete(final SnapshotMetadata metadata) {
        return later(() -> {
            String name = metadata.getUniqueName();
            open.remove(accountId + "/" + name);
            if (games().remove(name) == null) {
                throw new ApiException(26503, "No snapshot named " + name);
            }
            return name;
        });
    }
}
