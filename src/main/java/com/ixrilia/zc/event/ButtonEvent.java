package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * This {@link ControllerEvent} subclass describes the condition when a button
 * has been pressed on a controller.
 */
public final class ButtonEvent extends ControllerEvent {

    /**
     * The game action associated with this button, as reported by the
     * controller configuration.
     */
    private final int gameAction;

    /**
     * The unique identifier for the button
     */
    private final int buttonID;

    /**
     * Creates a new instance of ButtonEvent.
     * 
     * @param source
     *            the Controller which is the source of the event
     * @param id
     *            the unique identifier for the button
     */
    public ButtonEvent(Controller source, int id) {
        super(source);
        buttonID = id;
        // The game action is looked up once, at construction, so later changes to the controller
        // configuration do not alter events already built. A null source fails here, before the
        // event exists.
        gameAction = source.getConfiguration().getButtonGameAction(id);
    }

    public String toString() {
        // Extends the base text, giving for example "controllerId=1 buttonId=4 gameAction=8".
        return super.toString() + " buttonId=" + buttonID + " gameAction="
                + gameAction;
    }
}
