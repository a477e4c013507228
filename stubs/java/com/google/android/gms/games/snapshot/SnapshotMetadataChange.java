// Stand-in for Play Games' SnapshotMetadataChange: a change to a saved game's metadata, which the
// stand-in's saved games don't keep.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {

    public static final class Builder {
        public Builder setDescription(String description) {
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
