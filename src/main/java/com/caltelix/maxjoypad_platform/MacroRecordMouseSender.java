/*
 * Builds a mouse packet in the shared static mouseState array from a joystick position, adds it to
 * the macro recorder while recording, and writes it over the activity's connection. Id 0 takes
 * range and sensitivity from primaryConfig, any other id from secondaryConfig. Bytes 1 and 4 are
 * never set here, so they keep whatever was last stored in them.
 */
package com.caltelix.maxjoypad_platform;

public final class MacroRecordMouseSender implements JoystickListener {

    public final int id;
    public final LayoutRunnable activityRef;
    /**
     * Stored in byte 0 of every packet this sender builds.
     */
    public final byte code;

    public MacroRecordMouseSender(final LayoutRunnable owner, final byte code, final int id) {
        this.id = id;
        activityRef = owner;
        this.code = code;
    }

    @Override
    public void onPosition(final int x, final int y) {
        switch (id) {
            case 0:
                final MacroRecordActivity3D activity = activityRef.activity;
                // With no connection nothing is changed, recorded or sent.
                if (activity.connection != null) {
                    MacroRecordActivity3D.mouseState[0]	= code;
                    MacroRecordActivity3D.mouseState[2]	= (byte)x;
                    MacroRecordActivity3D.mouseState[3]	= (byte)y;
                    // Range and sensitivity are cast to byte, so values above 127 wrap negative,
                    // e.g. 130 becomes -126.
                    MacroRecordActivity3D.mouseState[5]	= (byte)activity.primaryConfig.mMouseRange;
                    MacroRecordActivity3D.mouseState[6]	= (byte)activity.primaryConfig.mMouseSensitivity;

                    // The packet is recorded before it is written, so a recorded macro holds each
                    // state that was sent.
                    if (activity.recording) activity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);

                    activityRef.activity.connection.write(MacroRecordActivity3D.mouseState);
                }
            break;
            default:
                final MacroRecordActivity3D macroActivity = activityRef.activity;
                if (macroActivity.connection != null) {
                    MacroRecordActivity3D.mouseState[0]	= code;
                    MacroRecordActivity3D.mouseState[2]	= (byte)x;
                    MacroRecordActivity3D.mouseState[3]	= (byte)y;
                    MacroRecordActivity3D.mouseState[5]	= (byte)macroActivity.secondaryConfig.mMouseRange;
                    MacroRecordActivity3D.mouseState[6]	= (byte)macroActivity.secondaryConfig.mMouseSensitivity;

                    if (macroActivity.recording) macroActivity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);

                    activityRef.activity.connection.write(MacroRecordActivity3D.mouseState);
                }
        }
    }

    /**
     * Only position events produce packets; move and release events are ignored.
     */
    @Override
    public void onMoved() {

    }

    @Override
    public void onReleased() {

    }

}
