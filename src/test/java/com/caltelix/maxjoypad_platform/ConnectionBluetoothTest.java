/*
 * Drives one Bluetooth search from start to end with broadcasts sent on the application, so the
 * activity's registered receiver handles them as it would on a device. The test grants location
 * access and turns the adapter on by broadcast. It then reports the same device twice and picks
 * it. Discovery ends twice: once through the finished broadcast and once through the adapter
 * turning off.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.ConnectionManagerTest.listed;
import static com.caltelix.maxjoypad_platform.ConnectionManagerTest.open;
import static com.caltelix.maxjoypad_platform.AppData.prefs;
import static com.caltelix.maxjoypad_platform.ConnectionManagerTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.RadioGroup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Bluetooth search under Robolectric's Bluetooth shadows, which play the phone's Bluetooth stack. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionBluetoothTest {

	private static final Application app = RuntimeEnvironment.getApplication();

	private static void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Broadcast delivery is queued on the main looper, and idling the looper runs onReceive
		// before the next assertion.
		ShadowLooper.idleMainLooper();
	}

	private static void adapterState(int state) {
		// Carries only EXTRA_STATE, which is the one extra the receiver reads for this action.
		broadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, state));
	}

	@After
	public void after() {
		// open(true) records a purchase, which would otherwise carry over into the next test.
		AppData.forgetPurchases();
	}

	@Test
	public void discoveryListsFoundDevicesAndEnds() {
		ConnectionManagerActivity a = open(true);
		tap(a.findViewById(R.id.RadioBTH));
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// Starting with the adapter off sends the search through the enable prompt.
		shadowOf(adapter).setEnabled(false);
		Button search = a.findViewById(R.id.ScanButton);

		// Location access is asked for first; the user allows everything the system dialog asks.
		tap(search);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.bt_local_access_ask), shadowOf(ask).getMessage().toString());
		tap(ask.getButton(DialogInterface.BUTTON_POSITIVE));
		ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
		shadowOf(a).grantPermissions(asked.requestedPermissions);
		// A new int[] is all zeros, which is PackageManager.PERMISSION_GRANTED for every
		// permission requested.
		int[] granted = new int[asked.requestedPermissions.length];
		// Hands the result to the activity as the system would after its dialog.
		a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, granted);
		// Bluetooth is off: the enable prompt comes, and the scan starts once the adapter is on.
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(a).getNextStartedActivityForResult().intent.getAction());
		assertFalse(search.isEnabled());
		// setEnabled changes only the shadow; the activity learns of the change through the
		// STATE_ON broadcast below.
		shadowOf(adapter).setEnabled(true);
		adapterState(BluetoothAdapter.STATE_ON);
		// The receiver saw STATE_ON while bthScanStarted was set, so it called startDiscovery.
		assertTrue(adapter.isDiscovering());

		BluetoothDevice pc = adapter.getRemoteDevice("00:11:22:33:44:55");
		shadowOf(pc).setName("Desk PC");
		// Sent twice to show that the receiver skips a name it has already saved.
		for (int i = 0; i < 2; i++)
			broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pc));
		assertEquals(1, ((RadioGroup) a.findViewById(R.id.RadioServerList)).getChildCount());
		assertEquals("00:11:22:33:44:55", prefs("bthscan").getString("Desk PC", null));
		// Picking a device saves its shown name and its MAC address as the connection.
		tap(listed(a, "Desk PC"));
		assertEquals("Desk PC", prefs("connection").getString("DeviceName", null));
		assertEquals("00:11:22:33:44:55", prefs("connection").getString("DeviceAddr", null));

		// Cancelled first because the receiver ignores the finished broadcast while isDiscovering
		// is still true.
		adapter.cancelDiscovery();
		broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		assertTrue(search.isEnabled());
		// stopBluetoothScan puts back the button's idle label.
		assertEquals(a.getString(R.string.search_button), search.getText().toString());

		// A new search; Bluetooth turned off ends it.
		tap(search);
		assertTrue(adapter.isDiscovering() && !search.isEnabled());
		// A new search empties the list before any device is found.
		assertEquals(0, ((RadioGroup) a.findViewById(R.id.RadioServerList)).getChildCount());
		// TURNING_OFF alone stops the scan; STATE_OFF is not needed as well.
		adapterState(BluetoothAdapter.STATE_TURNING_OFF);
		assertTrue(search.isEnabled() && !adapter.isDiscovering());
	}
}
