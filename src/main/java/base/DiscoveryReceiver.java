/*
 * Routes Bluetooth broadcasts to a ConnectionManagerActivity. Found devices become entries in its
 * scan preferences and its server list. The discovery-finished broadcast and the adapter going off
 * both call stopBluetoothScan, and the adapter coming on starts a discovery that was asked for
 * earlier. It reads the activity's bthScanStarted, bthScanPrefs and bluetoothAdapter fields
 * directly, and the STATE_ON path uses bluetoothAdapter without a null check, so these fields must
 * be set while the receiver is registered.
 */
package base;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caltelix.maxjoypad_platform.ConnectionManagerActivity;

/**
 * Bluetooth broadcasts for the connection manager (mode 3): found devices are saved in the scan
 * preferences (name shown -> MAC address) and listed, the end of discovery ends the scan, and the
 * adapter turning on after the enable prompt starts discovery.
 */
public final class DiscoveryReceiver extends BroadcastReceiver {
    /**
     * Chooses the branch in onReceive. Only 3 is handled, and any other value makes the receiver
     * ignore every broadcast.
     */
    public final int mode;
    /**
     * For mode 3 this must be a ConnectionManagerActivity, because it is cast on every broadcast;
     * any other type throws ClassCastException.
     */
    public final Object target;

    public DiscoveryReceiver(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        switch (mode) {
            case 3:
            {
                final ConnectionManagerActivity activity = (ConnectionManagerActivity) target;
                final String action = intent.getAction();
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Devices reported after the scan was stopped are not listed.
                    if (!activity.bthScanStarted)
                        break;
                    final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // A device with no reported name is keyed and listed by its MAC address, so
                    // one key serves both cases.
                    String name = device.getName();
                    if (name == null)
                        name = device.getAddress();
                    // A device is reported several times per scan; a name already saved is skipped.
                    if (activity.bthScanPrefs.getString(name, null) == null) {
                        // The key is the shown name and the value is the MAC address, for example
                        // "Desk PC" -> "00:11:22:33:44:55". Because a saved name is skipped, two
                        // devices that share a name keep only the first one's address.
                        activity.bthScanPrefs.edit().putString(name, device.getAddress()).commit();
                        activity.refreshBthServerList();
                        activity.scrollToBottom();
                    }
                } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                    // The end of a discovery cancelled by a new start arrives after that start.
                    if (activity.bluetoothAdapter != null && activity.bluetoothAdapter.isDiscovering())
                        break;
                    activity.stopBluetoothScan();
                } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                    // A missing extra gives BluetoothAdapter.ERROR, which matches neither branch
                    // below, so such a broadcast changes nothing.
                    final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    // The scan was asked for while the adapter was off: it goes on once it is on.
                    if (state == BluetoothAdapter.STATE_ON && activity.bthScanStarted)
                        activity.bluetoothAdapter.startDiscovery();
                    else if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF)
                        activity.stopBluetoothScan();
                }
                break;
            }
            default:
                break;
        }
    }
}
