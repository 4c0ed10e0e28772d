package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * A controller event describes events generated from the controller. This class
 * is designed to be subclassed by more specific events. The source of the event
 * is always a {@link com.ixrilia.zc.Controller Controller}.
 */
public class ControllerEvent {

    /**
     * The controller object that generated this event.
     */
    final Controller source;

    /**
     * Creates a new event instance. Subclasses use this to specify the source
     * of the event.
     * 
     * @param source
     *            the source controller of the new controller event.
     */
    public ControllerEvent(Controller source) {
        // The source is stored as given; toString dereferences it, so a null source fails only
        // when the event is printed.
        this.source = source;
    }

    public String toString() {
        return "controllerId=" + source.getId();
    }
}
