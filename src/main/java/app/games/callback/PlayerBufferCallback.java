/*
 * Relays a holder delivered through onDataWa to a waiting result holder, wrapped as a
 * GamesClient.PlayerLoadResultImpl.
 */
package app.games.callback;

import com.google.android.gms.common.data.DataHolder;

import app.play.services.sdk.common.api.internal.ResultHolder;
import app.play.services.sdk.games.players.PlayerBuffers;

public final class PlayerBufferCallback extends GamesClient.ResultRelay<PlayerBuffers.LoadResult> {

    public PlayerBufferCallback(ResultHolder callback) {
        super(callback);
    }

    @Override
    public final void onDataWa(DataHolder holder) {
        // The holder is wrapped as is and passed to relay, with no check on it.
        relay(new GamesClient.PlayerLoadResultImpl(holder));
    }
}
