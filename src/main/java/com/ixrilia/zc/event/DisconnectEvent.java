package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * This event informs users that a controller has ben disconnected.
 */
public class DisconnectEvent extends ControllerEvent {

    /**
     * The set to true if this is an unexpected disconnect.
     */
    private final boolean isUnexpected;

    /**
     * This method builds a new DisconnectEvent object.
     * 
     * @param source
     *            The Controller object that is generating this event.
     * @param isUnexpected
     *            Whether this was an unexpected disconnect.
     */
    public DisconnectEvent(Controller source, boolean isUnexpected) {
        super(source);
        // The flag is set once and cannot change afterwards.
        this.isUnexpected = isUnexpected;

    }

}
