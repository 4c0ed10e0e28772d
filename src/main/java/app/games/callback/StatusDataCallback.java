/*
 * Builds the ApiException that transformOrFallback uses when a failed result yields non-null data.
 */
package app.games.callback;

import com.google.android.gms.common.api.Status;

import app.play.services.sdk.common.api.ApiException;

public interface StatusDataCallback<Data> {
    ApiException onResult(Status status, Data data);
}
