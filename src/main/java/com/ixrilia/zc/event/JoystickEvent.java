package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * This {@link ControllerEvent} subclass describes the condition when a joystick
 * has moved. The event carries the joystick position together with the range
 * of the joystick axes.
 */
public final class JoystickEvent extends ControllerEvent {

    /**
     * The x axis position
     */
    private final int x;

    /**
     * The y axis position
     */
    private final int y;

    /**
     * The minimum x position.
     */
    private final int minX;

    /**
     * The maximum x position.
     */
    private final int maxX;

    /**
     * The minimum y position.
     */
    private final int minY;

    /**
     * The maximum y position.
     */
    private final int maxY;

    /**
     * The joystickID the event is coming from.
     */
    private final int joystickID;

    /**
     * Creates a JoystickEvent with range information.
     * 
     * @param source The Controller that sent this JoystickEvent.
     * @param joystickID The joystick the event came from.
     * @param x The X axis position.
     * @param y The Y axis position.
     * @param minX The minimum x axis position.
     * @param maxX The maximum x axis position.
     * @param minY The minimum y axis position.
     * @param maxY The maximum y axis position.
     */
    public JoystickEvent(Controller source, int joystickID, int x, int y,
            int minX, int maxX, int minY, int maxY) {
        super(source);

        // Position and range are stored unscaled; a listener that wants a normalised value must
        // use the range carried here. For example, x=64 with minX=-128 and maxX=127 is a little
        // above the midpoint.
        this.joystickID = joystickID;
        this.x = x;
        this.y = y;
        this.minX = minX;
        this.maxX = maxX;
        this.minY = minY;
        this.maxY = maxY;
    }

    public String toString() {
        // The order printed is minx, miny, maxx, maxy, which differs from the constructor order
        // minX, maxX, minY, maxY.
        return super.toString() + " joystickID=" + joystickID + " x=" + x
                + " y=" + y + " minx=" + minX + " miny=" + minY + " maxx="
                + maxX + " maxy=" + maxY;
    }
}
