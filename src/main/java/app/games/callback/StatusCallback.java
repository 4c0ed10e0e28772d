package app.games.callback;

import com.google.android.gms.common.api.Status;

import app.play.services.sdk.common.api.internal.ResultHolder;
import app.play.services.sdk.common.support.BaseClient;

/**
 * Turns both failure and success into the same completion signal.
 */
public final class StatusCallback implements ResultHolder {

    public final BaseClient.CompletionCallback resultHolder;

    public StatusCallback(BaseClient.CompletionCallback resultHolder) {
        this.resultHolder = resultHolder;
    }

    @Override
    public final void setFailedResult(Status status) {
        resultHolder.onComplete();
    }

    @Override
    public final void setHeldResult(Object obj) {
        resultHolder.onComplete();
    }
}
