// Stand-in for Play Games' saved-game metadata (com.google.android.gms.games.snapshot), as the
// saved-games server and its select-snapshot screen hand it: see SnapshotsClient.
package com.google.android.gms.games.snapshot;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * In Play Games this is an interface; here a class whose parcel holds only the name, description
 * and progress value.
 */
public class SnapshotMetadata implements Parcelable {
    private final String uniqueName;
    private final String description;
    private final long progressValue;

    public SnapshotMetadata(String uniqueName, String description, long progressValue) {
        this.uniqueName = uniqueName;
        this.description = description;
        this.progressValue = progressValue;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uniqueName);
        dest.writeString(description);
        dest.writeLong(progressValue);
    }

    public static final Parcelable.Creator<SnapshotMetadata> CREATOR = new Parcelable.Creator<SnapshotMetadata>() {
        @Override
        public SnapshotMetadata createFromParcel(Parcel in) {
            return new SnapshotMetadata(in.readString(), in.readString(), in.readLong());
        }

        @Override
        public SnapshotMetadata[] newArray(int size) {
            return new SnapshotMetadata[size];
        }
    };
}
