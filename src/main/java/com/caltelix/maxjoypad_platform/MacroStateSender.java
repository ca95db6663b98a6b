/*
 * Sends two-axis stick positions inside the shared static wheelState report of
 * MacroRecordActivity3D, recording each report first when a macro is being recorded.
 */
package com.caltelix.maxjoypad_platform;

public final class MacroStateSender implements JoystickListener
{
    private final LayoutRunnable holder;
    private final int kind;

    public MacroStateSender(LayoutRunnable act, int type)
    {
        kind = type;
        holder = act;
    }

    @Override
    public void onReleased() { }

    @Override
    public void onMoved() { }

    @Override
    public void onPosition(int x, int y) {
        // Kind 0 fills bytes 5 and 6 and every other kind fills bytes 3 and 4. Two sticks
        // therefore share one report, and each write also resends the other stick's last values.
        switch (kind)
        {
            default:
                // Without a connection the position is dropped and wheelState is left unchanged.
                if (holder.activity.connection != null) {
                    // The byte cast keeps the low eight bits, so 200 is sent as -56 and 300 as 44.
                    MacroRecordActivity3D.wheelState[3] = (byte) x;
                    MacroRecordActivity3D.wheelState[4] = (byte) y;

                    if(holder.activity.recording)
                        holder.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);

                    holder.activity.connection.write(MacroRecordActivity3D.wheelState);
                }
                break;
            case 0:
                if (holder.activity.connection != null) {
                    MacroRecordActivity3D.wheelState[5] = (byte) x;
                    MacroRecordActivity3D.wheelState[6] = (byte) y;

                    if(holder.activity.recording)
                        holder.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);

                    holder.activity.connection.write(MacroRecordActivity3D.wheelState);
                }
                break;
        }
    }
}
