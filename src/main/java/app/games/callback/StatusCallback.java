/*
 * Adapts a BaseClient.CompletionCallback to ResultHolder; a failed status and a held result both
 * just call onComplete, so the callback cannot tell them apart or see either value.
 */
package app.games.callback;

import com.google.android.gms.common.api.Status;

import app.play.services.sdk.common.api.internal.ResultHolder;
import app.play.services.sdk.common.support.BaseClient;

public final class StatusCallback implements ResultHolder {

    public final BaseClient.CompletionCallback completionCallback;

    public StatusCallback(BaseClient.CompletionCallback completionCallback) {
        this.completionCallback = completionCallback;
    }

    @Override
    public final void setFailedResult(Status status) {
        completionCallback.onComplete();
    }

    @Override
    public final void setHeldResult(Object result) {
        completionCallback.onComplete();
    }
}
