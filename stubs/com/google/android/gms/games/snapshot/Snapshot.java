/* Stand-in for Google Play Games services, which cannot be had here: called members only. */
package com.google.android.gms.games.snapshot;

/**
 * An open snapshot: its metadata and a copy of its contents to read and write.
 */
public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(SnapshotMetadata metadata, byte[] data) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
