/*
 * Exercises the connection manager through its views and the preference files it writes.
 * ethservers maps a server name to ip:port. connection holds the chosen type, the device and the
 * scan port. bthscan holds the Bluetooth finds. The static helpers open, tap and listed are shared
 * with the Bluetooth and search tests. Each test opens a fresh activity, and forgetPurchases runs
 * after each one so a purchase does not reach the next test.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.AppData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Connection setup: the manager's radios, popups and list, and the connection pack gate. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

	/**
	 * With owner true, the connection pack is owned before the activity is built, so the activity
	 * starts unlocked. setup runs the lifecycle through resume.
	 */
	static ConnectionManagerActivity open(boolean owner) {
		if (owner)
			AppData.own("connectionmanagement");
		ConnectionManagerActivity a = Robolectric.buildActivity(ConnectionManagerActivity.class).setup().get();
		// Runs work the activity posted while starting, so the dialog fragment the tests look up
		// is already committed.
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Taps a view and idles the main looper. */
	static void tap(View v) {
		v.performClick();
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Finds a row by its shown text and returns null if there is none, which tests use to check
	 * removal. Every child is cast to RadioButton.
	 */
	static RadioButton listed(ConnectionManagerActivity a, String name) {
		RadioGroup list = a.findViewById(R.id.RadioServerList);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((RadioButton) list.getChildAt(i)).getText().toString().equals(name))
				return (RadioButton) list.getChildAt(i);
		return null;
	}

	@After
	public void after() {
		AppData.forgetPurchases();
	}

	/** Fills the open Add server popup (a null port: default-port box checked), taps OK, returns the toast. */
	private static String ok(ConnectionManagerActivity a, String name, String ip, String port) {
		// The activity keeps one popup view, so values typed in one call stay for the next unless
		// they are overwritten.
		View popup = a.addServerView;
		((TextView) popup.findViewById(R.id.editServerName)).setText(name);
		((TextView) popup.findViewById(R.id.editServerIp)).setText(ip);
		((CheckBox) popup.findViewById(R.id.CheckDefaultPort)).setChecked(port == null);
		if (port != null)
			((TextView) popup.findViewById(R.id.TextWifiPort)).setText(port);
		// Reset so that an OK that shows no toast returns null instead of an older toast.
		ShadowToast.reset();
		tap(popup.findViewById(R.id.buttonOK));
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void addPickAndRemoveServers() {
		ConnectionManagerActivity a = open(true);
		View popup = a.addServerView;
		TextView port = popup.findViewById(R.id.TextWifiPort);
		tap(a.findViewById(R.id.AddButton));
		// While the default-port box is checked, 52016 shows only as a hint.
		assertEquals("52016", port.getHint().toString());
		// Validation goes name, then IP, then port, and the first empty field is the one reported.
		// A valid entry closes the popup with no toast.
		assertEquals(a.getString(R.string.server_name_empty), ok(a, "", "", null));
		assertEquals(a.getString(R.string.ip_empty), ok(a, "Desk", "", null));
		assertEquals(a.getString(R.string.server_port_empty), ok(a, "Desk", "10.211.0.2", ""));
		assertNull(ok(a, "Desk", "10.211.0.2", "52100"));
		assertFalse(a.addServerPopup.isShowing());
		// Stored as ip:port under the server name, and the row carries the same string as its tag.
		assertEquals("10.211.0.2:52100", prefs("ethservers").getString("Desk", null));
		assertEquals("10.211.0.2:52100", listed(a, "Desk").getTag());
		// The popup opens again with the default port: box checked, field disabled, hint 52016.
		tap(a.findViewById(R.id.AddButton));
		assertTrue(((CheckBox) popup.findViewById(R.id.CheckDefaultPort)).isChecked());
		assertFalse(port.isEnabled());
		assertEquals("52016", port.getHint().toString());
		// Names must be unique: Desk is refused again even with a different IP.
		assertEquals(a.getString(R.string.server_exist), ok(a, "Desk", "10.211.0.3", null));
		assertNull(ok(a, "Lab", "10.211.0.3", null));
		// A checked default-port box stores the default port 52016.
		assertEquals("10.211.0.3:52016", prefs("ethservers").getString("Lab", null));

		// Picking a row saves it as the connection.
		tap(listed(a, "Lab"));
		assertEquals("Lab", prefs("connection").getString("DeviceName", null));
		assertEquals("10.211.0.3:52016", prefs("connection").getString("DeviceAddr", null));
		// Remove acts on the picked row and also clears the saved DeviceAddr.
		tap(a.findViewById(R.id.RemoveButton));
		assertNull(listed(a, "Lab"));
		assertNull(prefs("ethservers").getString("Lab", null));
		assertNull(prefs("connection").getString("DeviceAddr", null));
		// Desk stays first in the list after Lab is removed.
		assertEquals("Desk", ((RadioButton) ((RadioGroup) a.findViewById(R.id.RadioServerList)).getChildAt(0)).getText());
	}

	@Test
	public void scanPortPopupSavesDefaultOrNumber() {
		ConnectionManagerActivity a = open(true);
		View popup = a.scanPortView;
		CheckBox byDefault = popup.findViewById(R.id.checkDefaultPort);
		TextView port = popup.findViewById(R.id.textScanPort);
		tap(a.findViewById(R.id.ScanPortButton));
		assertTrue(byDefault.isChecked());
		// 52015 is the scan-port default and shows as a hint while the box is checked.
		assertEquals("52015", port.getHint().toString());
		tap(byDefault);
		tap(popup.findViewById(R.id.buttonOK));
		// Unchecking the box and leaving the field empty makes OK show a toast instead of saving.
		assertEquals(a.getString(R.string.scan_port_empty), ShadowToast.getTextOfLatestToast());
		port.setText("52115");
		tap(popup.findViewById(R.id.buttonOK));
		// A typed port is stored as a string.
		assertEquals("52115", prefs("connection").getString("ScanPort", null));
		tap(a.findViewById(R.id.ScanPortButton));
		// Reopening the popup reflects the stored port: the box is unchecked and the number is
		// filled in.
		assertFalse(byDefault.isChecked());
		assertEquals("52115", port.getText().toString());
		tap(byDefault);
		tap(popup.findViewById(R.id.buttonOK));
		// Going back to the default removes the key instead of storing 52015.
		assertFalse(prefs("connection").contains("ScanPort"));
	}

	@Test
	public void switchingTypeClearsTheChoiceAndBluetoothShowsItsInfo() {
		ConnectionManagerActivity a = open(true);
		tap(a.findViewById(R.id.AddButton));
		ok(a, "Lab", "10.211.0.3", null);
		tap(listed(a, "Lab"));
		tap(a.findViewById(R.id.RadioBTH));
		assertEquals("BTH", prefs("connection").getString("ConnectionType", null));
		// Switching type drops the choice made under the other type.
		assertNull(prefs("connection").getString("DeviceName", null));
		assertNull(prefs("connection").getString("DeviceAddr", null));
		assertNull(listed(a, "Lab"));
		assertFalse(a.findViewById(R.id.AddButton).isEnabled());
		DialogFragment info = (DialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
		// Type 0 is the dialog shown on switching to Bluetooth; the upsell for non-owners is type
		// 1.
		assertEquals(0, ((InfoDialogFragment) info).type);
		tap(info.getView().findViewById(R.id.btOK));
		assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
		tap(a.findViewById(R.id.RadioETH));
		assertEquals("ETH", prefs("connection").getString("ConnectionType", null));
		// Back on Wi-Fi, the saved servers return and Add is enabled again.
		assertTrue(listed(a, "Lab") != null && a.findViewById(R.id.AddButton).isEnabled());
	}

	@Test
	public void removeAfterPickingTheSameNameOverBluetooth() {
		// A Bluetooth find with the same name as the Wi-Fi server, saved before the activity
		// opens.
		prefs("bthscan").edit().putString("Lab", "00:11:22:33:44:55").commit();
		ConnectionManagerActivity a = open(true);
		tap(a.findViewById(R.id.AddButton));
		ok(a, "Lab", "10.211.0.3", null);
		tap(a.findViewById(R.id.RadioBTH));
		tap(listed(a, "Lab"));
		tap(a.findViewById(R.id.RadioETH));
		// Picking Lab over Bluetooth leaves the Wi-Fi row of the same name checked after switching
		// back, so Remove deletes the Wi-Fi entry.
		assertTrue(listed(a, "Lab").isChecked());
		tap(a.findViewById(R.id.RemoveButton));
		assertNull(listed(a, "Lab"));
		assertNull(prefs("ethservers").getString("Lab", null));
	}

	@Test
	public void onlyConnectionPackOwnersGetServersAndBluetooth() {
		ConnectionManagerActivity a = open(false);
		// Without the pack, both server buttons, the scan-port button and the Bluetooth radio
		// start disabled.
		for (int id : new int[] {R.id.AddButton, R.id.RemoveButton, R.id.ScanPortButton, R.id.RadioBTH})
			assertFalse(a.findViewById(id).isEnabled());
		InfoDialogFragment upsell = (InfoDialogFragment) a.getFragmentManager().findFragmentByTag("dialog");
		assertEquals(1, upsell.type);
		tap(upsell.getView().findViewById(R.id.btGetConnection));
		// The upsell's button opens the store screen.
		assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		// A second activity in the same test, now with the pack owned.
		a = open(true);
		for (int id : new int[] {R.id.AddButton, R.id.RemoveButton, R.id.ScanPortButton, R.id.RadioBTH})
			assertTrue(a.findViewById(id).isEnabled());
		// Owners get no dialog at start.
		assertNull(a.getFragmentManager().findFragmentByTag("dialog"));
	}
}
