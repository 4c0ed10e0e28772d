/*
 * Sends the package's log output through one shared LogHelper tagged "Games", via four static
 * pass-through methods. The static block creates a boolean config flag with default false when the
 * class is first loaded.
 */
package app.games.callback;

import app.play.services.sdk.common.config.ConfigFlag;
import app.play.services.sdk.common.support.LogHelper;

public final class GamesLog {

    public static final LogHelper logger = new LogHelper("Games");

    static {
        ConfigFlag.ofBoolean("games.play_games_dogfood", false);
    }

    public static void logError(String source, String message, Throwable exception) {
        logger.error(source, message, exception);
    }

    public static void logDebug(String source, String message) {
        logger.debug(source, message);
    }

    public static void logWarn(String source, String message) {
        logger.warn(source, message);
    }

    /**
     * The argument order here is message, then source, the reverse of the first two parameters of
     * the other three methods.
     */
    public static void logInfo(String message, String source, Throwable exception) {
        logger.info(message, source, exception);
    }
}
