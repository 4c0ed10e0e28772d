package com.ixrilia.zc.ui;

import com.ixrilia.util.Strings;

/**
 * This class holds a message to display to the user and the state to go to
 * when the message is dismissed.
 */
public class MessageDialogState extends State {

    /**
     * A message to display
     */
    private String message;

    /**
     * The dialog type for the message box (i.e. alert, info)
     */
    private int dialogType;

    /**
     * The state to go to when dismiss is executed
     */
    private State nextState;

    /**
     * The amount of time to wait before dismiss is executed.
     */
    private long timeoutMS = 2000L;

    /**
     * Creates a new instance of MessageDialogState.
     * 
     * @param stateManager
     *            the StateManager
     */
    MessageDialogState(StateManager stateManager) {
        // Type 3 is the state type used for message dialogs.
        super(3, stateManager);
    }

    /**
     * Set the dialog type.
     * 
     * @param dialogType
     *            the dialog type
     */
    void setDialogType(int dialogType) {
        this.dialogType = dialogType;
    }

    /**
     * Gets the message.
     * 
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * Sets the message.
     * 
     * @param message
     *            the message to display
     */
    void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the state to go to next.
     * 
     * @param nextState
     *            the state to be entered next
     */
    void setNextState(State nextState) {
        this.nextState = nextState;
    }

    /**
     * Dismisses the dialog and returns to the next state.
     * 
     * @return a State instance (returns to nextState)
     */
    public State dismiss() {
        // When nextState was never set, a null target is passed to the state manager.
        return getStateManager().transition(this, nextState);
    }

    /**
     * Gets the timeout for the message box type dialogs.
     * 
     * @return time in milliseconds
     */
    public long getTimeoutMS() {
        // Defaults to 2000 ms unless setTimeoutMS changes it.
        return timeoutMS;
    }

    /**
     * Sets the timeout for the message box type dialogs.
     * 
     * @param timeout
     *            the amount of time in milliseconds
     */
    void setTimeoutMS(long timeout) {
        this.timeoutMS = timeout;
    }

    /**
     * Returns the name of the command that dismisses this dialog.
     * 
     * @return the dismiss command text
     */
    public String getDismissCommandMessage() {
        return Strings.getStrings().get(16);
    }

}
