// Stand-in for Play Games' saved games (com.google.android.gms.games.SnapshotsClient) and their
// server, in memory for this process: one snapshot per unique name. Every call needs a signed-in
// account, else its task fails. The select-snapshot screen is an Intent started for a result; the
// host answers with the picked SnapshotMetadata under the extra
// "com.google.android.gms.games.SNAPSHOT_METADATA", or with "com.google.android.gms.games.SNAPSHOT_NEW".
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class SnapshotsClient {
    public static final int RESOLUTION_POLICY_MOST_RECENTLY_MODIFIED = 3;

    /**
     * One store for every account here; the real server keeps each player's saved games apart.
     */
    private static final Map<String, Snapshot> saved = new HashMap<String, Snapshot>();
    private final GoogleSignInAccount account;

    SnapshotsClient(GoogleSignInAccount account) {
        this.account = account;
    }

    private void checkSignedIn() throws Exception {
        if (account == null) {
            throw new Exception("Sign-in required");
        }
    }

    /**
     * Gives a copy of the stored snapshot; with create, a missing name is stored empty first. One
     * writer in memory never conflicts, so conflictPolicy has nothing to pick.
     */
    public Task<DataOrConflict<Snapshot>> open(final String fileName, final boolean createIfNotFound, int conflictPolicy) {
        return new Task<DataOrConflict<Snapshot>>(() -> {
            checkSignedIn();
            Snapshot stored = saved.get(fileName);
            if (stored == null) {
                if (!createIfNotFound) {
                    throw new Exception("Snapshot not found: " + fileName);
                }
                stored = new Snapshot(new SnapshotMetadata(fileName, "", 0), new SnapshotContents());
                saved.put(fileName, stored);
            }
            SnapshotContents contents = new SnapshotContents();
            contents.writeBytes(stored.getSnapshotContents().readFully());
            return new DataOrConflict<Snapshot>(new Snapshot(stored.getMetadata(), contents));
        });
    }

    public Task<SnapshotMetadata> commitAndClose(final Snapshot snapshot, final SnapshotMetadataChange change) {
        return new Task<SnapshotMetadata>(() -> {
            checkSignedIn();
            String name = snapshot.getMetadata().getUniqueName();
            // Unset fields of the change overwrite the stored ones here; the real service keeps
            // the old values.
            SnapshotMetadata metadata = new SnapshotMetadata(name, change.getDescription(), change.getProgressValue());
            SnapshotContents contents = new SnapshotContents();
            contents.writeBytes(snapshot.getSnapshotContents().readFully());
            saved.put(name, new Snapshot(metadata, contents));
            return metadata;
        });
    }

    public Task<Intent> getSelectSnapshotIntent(final String title, final boolean allowAddButton, final boolean allowDelete, final int maxSnapshots) {
        return new Task<Intent>(() -> {
            checkSignedIn();
            return new Intent("com.google.android.gms.games.SELECT_SNAPSHOT").putExtra("title", title).putExtra("allowAddButton", allowAddButton)
                    .putExtra("allowDelete", allowDelete).putExtra("maxSnapshots", maxSnapshots);
        });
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
}
