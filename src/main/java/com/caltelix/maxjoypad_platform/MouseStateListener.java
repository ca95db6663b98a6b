/*
 * Forwards joystick positions as mouse reports over the activity's connection, writing the whole
 * shared mouseReport each time. Nothing is sent or changed when there is no connection.
 */
package com.caltelix.maxjoypad_platform;

/**
 * Used to capture mouse events
 */
public final class MouseStateListener implements JoystickListener
{
    /**
     * Fills the static mouseReport: [0] button id, [2] and [3] position, [5] range, [6]
     * sensitivity. Kind 0 uses currentButtonConfig, other kinds use stickButtonConfig. Bytes 1 and 4
     * keep whatever they held.
     */
    private final GamepadLayoutTask holder;
    /**
     * Written to byte 0 of every report this listener sends.
     */
    private final byte mouseMode;
    private final int kind;

    public MouseStateListener(GamepadLayoutTask act, byte id, int type)
    {
        kind = type;
        holder = act;
        mouseMode = id;
    }

    @Override
    public void onReleased() { }

    @Override
    public void onMoved() { }

    @Override
    public void onPosition(int x, int y) {
        switch (kind)
        {
            default:
                if (holder.activity.connection != null) {
                    GamepadActivity3D.mouseReport[0] = mouseMode;
                    // Casting keeps the low eight bits, so a position of 300 goes out as 44 and
                    // 200 goes out as -56.
                    GamepadActivity3D.mouseReport[2] = (byte) x;
                    GamepadActivity3D.mouseReport[3] = (byte) y;
                    // Range and sensitivity are read on every call, so a config change takes
                    // effect on the next position. They are also cut to a single byte.
                    GamepadActivity3D.mouseReport[5] = (byte) holder.activity.stickButtonConfig.mMouseRange;
                    GamepadActivity3D.mouseReport[6] = (byte) holder.activity.stickButtonConfig.mMouseSensitivity;

                    holder.activity.connection.write(GamepadActivity3D.mouseReport);
                }
                break;
            case 0:
                if (holder.activity.connection != null) {
                    GamepadActivity3D.mouseReport[0] = mouseMode;
                    GamepadActivity3D.mouseReport[2] = (byte) x;
                    GamepadActivity3D.mouseReport[3] = (byte) y;
                    GamepadActivity3D.mouseReport[5] = (byte) holder.activity.currentButtonConfig.mMouseRange;
                    GamepadActivity3D.mouseReport[6] = (byte) holder.activity.currentButtonConfig.mMouseSensitivity;

                    holder.activity.connection.write(GamepadActivity3D.mouseReport);
                }
                break;
        }
    }
}
