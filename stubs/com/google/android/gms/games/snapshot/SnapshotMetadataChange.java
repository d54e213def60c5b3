/* Stand-in for Google Play Games services, which cannot be had here: called members only. */
package com.google.android.gms.games.snapshot;

/**
 * Changes to a snapshot's metadata; this stand-in keeps no metadata beyond the name.
 */
public class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
