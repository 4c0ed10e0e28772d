/*
 * Generic interface with no members; R appears in no signature.
 */
package app.games.callback;

public interface PendingCallback<R> {
}
