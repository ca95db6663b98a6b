/*
 * Click handler for an InfoDialogFragment's buttons: action 0 only dismisses the dialog, while any
 * other action first stores ShowSetupInfo as false in the com.caltelix.maxjoypad.config
 * preferences and then dismisses it.
 */
package com.caltelix.maxjoypad_platform;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;

public final class DismissSetupInfoListener implements View.OnClickListener {

    public final int action;
    public final InfoDialogFragment dialog;

    public DismissSetupInfoListener(InfoDialogFragment dialog, int action) {
        this.action = action;
        this.dialog = dialog;
    }


    public final void onClick(View view) {
        switch (action) {
            case 0:
                dialog.dismiss();
                break;
            default:
                // getActivity returns null once the dialog is detached, so this branch relies on
                // the click arriving while the dialog is still attached.
                final Activity activity = dialog.getActivity();
                SharedPreferences configPrefs = activity.getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = configPrefs.edit();
                editor.putBoolean("ShowSetupInfo", false);
                // commit writes the flag synchronously before the dialog goes away.
                editor.commit();

                dialog.dismiss();
                break;
        }

    }
}
