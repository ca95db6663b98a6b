/*
 * Writes a switch's checked state into the settings a fragment is editing; the mode set at
 * construction picks which flag is written and which fragment type the owner is cast to.
 */
package com.caltelix.maxjoypad_platform;

import android.widget.CompoundButton;

public final class ToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final int mode;
    public final ButtonEditBaseFragment owner;

    @Override
    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Mode 0 needs a ButtonEditFragment owner and any mode other than 0 or 1 an
        // EditStickFragment, or the cast throws.
        switch(this.mode) {
            case 0:
                ((ButtonEditFragment)this.owner).editedConfig.mPressAndHold = isChecked;
                break;
            case 1:
                this.owner.editedConfig.mEnabled = isChecked;
                break;
            default:
                ((EditStickFragment)this.owner).profileConfig.mWheel = isChecked;
        }

    }

    public ToggleListener(ButtonEditBaseFragment owner, int mode) {
        super();
        this.mode = mode;
        this.owner = owner;
    }
}
