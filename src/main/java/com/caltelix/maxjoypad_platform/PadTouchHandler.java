package com.caltelix.maxjoypad_platform;

/**
 * Joystick listener that turns a stick direction into two key codes and writes them into the
 * shared keyReport. A report is sent only when a key code changes.
 */
public final class PadTouchHandler implements JoystickListener {
    public final int mode;
    public final GamepadLayoutTask gamepadRef;
    public final ButtonConfig config;

    public PadTouchHandler(GamepadLayoutTask activityRef, ButtonConfig configuration, int mode) {
        this.mode = mode;
        this.gamepadRef = activityRef;
        this.config = configuration;
    }

    @Override
    public final void onPosition(int directionX, int directionY) {
        switch(this.mode) {
            case 0:
                // With no sender, nothing is built or sent, and the stored direction keys stay as
                // they are.
                if (gamepadRef.activity.reportSender == null)
                    return;
                byte[] directionalReport;

                // Button mode 6 uses the alternate direction key mapping.
                if (config.mButtonMode == 6) {
                    directionalReport = ReportBuilder.directionKeysAlt(directionX, directionY);
                }
                else {
                    directionalReport = ReportBuilder.directionKeys(directionX, directionY);
                }

                // If both slots match the neutral keys, the directions are released instead of
                // swapped.
                if (directionalReport[0] == ReportBuilder.neutralKeys[0] && directionalReport[1] == ReportBuilder.neutralKeys[1]) {
                    gamepadRef.activity.releaseDirections();
                }

                else if (!(directionalReport[0] == gamepadRef.activity.directionKeys[0] && directionalReport[1] == gamepadRef.activity.directionKeys[1])) {
                    // Swap the previous direction key for the new one in the report's key slots
                    if (directionalReport[0] != gamepadRef.activity.directionKeys[0]) {
                        // Slots 2 to 7 of keyReport hold key codes. The slot holding the old key
                        // gets the new one. If no slot holds the old key, neither directionKeys
                        // nor the report changes for this slot.
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.directionKeys[0] == GamepadActivity3D.keyReport[i]) {
                                gamepadRef.activity.directionKeys[0] = directionalReport[0];
                                GamepadActivity3D.keyReport[i] = directionalReport[0];
                                break;
                            }
                        }
                    }
                    // The second slot is swapped on its own, so only the key that changed is
                    // rewritten.
                    if (directionalReport[1] != gamepadRef.activity.directionKeys[1]) {
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.directionKeys[1] == GamepadActivity3D.keyReport[i]) {
                                gamepadRef.activity.directionKeys[1] = directionalReport[1];
                                GamepadActivity3D.keyReport[i] = directionalReport[1];
                                break;
                            }
                        }
                    }
                    // The whole shared report is sent, not directionalReport.
                    gamepadRef.activity.reportSender.sendReport(GamepadActivity3D.keyReport);
                }

                break;

            default:
                // Same steps as mode 0.
                if (gamepadRef.activity.reportSender == null)
                    return;
                byte[] report;

                if (config.mButtonMode == 6) {
                    report = ReportBuilder.directionKeysAlt(directionX, directionY);
                }
                else {
                    report = ReportBuilder.directionKeys(directionX, directionY);
                }

                if (report[0] == ReportBuilder.neutralKeys[0] && report[1] == ReportBuilder.neutralKeys[1]) {
                    gamepadRef.activity.releaseDirections();
                }

                else if (!(report[0] == gamepadRef.activity.directionKeys[0] && report[1] == gamepadRef.activity.directionKeys[1])) {
                    // Swap the previous direction key for the new one in the report's key slots
                    if (report[0] != gamepadRef.activity.directionKeys[0]) {
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.directionKeys[0] == GamepadActivity3D.keyReport[i]) {
                                gamepadRef.activity.directionKeys[0] = report[0];
                                GamepadActivity3D.keyReport[i] = report[0];
                                break;
                            }
                        }
                    }
                    if (report[1] != gamepadRef.activity.directionKeys[1]) {
                        for (int i = 2; i < 8; i++) {
                            if (gamepadRef.activity.directionKeys[1] == GamepadActivity3D.keyReport[i]) {
                                gamepadRef.activity.directionKeys[1] = report[1];
                                GamepadActivity3D.keyReport[i] = report[1];
                                break;
                            }
                        }
                    }
                    gamepadRef.activity.reportSender.sendReport(GamepadActivity3D.keyReport);
                }
        }
    }

    @Override
    public final void onMoved() {
        // Every mode releases the directions here.
        switch(this.mode) {
            case 0:
                gamepadRef.activity.releaseDirections();
                break;

            default:
                gamepadRef.activity.releaseDirections();
                break;
        }
    }

    @Override
    public final void onReleased() { }
}
