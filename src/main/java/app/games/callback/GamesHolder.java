/*
 * Android IInterface with a single accessor that returns a zzbv value.
 */
package app.games.callback;

import android.os.IInterface;

import com.google.android.gms.games.internal.zzbv;

public interface GamesHolder extends IInterface {
    zzbv getHolder();
}
