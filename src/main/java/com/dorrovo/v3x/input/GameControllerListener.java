package com.dorrovo.v3x.input;

/**
 * Receives controller state, buttons and axes, from whichever backend is active.
 */
public interface GameControllerListener {
    void onJoystickAxisMoved(int i, int i2, int i3);

    void onJoystickButton(int i, int i2);

    void onJoystickConnected(int i, int i2, int i3);

    void hideButtons();

    int transformPlayerIndex(int i);

    void showToast(String str);

}
