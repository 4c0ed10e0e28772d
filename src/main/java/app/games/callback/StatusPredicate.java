/*
 * Decides which Status values transformOrFallback and transformIfSuccess treat as success.
 */
package app.games.callback;

import com.google.android.gms.common.api.Status;

public interface StatusPredicate {
    boolean accepts(Status status);
}
