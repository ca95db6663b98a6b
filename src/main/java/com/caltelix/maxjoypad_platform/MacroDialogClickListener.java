/*
 * Handles the two buttons of the macro purchase dialog. Action 0 opens StoreActivity and marks
 * storeOpened, so BuyDialogFragment skips its profile toast on stop, then dismisses. Any other
 * action only dismisses.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class MacroDialogClickListener implements View.OnClickListener {
    public final BuyDialogFragment dialog;

    @Override
    public final void onClick(View v) {
        switch(action) {
            case 0:
            {
                // The cast requires a MacroRecordActivity3D host.
                final MacroRecordActivity3D activity = (MacroRecordActivity3D) dialog.getActivity();
                Log.v("GamepadActivity", "Store");
                activity.startActivity(new Intent(activity, StoreActivity.class));
                // Set before dismiss, since the dialog's onStop reads this flag and then clears
                // it.
                dialog.storeOpened = true;
                dialog.dismiss();
                break;
            }
            case 1:
            default:
            {
                dialog.dismiss();
                break;
            }
        }
    }

    public MacroDialogClickListener(final BuyDialogFragment buyDialogFragment, final int action) {
        this.action = action;
        dialog = buyDialogFragment;
    }


    public final int action;
}
