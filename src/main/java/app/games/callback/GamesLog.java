package app.games.callback;

import app.play.services.sdk.common.config.ConfigFlag;
import app.play.services.sdk.common.support.LogHelper;

/**
 * Static logging wrappers that all use the one "Games" tag.
 */
public final class GamesLog {

    public static final LogHelper logger = new LogHelper("Games");

    static {
        // Only declares the flag; its value is not read in this class.
        ConfigFlag.ofBoolean("games.play_games_dogfood", false);
    }

    public static void logError(String source, String str, Throwable exception) {
        logger.error(source, str, exception);
    }

    public static void logDebug(String source, String str) {
        logger.debug(source, str);
    }

    public static void logWarn(String source, String str) {
        logger.warn(source, str);
    }

    /**
     * Argument order differs from the other wrappers: the message comes first, then the source.
     */
    public static void logInfo(String str, String source, Throwable exception) {
        logger.info(str, source, exception);
    }
}
