/*
 * Data buffer that hands null to its base class; the protected constructor limits creation to this
 * package.
 */
package app.snapshot;

import app.play.services.sdk.common.data.BaseDataBuffer;

public final class PlaceholderBuffer extends BaseDataBuffer<Object> {

    protected PlaceholderBuffer() {
        super(null);
    }
}
