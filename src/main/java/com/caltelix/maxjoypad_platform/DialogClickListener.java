/*
 * Handles a dialog button click chosen by action, with target cast to match. Action 0 cancels a
 * HatModeFragment by restoring its saved hat mode, and action 1 writes an EditStickFragment's
 * wheel flag into the profile; both then dismiss. Action 2 dismisses an InfoDialogFragment, and
 * any other value opens the editor for a ProfileEditorActivity3D's hat view.
 */
package com.caltelix.maxjoypad_platform;

import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

    public final int    action;

    public final Object target;

    public DialogClickListener ( final int action, final Object target ) {
        super();
        this.action = action;
        this.target = target;
    }

    @Override
    public void onClick ( final View v ) {
        switch ( this.action ) {
            case 0 :
                final HatModeFragment hatModeFragment = (HatModeFragment) this.target;
                // savedHatMode is captured in setupViews before the radio listener is attached, so
                // writing it back undoes changes made while the dialog was open.
                hatModeFragment.profileConfig.mHatMode = hatModeFragment.savedHatMode;
                hatModeFragment.dismiss ( );
                break;
            case 1 :
                final EditStickFragment stickFragment = (EditStickFragment) this.target;
                stickFragment.profileConfig.mWheel = stickFragment.wheelEnabled;
                stickFragment.dismiss ( );
                break;
            case 2 :
                ( (InfoDialogFragment) this.target ).dismiss ( );
                break;
            default :
                final ProfileEditorActivity3D activity = (ProfileEditorActivity3D) this.target;
                activity.openButtonEditFragment ( activity.hatView );
        }
    }
}
