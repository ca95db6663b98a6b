/*
 * Click handler for the permission dialog's buttons: action 0 cancels the dialog, and any other
 * action asks the activity for six location and Bluetooth permissions under request code 23.
 */
package com.caltelix.maxjoypad_platform;

import android.Manifest;
import android.content.DialogInterface;

public final class PermissionRequestListener implements DialogInterface.OnClickListener {

    public final int action;
    public final ConnectionManagerActivity activity;

    public PermissionRequestListener(ConnectionManagerActivity activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (action) {
            case 0:
                // cancel also runs any cancel listener set on the dialog.
                dialogInterface.cancel();
                break;
            default:
                // The user's grants and denials come back to the activity's
                // onRequestPermissionsResult with request code 23, which is how that callback
                // tells this request apart from others.
                String[] permissions = {Manifest.permission.ACCESS_COARSE_LOCATION,
                        Manifest.permission.BLUETOOTH,
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_ADMIN,
                        Manifest.permission.BLUETOOTH_CONNECT,
                        Manifest.permission.ACCESS_FINE_LOCATION};
                // Activity.requestPermissions exists only from API level 23, so this path needs a
                // device at that level or higher.
                activity.requestPermissions(permissions, 23);
                break;
        }

    }
}
