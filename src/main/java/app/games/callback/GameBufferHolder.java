/*
 * Keeps a zzbv reference given at construction and returns that same reference from getHolder.
 */
package app.games.callback;

import com.google.android.gms.games.internal.zzbv;

public final class GameBufferHolder extends GamesHolderStub {
    @Override
    public final zzbv getHolder() {
        return holder;
    }

    public final zzbv holder;

    public GameBufferHolder(zzbv value) {
        holder = value;
    }
}
