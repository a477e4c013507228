// Stand-in for Play Games' SnapshotsClient: saved games kept in memory per account, never in conflict.
package com.google.android.gms.games;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The store is static, keyed by account email and snapshot name: what one client commits, any
 * later client of the same account opens. Bytes are copied in and out.
 */
public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;
    /** Status code of the ApiException for opening a missing snapshot without createIfNotFound. */
    public static final int STATUS_SNAPSHOT_NOT_FOUND = 4000;

    private static final Map<List<String>, byte[]> STORE = new ConcurrentHashMap<>();
    private final String accountEmail;

    SnapshotsClient(String accountEmail) {
        this.accountEmail = accountEmail;
    }

    public static class DataOrConflict<T> {
        private final T data;

        DataOrConflict(T data) {
            this.data = data;
        }

        public T getData() {
            return data;
        }
    }

    /** For tests: stores a copy of the bytes as the committed snapshot of the account. */
    public static void putCommitted(String accountEmail, String name, byte[] bytes) {
        STORE.put(List.of(accountEmail, name), bytes.clone());
    }

    /** For tests: a copy of the committed bytes, or null if none were committed. */
    public static byte[] getCommitted(String accountEmail, String name) {
        byte[] saved = STORE.get(List.of(accountEmail, name));
        return saved == null ? null : saved.clone();
    }

    /** For tests: forgets every snapshot of every account. */
    public static void clearCommitted() {
        STORE.clear();
    }

    /** A name never committed opens empty if createIfNotFound, else fails with ApiException. */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound, int conflictPolicy) {
        byte[] saved = STORE.get(List.of(accountEmail, name));
        if (saved == null && !createIfNotFound) {
            return Tasks.forException(new ApiException(STATUS_SNAPSHOT_NOT_FOUND, "No snapshot " + name));
        }
        byte[] bytes = saved == null ? new byte[0] : saved;
        Snapshot snapshot = new Snapshot(new SnapshotMetadata(name), new SnapshotContents(bytes));
        return Tasks.forResult(new DataOrConflict<>(snapshot));
    }

    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        return open(name, createIfNotFound, RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED);
    }

    /** Opens the snapshot the metadata names; it must exist. */
    public Task<DataOrConflict<Snapshot>> open(SnapshotMetadata metadata) {
        return open(metadata.getUniqueName(), false);
    }

    /** Closes the snapshot without storing it: the committed bytes stay as they were. */
    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /** Stores a copy of the snapshot's contents. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        // The metadata change is ignored, and the returned metadata holds only the name. Play
        // Games would apply the change to the snapshot.
        String name = snapshot.getMetadata().getUniqueName();
        try {
            STORE.put(List.of(accountEmail, name), snapshot.getSnapshotContents().readFully());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(new SnapshotMetadata(name));
    }
}
