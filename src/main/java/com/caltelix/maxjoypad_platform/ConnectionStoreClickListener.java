/*
 * Button handler for an info dialog on the connection manager screen. Action 0 logs, opens
 * StoreActivity and closes the dialog; any other action only closes it.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Intent;
import android.util.Log;
import android.view.View;

public final class ConnectionStoreClickListener implements View.OnClickListener {
    public final InfoDialogFragment dialog;

    @Override
    public final void onClick(View v) {
        switch(action) {
            case 0:
            {
                // The host must be a ConnectionManagerActivity, or this cast throws.
                final ConnectionManagerActivity activity = (ConnectionManagerActivity) dialog.getActivity();
                Log.v("Settings", "Store");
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

    public ConnectionStoreClickListener(final InfoDialogFragment infoDialogFragment, final int action) {
        this.action = action;
        dialog = infoDialogFragment;
    }


    /**
     * 0 opens the store; every other value only dismisses.
     */
    public final int action;
}
