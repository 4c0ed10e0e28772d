package com.ixrilia.zc.event;

import com.ixrilia.zc.Controller;

/**
 * This {@link ControllerEvent} subclass describes battery status changes
 */
public final class BatteryEvent extends ControllerEvent {

    /**
     * The battery level at the min level.
     */
    private final int minLevel;

    /**
     * The battery level at the max level.
     */
    private final int maxLevel;

    /**
     * The current battery level
     */
    private final int curLevel;

    /**
     * The battery level below which the user should be warned that the battery
     * is low.
     */
    private final int warningLevel;

    /**
     * Creates a new battery event.
     * 
     * @param source
     *            the source of the event
     * @param curLevel
     *            current battery level
     * @param maxLevel
     *            the battery level at the max level
     * @param warningLevel
     *            the battery level below which the user should be warned that
     *            the battery is low.
     * @param minLevel
     *            The battery level at the min level.
     */
    public BatteryEvent(Controller source, int curLevel, int maxLevel,
            int warningLevel, int minLevel) {
        // Stores the raw values as given; nothing checks that minLevel <= warningLevel <= maxLevel
        // or that curLevel lies within that range.
        super(source);
        this.curLevel = curLevel;
        this.maxLevel = maxLevel;
        this.warningLevel = warningLevel;
        this.minLevel = minLevel;
    }

    public int getCurLevel() {
        return curLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public int getWarningLevel() {
        return warningLevel;
    }

    public int getMinLevel() {
        return minLevel;
    }
}
