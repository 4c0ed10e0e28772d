package com.ixrilia.zc.ui;

/**
 * This class represents a state that the UI can be in. It is used in
 * conjunction with the StateManager. The State class is intended to be
 * subclassed. Example subclasses are ProcessingDialogStateImpl (not to be
 * confused with ProcessingDialogState) and MessageDialogState.
 */
public abstract class State {

    /**
     * The type of this state.
     */
    private int stateType;

    /**
     * A reference to the StateManager. This is only set by the constructor.
     */
    private StateManager stateManager;

    /**
     * The title of a dialog/menu state. If this is null, then this state has
     * no title associated with it.
     */
    private String title = null;

    /**
     * Creates a new instance of the State class. Subclasses should call this
     * as the first line in their constructor.
     * 
     * @param stateType
     *            the state type
     * @param stateManager
     *            the instance of the StateManager
     */
    State(int stateType, StateManager stateManager) {
        // The type and manager are fixed once here, and no setter exists for either.
        this.stateType = stateType;
        this.stateManager = stateManager;
    }

    /**
     * Gets the type of the state.
     * 
     * @return stateType the state type
     */
    public int getStateType() {
        return stateType;
    }

    /**
     * Access to the stateManager
     * 
     * @return the state manager instance for the application
     */
    StateManager getStateManager() {
        return stateManager;
    }

    /**
     * Called when the state is started.
     */
    void start() {
        // Does nothing by default. Subclasses can do anything here.
    }

    /**
     * Gets the title of this state
     * 
     * @return the title or null if this does not have a title associated with
     *         it
     */
    public final String getTitle() {
        return title;
    }

    /**
     * Sets the title this state, if set to null then the state does not have
     * a title associated with it.
     * 
     * @param title
     *            the title for the state
     */
    void setTitle(String title) {
        this.title = title;
    }
}
