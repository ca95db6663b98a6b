/*
 * Joystick listener that opens a stick's edit dialog in the profile editor when that stick is
 * moved. Only onMoved acts: index 0 opens the primary stick and any other index the secondary.
 * Release and position events are ignored.
 */
package com.caltelix.maxjoypad_platform;

public final class ProfileButtonListener implements JoystickListener {
    public final ProfileEditorActivity3D activity;

    @Override
    public final void onMoved() 
    {
        switch(stickIndex)
        {
            case 0:
            {
                activity.openButtonEditFragment(activity.primaryStick);
                break;
            }
            case 1:
            default:
            {
                activity.openButtonEditFragment(activity.secondaryStick);
                break;
            }
        }
    }
    @Override
    public final void onReleased() {}
    @Override
    public final void onPosition(int x, int y) {}

    public ProfileButtonListener(final ProfileEditorActivity3D activity, final int stickIndex) {
        this.stickIndex = stickIndex;
        this.activity = activity;
    }


    /**
     * 0 means the primary stick; every other value is treated as secondary.
     */
    public final int stickIndex;
}
