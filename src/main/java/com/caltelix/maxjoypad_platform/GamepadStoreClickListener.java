/*
 * Button handler for an info dialog. Action 0 starts StoreActivity from the dialog's host and then
 * dismisses the dialog; any other action only dismisses it.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Intent;
import android.view.View;

public final class GamepadStoreClickListener implements View.OnClickListener {
    public final InfoDialogFragment dialog;

    @Override
    public final void onClick(View v) {
        switch(action) {
            case 0:
            {
                // The macro screen shows the same dialog, so any host activity will do.
                final android.app.Activity activity = dialog.getActivity();
                activity.startActivity(new Intent(activity, StoreActivity.class));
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

    /**
     * Action 0 means the store button; any other value is treated as close.
     */
    public GamepadStoreClickListener(final InfoDialogFragment infoDialogFragment, final int action) {
        this.action = action;
        dialog = infoDialogFragment;
    }


    public final int action;
}
