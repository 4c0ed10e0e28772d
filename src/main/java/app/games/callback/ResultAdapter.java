/*
 * ListenerBase subclass whose constructor ignores the GamesClient it is given.
 */
package app.games.callback;

import app.play.services.sdk.internal.games.ListenerBase;

public final class ResultAdapter extends ListenerBase {

    public ResultAdapter(GamesClient callbacks) { }
}
