/*
 * Reacts to radio-group changes in the connection manager and stores the outcome in the activity's
 * connection preferences. In mode 1 the check switches between Ethernet and Bluetooth. It toggles
 * the Ethernet-only buttons, stops the other kind of scan, refreshes the server list and clears
 * the saved device. Any other mode saves the checked button's label and tag as device name and
 * address. Each branch commits its edits before returning.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.util.Log;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class ConnectionTypeListener implements RadioGroup.OnCheckedChangeListener {

    /**
     * Set at construction: 1 handles the connection-type group, and every other value saves the
     * checked button as the device.
     */
    public final int mode;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {

        switch (mode) {
            case 0:
                RadioButton radioButton = (RadioButton) activity.findViewById(checkedId);
                SharedPreferences.Editor settings = activity.connectionPrefs.edit();
                settings.putString("DeviceName", (String) radioButton.getText());
                settings.putString("DeviceAddr", (String) radioButton.getTag());
                settings.commit();
                break;
            case 1:
                SharedPreferences.Editor savedSettings = activity.connectionPrefs.edit();
                // Any checked id other than R.id.RadioETH is treated as Bluetooth.
                if (checkedId == R.id.RadioETH) {
                    savedSettings.putString("ConnectionType", "ETH");
                    activity.findViewById(R.id.AddButton).setEnabled(true);
                    activity.findViewById(R.id.RemoveButton).setEnabled(true);
                    activity.findViewById(R.id.ScanPortButton).setEnabled(true);
                    activity.stopBluetoothScan();
                    activity.refreshEthServerList();
                } else {
                    savedSettings.putString("ConnectionType", "BTH");
                    activity.findViewById(R.id.AddButton).setEnabled(false);
                    activity.findViewById(R.id.RemoveButton).setEnabled(false);
                    activity.findViewById(R.id.ScanPortButton).setEnabled(false);
                    Log.v("Settings", "executed");
                    // A running Ethernet scan is stopped: its thread is interrupted and dropped,
                    // the search button gets its label back and is re-enabled, and the flag is
                    // cleared.
                    if (activity.ethScanning) {
                        activity.scanThread.interrupt();
                        activity.scanThread = null;
                        Button button = (Button) activity.findViewById(R.id.ScanButton);
                        button.setText(R.string.search_button);
                        button.setEnabled(true);
                        activity.ethScanning = false;
                    }
                    activity.refreshBthServerList();
                    FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                    DialogFragment dialog = new InfoDialogFragment(0);
                    // Exceptions from showing the info dialog are dropped, so the preference
                    // commit below still runs.
                    try {
                        dialog.show(ft, "dialog");
                    } catch (Exception e) {
                    }
                }
                // Null values clear the stored device, so an address picked under the previous
                // connection type is not kept after the switch.
                savedSettings.putString("DeviceName", null);
                savedSettings.putString("DeviceAddr", null);
                savedSettings.commit();
                break;
            default:
                // Same as mode 0, but toString also accepts a label or tag that is not a String
                // instance.
                radioButton = (RadioButton) activity.findViewById(checkedId);
                settings = activity.connectionPrefs.edit();
                settings.putString("DeviceName", radioButton.getText().toString());
                settings.putString("DeviceAddr", radioButton.getTag().toString());
                settings.commit();
                break;
        }

    }

    /**
     * Supplies the preferences, views, scan thread and scan flag that the listener reads and
     * changes.
     */
    public final ConnectionManagerActivity activity;

    public ConnectionTypeListener(ConnectionManagerActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }
}
