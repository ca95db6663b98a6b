/*
 * Receives joystick callbacks; JoystickMoveTask calls onMoved when its direction is 4.
 */
package com.caltelix.maxjoypad_platform;

public interface JoystickListener
{
    void onPosition(int x, int y);

    void onMoved();

    void onReleased();
}
