/*
 * Turns joystick positions into key presses. Each position is mapped to a pair of key bytes,
 * either WASD or arrow keys, and those bytes are placed in slots 2 to 7 of the shared static
 * gamepadState report of MacroRecordActivity3D. That report is recorded when a macro is being
 * recorded and is then written to the holder activity's connection. The last pair sent is kept in
 * the activity's lastStickBytes, so a report goes out only when a key changes. A centred stick,
 * and any onMoved call, go through the activity's resetStickState instead.
 */
package com.caltelix.maxjoypad_platform;

public final class ButtonStateListener implements JoystickListener
{
    private final LayoutRunnable holder;
    private final ButtonConfig config;
    /**
     * Selects the branch in onMoved and onPosition. The branch for 0 and the branch for every
     * other value run the same steps.
     */
    private final int kind;

    public ButtonStateListener(LayoutRunnable act, ButtonConfig but, int type)
    {
        kind = type;
        holder = act;
        config = but;
    }

    @Override
    public void onReleased() { }

    @Override
    public void onMoved() {
        switch (kind)
        {
            case 0:
                holder.activity.resetStickState();
                break;
            default:
                holder.activity.resetStickState();
                break;
        }
    }

    @Override
    public void onPosition(int x, int y) {
        switch (kind)
        {
            case 0:
                if (holder.activity.connection != null) {

                    byte[] stickKeys;
                    // Button mode 6 picks WASD key codes and any other mode picks arrow keys. Both
                    // tables give two bytes, which are read as index 0 and index 1 below.
                    if (config.mButtonMode == 6)
                        stickKeys = KeyTables.stickWasdKeys(x, y);
                    else
                        stickKeys = KeyTables.stickArrowKeys(x, y);

                    // We don't receive anything from this joystick so no direction is pressed
                    if (stickKeys[0] == KeyTables.noDirectionKeys[0] &&
                            stickKeys[1] == KeyTables.noDirectionKeys[1]) {

                        // Check if we really have to send a report
                        // Sending a report without sending a button up force
                        // the user to press every state twice
                        if (holder.activity.lastStickBytes[0] != 0 || holder.activity.lastStickBytes[1] != 0) {
                            holder.activity.resetStickState();
                        }
                        // This break leaves the switch, so a centred stick never reaches the write
                        // below. resetStickState is the only action, and only when a key byte was
                        // still held.
                        break;
                    }

                    // Before sending, check if the user really did move the joystick
                    if (stickKeys[0] != holder.activity.lastStickBytes[0] || stickKeys[1] != holder.activity.lastStickBytes[1]) {

                        // Update old values
                        if (stickKeys[0] != holder.activity.lastStickBytes[0]) {
                            // Slots 2 to 7 of gamepadState hold pressed keys. The slot still
                            // holding the old key byte is overwritten with the new one, and when
                            // the old byte is 0 this takes the first empty slot. Example: with
                            // lastStickBytes {0,0} and slots 2 to 7 all 0, a move giving keys A
                            // and B puts A in slot 2. The second loop, still searching for 0, then
                            // puts B in slot 3.
                            for (int i = 2; i < 8; ++i) {
                                if (holder.activity.lastStickBytes[0] == MacroRecordActivity3D.gamepadState[i]) {
                                    holder.activity.lastStickBytes[0] = stickKeys[0];
                                    MacroRecordActivity3D.gamepadState[i] = stickKeys[0];
                                    break;
                                }
                            }
                        }
                        if (stickKeys[1] != holder.activity.lastStickBytes[1]) {
                            // This runs after the first loop, so it sees the slot that loop just
                            // filled. If no slot holds the old byte, neither the slot nor
                            // lastStickBytes changes for this axis, yet the report below is still
                            // written.
                            for (int i = 2; i < 8; ++i) {
                                if (holder.activity.lastStickBytes[1] == MacroRecordActivity3D.gamepadState[i]) {
                                    holder.activity.lastStickBytes[1] = stickKeys[1];
                                    MacroRecordActivity3D.gamepadState[i] = stickKeys[1];
                                    break;
                                }
                            }
                        }

                        // Recording comes before the write, so a macro holds the same report the
                        // connection receives.
                        if(holder.activity.recording)
                            holder.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);

                        holder.activity.connection.write(MacroRecordActivity3D.gamepadState);
                    }
                }
                break;
            // Every other kind runs the same mapping, slot search, recording and write as kind 0.
            default:
                if (holder.activity.connection != null) {

                    byte[] stickKeys;
                    if (config.mButtonMode == 6)
                        stickKeys = KeyTables.stickWasdKeys(x, y);
                    else
                        stickKeys = KeyTables.stickArrowKeys(x, y);

                    // We don't receive anything from this joystick so no direction is pressed
                    if (stickKeys[0] == KeyTables.noDirectionKeys[0] &&
                            stickKeys[1] == KeyTables.noDirectionKeys[1]) {

                        // Check if we really have to send a report
                        // Sending a report without sending a button up force
                        // the user to press every state twice
                        if (holder.activity.lastStickBytes[0] != 0 || holder.activity.lastStickBytes[1] != 0) {
                            holder.activity.resetStickState();
                        }
                        break;
                    }

                    // Before sending, check if the user really did move the joystick
                    if (stickKeys[0] != holder.activity.lastStickBytes[0] || stickKeys[1] != holder.activity.lastStickBytes[1]) {

                        // Update old values
                        if (stickKeys[0] != holder.activity.lastStickBytes[0]) {
                            for (int i = 2; i < 8; ++i) {
                                if (holder.activity.lastStickBytes[0] == MacroRecordActivity3D.gamepadState[i]) {
                                    holder.activity.lastStickBytes[0] = stickKeys[0];
                                    MacroRecordActivity3D.gamepadState[i] = stickKeys[0];
                                    break;
                                }
                            }
                        }
                        if (stickKeys[1] != holder.activity.lastStickBytes[1]) {
                            for (int i = 2; i < 8; ++i) {
                                if (holder.activity.lastStickBytes[1] == MacroRecordActivity3D.gamepadState[i]) {
                                    holder.activity.lastStickBytes[1] = stickKeys[1];
                                    MacroRecordActivity3D.gamepadState[i] = stickKeys[1];
                                    break;
                                }
                            }
                        }

                        if(holder.activity.recording)
                            holder.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);

                        holder.activity.connection.write(MacroRecordActivity3D.gamepadState);
                    }
                }
                break;
        }
    }
}
