/*
 * Runs real network probes against a PcServerProcess on the subnet that wifiAddress gives the
 * Wi-Fi network. Because the probes finish on their own schedule and their results arrive through
 * the main looper, the tests wait on wall-clock time while idling the looper. Each server process
 * lives in try-with-resources, so it is closed even when an assertion fails.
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

import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.wifi.WifiManager;
import android.widget.Button;
import android.widget.RadioGroup;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Wi-Fi search: the manager's Search probes the subnet Wi-Fi reports and lists the servers that answer. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSearchTest {

	/** Gives the Wi-Fi network this address, as the phone's connectivity service would. */
	static void wifiAddress(String cidr) {
		ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
		// Changes every network Robolectric reports as Wi-Fi. If there is none, nothing is set.
		for (Network network : cm.getAllNetworks()) {
			if (cm.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI) {
				LinkProperties link = new LinkProperties();
				link.setInterfaceName("pcs0");
				link.addLinkAddress(new LinkAddress(cidr));
				shadowOf(cm).setLinkProperties(network, link);
			}
		}
	}

	/** Taps Search and idles the main looper until the button is back, then returns the last toast. */
	private static String search(ConnectionManagerActivity a) throws Exception {
		Button search = a.findViewById(R.id.ScanButton);
		ShadowToast.reset();
		search.performClick();
		// The label changes as soon as Search is tapped, before any probe answers.
		assertEquals(a.getString(R.string.searching_button), search.getText().toString());
		// Gives up after 20 s. If the search has not finished by then, the assertions after the
		// loop fail.
		long end = System.currentTimeMillis() + 20000;
		while (!search.isEnabled() && System.currentTimeMillis() < end) {
			// Sleeps so the probes can make progress between idles.
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertEquals(a.getString(R.string.search_button), search.getText().toString());
		assertTrue(search.isEnabled());
		return ShadowToast.getTextOfLatestToast();
	}

	@After
	public void after() {
		AppData.forgetPurchases();
	}

	@Test
	public void searchFindsTheServerOnceAndPickingItSavesItsAddress() throws Exception {
		wifiAddress("10.211.0.1/24");
		try (PcServerProcess server = new PcServerProcess()) {
			// A new user: no purchase; the upsell is closed with its OK button.
			ConnectionManagerActivity a = open(false);
			tap(((InfoDialogFragment) a.getFragmentManager().findFragmentByTag("dialog")).getView().findViewById(R.id.btOK));
			search(a);
			assertEquals("10.211.0.2:52016", listed(a, "PC").getTag());
			search(a);
			// A second search finds the same server but keeps a single row.
			assertEquals(1, ((RadioGroup) a.findViewById(R.id.RadioServerList)).getChildCount());
			tap(listed(a, "PC"));
			assertEquals("PC", prefs("connection").getString("DeviceName", null));
			assertEquals("10.211.0.2:52016", prefs("connection").getString("DeviceAddr", null));
		}
	}

	@Test
	public void searchWithoutServerOrWifiSaysSo() throws Exception {
		ConnectionManagerActivity a = open(false);
		WifiManager wifi = RuntimeEnvironment.getApplication().getSystemService(WifiManager.class);
		wifi.setWifiEnabled(false);
		assertEquals(a.getString(R.string.check_wifi), search(a));
		wifi.setWifiEnabled(true);
		// No server runs in this test, so the small /30 subnet is probed and the search ends
		// empty.
		wifiAddress("10.211.0.5/30");
		// a scan port typed past an int's range searches on the default port
		prefs("connection").edit().putString("ScanPort", "99999999999").commit();
		assertEquals(a.getString(R.string.server_not_found), search(a));
		assertEquals(0, ((RadioGroup) a.findViewById(R.id.RadioServerList)).getChildCount());
		// Non-owners keep Add disabled even after a search.
		assertFalse(a.findViewById(R.id.AddButton).isEnabled());
	}

	@Test
	public void switchingToBluetoothDropsTheRunningSearch() throws Exception {
		wifiAddress("10.211.0.5/30");
		ConnectionManagerActivity a = open(true);
		// Search starts probing, and the switch to Bluetooth comes while the probes are still
		// pending.
		tap(a.findViewById(R.id.ScanButton));
		tap(a.findViewById(R.id.RadioBTH));
		ShadowToast.reset();
		// Waits 10.5 s, long enough for the probes started before the switch to time out.
		for (long end = System.currentTimeMillis() + 10500; System.currentTimeMillis() < end; Thread.sleep(50))
			ShadowLooper.idleMainLooper();
		// The probes timed out after the switch: their end neither speaks nor unlocks the Wi-Fi buttons.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.AddButton).isEnabled());
	}
}
