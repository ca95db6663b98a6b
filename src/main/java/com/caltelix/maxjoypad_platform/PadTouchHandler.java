/*
 * Converts joystick positions into keyboard key codes and keeps the shared static
 * GamepadActivity3D.keyboardReport and the activity's lastHatState in step. After a direction
 * change it writes the report to the activity's connection. onPosition gets two key codes from a
 * KeyTables method chosen by config.mButtonMode. When both codes match noDirectionKeys it calls
 * releaseHatButtons; otherwise it replaces each changed code in place within report slots 2 to 7.
 * Nothing is done while connection is null.
 */
package com.caltelix.maxjoypad_platform;

/**
 * Joystick listener that turns a stick direction into two key codes and writes them into the
 * shared keyboardReport. A report is sent only when a key code changes.
 */
public final class PadTouchHandler implements JoystickListener {
    /**
     * Chooses the switch branch in onPosition and onMoved.
     */
    public final int mode;
    /**
     * Gives access, through its activity, to connection, lastHatState and releaseHatButtons.
     */
    public final GamepadLayoutTask gamepadRef;
    /**
     * mButtonMode is read on every position, so a change takes effect with the next stick
     * movement.
     */
    public final ButtonConfig config;

    public PadTouchHandler(GamepadLayoutTask activityRef, ButtonConfig configuration, int mode) {
        this.mode = mode;
        this.gamepadRef = activityRef;
        this.config = configuration;
    }

    /**
     * Index 0 and 1 of the KeyTables result are compared pairwise with lastHatState, which holds
     * the two codes last placed in the report.
     */
    @Override
    public final void onPosition(int directionX, int directionY) {
        switch(this.mode) {
            case 0:
                if (gamepadRef.activity.connection == null)
                    return;
                byte[] directionalReport;

                // A value of 6 selects stickWasdKeys; every other value selects stickArrowKeys.
                if (config.mButtonMode == 6) {
                    directionalReport = KeyTables.stickWasdKeys(directionX, directionY);
                }
                else {
                    directionalReport = KeyTables.stickArrowKeys(directionX, directionY);
                }

                // A centred stick clears the keys through releaseHatButtons, and this method
                // writes nothing itself.
                if (directionalReport[0] == KeyTables.noDirectionKeys[0] && directionalReport[1] == KeyTables.noDirectionKeys[1]) {
                    gamepadRef.activity.releaseHatButtons();
                }

                else if (!(directionalReport[0] == gamepadRef.activity.lastHatState[0] && directionalReport[1] == gamepadRef.activity.lastHatState[1])) {
                    // Swap the previous direction key for the new one in the report's key slots
                    if (directionalReport[0] != gamepadRef.activity.lastHatState[0]) {
                        // Slots 2 to 7 of keyboardReport hold key codes. The slot holding the old key
                        // gets the new one. If no slot holds the old key, neither lastHatState
                        // nor the report changes for this slot.
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.lastHatState[0] == GamepadActivity3D.keyboardReport[i]) {
                                gamepadRef.activity.lastHatState[0] = directionalReport[0];
                                GamepadActivity3D.keyboardReport[i] = directionalReport[0];
                                break;
                            }
                        }
                    }
                    // Uses the same slot search for the second code. For example, with
                    // lastHatState {A, B} and new codes {A, C}, the first search is skipped, B is
                    // found in a slot such as 4, and C replaces it there.
                    if (directionalReport[1] != gamepadRef.activity.lastHatState[1]) {
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.lastHatState[1] == GamepadActivity3D.keyboardReport[i]) {
                                gamepadRef.activity.lastHatState[1] = directionalReport[1];
                                GamepadActivity3D.keyboardReport[i] = directionalReport[1];
                                break;
                            }
                        }
                    }
                    // The report is written once both codes are handled, even when no slot matched
                    // and the bytes are unchanged.
                    gamepadRef.activity.connection.write(GamepadActivity3D.keyboardReport);
                }

                break;

            // Runs the same steps as mode 0, using the same shared report and lastHatState.
            default:
                if (gamepadRef.activity.connection == null)
                    return;
                byte[] report;

                if (config.mButtonMode == 6) {
                    report = KeyTables.stickWasdKeys(directionX, directionY);
                }
                else {
                    report = KeyTables.stickArrowKeys(directionX, directionY);
                }

                if (report[0] == KeyTables.noDirectionKeys[0] && report[1] == KeyTables.noDirectionKeys[1]) {
                    gamepadRef.activity.releaseHatButtons();
                }

                else if (!(report[0] == gamepadRef.activity.lastHatState[0] && report[1] == gamepadRef.activity.lastHatState[1])) {
                    // Swap the previous direction key for the new one in the report's key slots
                    if (report[0] != gamepadRef.activity.lastHatState[0]) {
                        // Replaces the first matching slot only; later duplicates of the old code
                        // stay.
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.lastHatState[0] == GamepadActivity3D.keyboardReport[i]) {
                                gamepadRef.activity.lastHatState[0] = report[0];
                                GamepadActivity3D.keyboardReport[i] = report[0];
                                break;
                            }
                        }
                    }
                    if (report[1] != gamepadRef.activity.lastHatState[1]) {
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.lastHatState[1] == GamepadActivity3D.keyboardReport[i]) {
                                gamepadRef.activity.lastHatState[1] = report[1];
                                GamepadActivity3D.keyboardReport[i] = report[1];
                                break;
                            }
                        }
                    }
                    // Sent once per direction change, after both slots are updated.
                    gamepadRef.activity.connection.write(GamepadActivity3D.keyboardReport);
                }
        }
    }

    /**
     * Releases the direction keys on every call in both modes, without checking connection.
     */
    @Override
    public final void onMoved() {
        switch(this.mode) {
            case 0:
                gamepadRef.activity.releaseHatButtons();
                break;

            default:
                gamepadRef.activity.releaseHatButtons();
                break;
        }
    }

    /**
     * Release performs no work; keys are cleared only through onMoved or a neutral position in
     * onPosition.
     */
    @Override
    public final void onReleased() { }
}
