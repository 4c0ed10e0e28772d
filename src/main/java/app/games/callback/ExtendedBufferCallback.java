/*
 * Relays a holder delivered through onDataKa to a waiting result holder, wrapped as a
 * GamesClient.ExtendedBufferResultImpl.
 */
package app.games.callback;

import com.google.android.gms.common.data.DataHolder;

import app.play.services.sdk.common.api.internal.ResultHolder;
import app.play.services.sdk.games.extended.buffer.ExtendedBufferResult;

public final class ExtendedBufferCallback extends GamesClient.ResultRelay<ExtendedBufferResult> {

    public ExtendedBufferCallback(ResultHolder callback) {
        super(callback);
    }

    @Override
    public final void onDataKa(DataHolder holder) {
        // The holder is wrapped as is and passed on; this class makes no checks on it.
        relay(new GamesClient.ExtendedBufferResultImpl(holder));
    }
}
