// Stand-in for Play Games' saved-game metadata change (com.google.android.gms.games.snapshot): see
// SnapshotsClient.
package com.google.android.gms.games.snapshot;

public class SnapshotMetadataChange {
    private final String description;
    private final long progressValue;

    SnapshotMetadataChange(String description, long progressValue) {
        this.description = description;
        this.progressValue = progressValue;
    }

    public String getDescription() {
        return description;
    }

    /**
     * Unset, this gives 0; Play Games' getProgressValue gives null for an unchanged value.
     */
    public long getProgressValue() {
        return progressValue;
    }

    public static class Builder {
        private String description;
        private long progressValue;

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setProgressValue(long progressValue) {
            this.progressValue = progressValue;
            return this;
        }

        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange(description, progressValue);
        }
    }
}
