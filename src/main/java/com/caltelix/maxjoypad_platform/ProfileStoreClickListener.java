/*
 * Handles clicks in an InfoDialogFragment shown by the profile editor. Action 0 logs, starts
 * StoreActivity from the hosting activity, which the cast requires to be a
 * ProfileEditorActivity3D, and dismisses. Any other action only dismisses.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class ProfileStoreClickListener implements View.OnClickListener {

    public final int              action;

    public final InfoDialogFragment           dialog;

    public ProfileStoreClickListener ( final InfoDialogFragment dialog, final int action ) {
        super();
        this.action = action;
        this.dialog = dialog;
    }

    @Override
    public void onClick ( final View v ) {
        switch ( this.action ) {
            case 0 :
                final ProfileEditorActivity3D activity = (ProfileEditorActivity3D) this.dialog
                        .getActivity ( );
                Log.v ( "ProfileEditor", "Store" );
                // Starting the store does not finish the editor; only the dialog is dismissed.
                activity.startActivity ( new Intent ( activity, StoreActivity.class ) );
                this.dialog.dismiss ( );
                break;
            default :
                this.dialog.dismiss ( );
        }
    }
}
