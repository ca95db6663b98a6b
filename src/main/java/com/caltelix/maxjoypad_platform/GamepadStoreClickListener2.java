/*
 * Handles clicks in a BuyDialogFragment. Action 0 starts StoreActivity from the hosting activity,
 * which the cast requires to be a GamepadActivity3D, marks the dialog as having opened the store
 * and dismisses it. Any other action only dismisses.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Intent;
import android.view.View;

public final class GamepadStoreClickListener2 implements View.OnClickListener {

    public final int            action;

    public final BuyDialogFragment dialog;

    public GamepadStoreClickListener2 ( final BuyDialogFragment buyDialog, final int action ) {
        super();
        this.action = action;
        this.dialog = buyDialog;
    }

    @Override
    public void onClick ( final View v ) {
        switch ( this.action ) {
            case 0 :
                final GamepadActivity3D gamepadActivity = (GamepadActivity3D) this.dialog.getActivity ( );
                gamepadActivity.startActivity ( new Intent ( gamepadActivity, StoreActivity.class ) );
                // storeOpened is set before dismiss, so it is already true by the time the dialog
                // closes.
                this.dialog.storeOpened = true;
                this.dialog.dismiss ( );
                break;
            default :
                this.dialog.dismiss ( );
        }
    }
}
