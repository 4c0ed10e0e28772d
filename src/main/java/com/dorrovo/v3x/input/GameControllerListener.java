/*
 * Callbacks through which a controller backend reports axes, buttons and connection changes, shows
 * toasts and hides buttons.
 */
package com.dorrovo.v3x.input;

public interface GameControllerListener {
    void onJoystickAxisMoved(int axis, int x, int y);

    void onJoystickButton(int button, int state);

    void onJoystickConnected(int type, int info, int state);

    void hideButtons();

    int transformPlayerIndex(int playerIndex);

    void showToast(String text);

}
