/*
 * Deprecated snapshot API: loadSnapshot answers through a PendingResult of SnapshotResult, and
 * discardSnapshot returns nothing. SnapshotMetadataResult is both Releasable and Result and
 * exposes a PlaceholderBuffer.
 */
package app.snapshot;

import app.play.services.sdk.common.api.ApiClient;
import app.play.services.sdk.common.api.PendingResult;
import app.play.services.sdk.common.api.Releasable;
import app.play.services.sdk.common.api.Result;

@Deprecated
public interface SnapshotsApi {

    @Deprecated
    interface SnapshotMetadataResult extends Releasable, Result {

        PlaceholderBuffer getBuffer();
    }

    @Deprecated
    interface SnapshotResult extends Result {
    }

    /**
     * SnapshotResult is a Result, so this PendingResult fits ResultMappers' transform methods.
     */
    PendingResult<SnapshotResult> loadSnapshot(ApiClient client, String name);

    void discardSnapshot(ApiClient client, String name);
}
