/*
 * Shows the connection setup screen, where the user picks network (ETH) or Bluetooth (BTH) mode,
 * sees servers as radio buttons, and starts scans. Three preference files hold the state:
 * connection settings (type, selected DeviceName/DeviceAddr, ScanPort), manually added ETH servers
 * stored as name to "ip:port", and Bluetooth results that each new Bluetooth scan clears. ETH
 * scans run on a DeviceSearchThread that reports to scanListener, and onScanStopped restores the
 * UI afterwards. Bluetooth scans go through startBluetoothScan and stopBluetoothScan, with a
 * location-permission check on Android 6.0 and later. onCreate registers discoveryReceiver and
 * onDestroy unregisters it. Editing controls stay disabled unless PurchaseState has hasFullPack or
 * hasConnection.
 */
package com.caltelix.maxjoypad_platform;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import state.PurchaseState;
import base.DiscoveryReceiver;

import java.util.Map;

public class ConnectionManagerActivity extends Activity
{
	/**
	 * Both views are inflated once in onCreate and reused, while a new PopupWindow is built around
	 * them on every show.
	 */
	public View addServerView;
	public View scanPortView;
	/**
	 * Stays null until showPopupAddServer runs, and addServerRadio dismisses it after a successful
	 * add.
	 */
	public PopupWindow addServerPopup = null;
	public PopupWindow scanPortPopup = null;
	public SharedPreferences ethServersPrefs;
	public SharedPreferences connectionPrefs;
	public SharedPreferences bthScanPrefs;
	public Typeface typeface;
	public ConnectionManagerActivity activity;
	public BluetoothAdapter bluetoothAdapter = null;
	/**
	 * True from a successful startBluetoothScan until stopBluetoothScan. It blocks a second
	 * discovery and tells onDestroy to cancel discovery.
	 */
	public boolean bthScanStarted = false;
	public DeviceSearchThread scanThread;
	/**
	 * Set by startScan and cleared by onScanStopped, so only one DeviceSearchThread is started at
	 * a time.
	 */
	public boolean ethScanning = false;
	/**
	 * Passed to every DeviceSearchThread that startScan creates, so search results reach this
	 * activity.
	 */
	public final ConnectionStateHandler scanListener = new ConnectionStateHandler(this, 1);
	// Create a BroadcastReceiver for ACTION_FOUND
	public final DiscoveryReceiver discoveryReceiver = new DiscoveryReceiver(3, this);

	@Override
	public final void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, so it comes first.
		requestWindowFeature(Window.FEATURE_ACTION_BAR);
		
		activity = this;
		
		if (getActionBar() != null) getActionBar().hide();
		
		setContentView(R.layout.activity_connection_manager);
		
		RelativeLayout rootLayout = (RelativeLayout) findViewById(R.id.rootLayout);
		
		try
		{
			ActivityManager activityManager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
			
			// getMemoryClass reports the per-app heap limit in megabytes, so the image background
			// is used only on devices allowing more than 64 MB. Any failure is swallowed and the
			// layout keeps its default background.
			if (activityManager.getMemoryClass() > 64)
			{
				rootLayout.setBackground(getResources().getDrawable(R.drawable.skin3_background));
			}
		}
		catch (Exception e) {}

		
		Context context = getApplicationContext();
		// Kept as fields because the refresh, add, remove and scan methods all read and write
		// these same files.
		ethServersPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.ethservers", Context.MODE_PRIVATE);
		connectionPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.connection", Context.MODE_PRIVATE);
		bthScanPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.bthscan", Context.MODE_PRIVATE);
		
		// The receiver registered here must be matched by the unregisterReceiver call in
		// onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		filter.addAction(BluetoothDevice.ACTION_FOUND);
		filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		registerReceiver(discoveryReceiver, filter);
		
		// "fragment_add_wifi_server.xml" function as a popup window
		LayoutInflater layoutInflater = getLayoutInflater();
		// Inflated with no parent, so these views live outside the activity layout until a
		// PopupWindow shows them.
		addServerView = layoutInflater.inflate(R.layout.fragment_add_wifi_server, null);
		scanPortView = layoutInflater.inflate(R.layout.fragment_scan_port, null);
		
		// Set views typeface
		typeface = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");
		((Button) addServerView.findViewById(R.id.buttonOK)).setTypeface(typeface);
		((TextView) addServerView.findViewById(R.id.textViewName)).setTypeface(typeface);
		((TextView) addServerView.findViewById(R.id.textViewIP)).setTypeface(typeface);
		((TextView) addServerView.findViewById(R.id.textViewPort)).setTypeface(typeface);
		((EditText) addServerView.findViewById(R.id.editServerName)).setTypeface(typeface);
		((EditText) addServerView.findViewById(R.id.editServerIp)).setTypeface(typeface);
		((EditText) addServerView.findViewById(R.id.TextWifiPort)).setTypeface(typeface);
		((CheckBox) addServerView.findViewById(R.id.CheckDefaultPort)).setTypeface(typeface);
		((Button) scanPortView.findViewById(R.id.buttonOK)).setTypeface(typeface);
		((TextView) scanPortView.findViewById(R.id.textViewPort)).setTypeface(typeface);
		((CheckBox) scanPortView.findViewById(R.id.checkDefaultPort)).setTypeface(typeface);
		((EditText) scanPortView.findViewById(R.id.textScanPort)).setTypeface(typeface);
		((Button) findViewById(R.id.ScanButton)).setTypeface(typeface);
		
		Button scanPortButton = (Button) findViewById(R.id.ScanPortButton);
		scanPortButton.setTypeface(typeface);
		
		// The same purchase check repeats for each control, and onResume re-enables the controls
		// once a flag becomes true.
		if (!PurchaseState.hasFullPack && !PurchaseState.hasConnection)
		{
			scanPortButton.setEnabled(false);
		}
		
		Button addButton = (Button) findViewById(R.id.AddButton);
		addButton.setTypeface(typeface);
		
		if (!PurchaseState.hasFullPack && !PurchaseState.hasConnection)
		{
			addButton.setEnabled(false);
		}
		
		Button removeButton = (Button) findViewById(R.id.RemoveButton);
		removeButton.setTypeface(typeface);
		
		if (!PurchaseState.hasFullPack && !PurchaseState.hasConnection)
		{
			removeButton.setEnabled(false);
		}
		
		((TextView) findViewById(R.id.textViewConSetup)).setTypeface(typeface);
		((TextView) findViewById(R.id.textViewWifi)).setTypeface(typeface);
		((TextView) findViewById(R.id.textViewBth)).setTypeface(typeface);
		((TextView) findViewById(R.id.textViewMAXJoypad)).setTypeface(typeface);
		
		// On first run there is no stored type, so "ETH" is saved. The null value held in
		// connectionType still falls into the ETH branch below.
		String connectionType = connectionPrefs.getString("ConnectionType", null);
		
		if (connectionType == null)
		{
			SharedPreferences.Editor editor = connectionPrefs.edit();
			editor.putString("ConnectionType", "ETH");
			editor.commit();
		}
		
		RadioButton connTypeRadio;
		
		if (connectionType == null || connectionType.equals("ETH"))
		{
			connTypeRadio = (RadioButton) findViewById(R.id.RadioETH);
			((Button) findViewById(R.id.AddButton)).setVisibility(View.VISIBLE);
			((Button) findViewById(R.id.RemoveButton)).setVisibility(View.VISIBLE);
			refreshEthServerList();
		}
		
		else
		{
			// In BTH mode, Add, Remove and ScanPort are disabled, because Add and Remove edit only
			// the ETH server file.
			connTypeRadio = (RadioButton) findViewById(R.id.RadioBTH);
			((Button) findViewById(R.id.AddButton)).setEnabled(false);
			((Button) findViewById(R.id.RemoveButton)).setEnabled(false);
			((Button) findViewById(R.id.ScanPortButton)).setEnabled(false);
			refreshBthServerList();
		}
		
		// The radio is checked before the group listener is attached, so this first selection does
		// not reach ConnectionTypeListener.
		connTypeRadio.setChecked(true);
		((RadioGroup) findViewById(R.id.RadioGroupConnType)).setOnCheckedChangeListener(new ConnectionTypeListener(this, 1));
		
		if (!PurchaseState.hasFullPack && !PurchaseState.hasConnection)
		{
			RadioButton bluetoothRadio = (RadioButton) findViewById(R.id.RadioBTH);
			bluetoothRadio.setEnabled(false);
		}
		
		
		// Load ad
		AdView adView = (AdView) findViewById(R.id.adView);
		
		// With ads turned off, the AdView is removed and the main container is re-anchored below
		// the header so the space is not left empty. Otherwise a default ad request is loaded.
		if (PurchaseState.hasFullPack || PurchaseState.hasNoAds)
		{
			rootLayout.removeView(adView);
			LinearLayout adContainer = (LinearLayout) findViewById(R.id.linearMain);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
			layoutParams.addRule(RelativeLayout.BELOW, R.id.headerLinearLayout);
		}
		
		else
		{
			AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
			AdRequest adRequest = adRequestBuilder.build();
			adView.loadAd(adRequest);
		}
		
		// Show info dialog
		if (!PurchaseState.hasFullPack && !PurchaseState.hasConnection)
		{
			FragmentManager fm = getFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Shown only to users without either purchase. Any exception thrown by show is ignored
			// so onCreate still completes.
			InfoDialogFragment popup = new InfoDialogFragment(1);
			
			try
			{
				popup.show(ft, "dialog");
			}
			
			catch (Exception e) {}
		}
	}

	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		// Only request code 23 is handled. A grant goes straight back into startBluetoothScan,
		// while a denial or an empty result (an interrupted request) shows an explanation dialog.
		switch (requestCode)
		{
			case 23:
			{
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					startBluetoothScan();
				}
				
				else
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CheckBluetoothAlertDialogStyle);
					builder.setMessage(getText(R.string.bt_local_access_required));
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new PermissionRequestListener(this, 0));
					builder.create().show();
				}
				
				break;
			}
		}
	}

	/**
	 * Checks run in this order: name, then IP, then the port only when the default-port box is
	 * unchecked. The first failure shows a toast and stops. The server name is the preference key,
	 * so a name already present is rejected instead of being overwritten.
	 */
	public void addServerRadio(View v)
	{
		EditText ipEditText = (EditText) addServerView.findViewById(R.id.editServerIp);
		EditText nameEditText = (EditText) addServerView.findViewById(R.id.editServerName);
		CheckBox checkDefaultPort = (CheckBox) addServerView.findViewById(R.id.CheckDefaultPort);
		EditText portValue = (EditText) addServerView.findViewById(R.id.TextWifiPort);
		String ip = ipEditText.getText().toString();
		String name = nameEditText.getText().toString();
		
		if (name.equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.server_name_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (ip.equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.ip_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (!checkDefaultPort.isChecked())
		{
			if (portValue.getText().toString().equals(""))
			{
				Toast.makeText(getApplicationContext(), R.string.server_port_empty, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		String prev = ethServersPrefs.getString(name, null);
		
		if (prev != null)
		{
			Toast.makeText(getApplicationContext(), R.string.server_exist, Toast.LENGTH_SHORT).show();
			return;
		}
		
		SharedPreferences.Editor editor = ethServersPrefs.edit();
		
		String data;
		
		if (checkDefaultPort.isChecked())
		{
			data = ip + ":" + Integer.toString(52016);
		}
		
		else
		{
			// The custom port text is joined to the IP exactly as typed.
			data = ip + ":" + portValue.getText();
		}
		
		editor.putString(name, data);
		editor.commit();
		
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioServerList);
		RadioButton radioButton = new RadioButton(this, null);
		
		// The negative attribute matches the unchecked state, so the radio circle is white whether
		// it is checked or not.
		radioButton.setButtonTintList(new ColorStateList(new int[][]{new int[] {-android.R.attr.state_checked}, new int[] {android.R.attr.state_checked}}, new int[] {Color.WHITE, Color.WHITE}));
		
		radioButton.setTypeface(typeface);
		radioButton.setTextColor(getResources().getColor(R.color.checkbox_white));
		radioButton.setText(name);
		// The tag carries the stored "ip:port" string, which makes the button match the ones built
		// by refreshEthServerList.
		radioButton.setTag(data);
		
		radioGroup.addView(radioButton);
		addServerPopup.dismiss();
		// Scrolls so the newly appended server is visible.
		scrollToBottom();
	}

	/**
	 * A null or unknown connection type does nothing. In ETH mode a repeated tap is ignored while
	 * ethScanning is true.
	 */
	public void startScan(View v)
	{
		String connectionType = connectionPrefs.getString("ConnectionType", null);
		
		if (connectionType != null && connectionType.equals("ETH"))
		{
			if (!ethScanning)
			{
				// A fresh thread is created for every scan, because a Thread cannot be restarted.
				scanThread = new DeviceSearchThread(scanListener, this.getApplicationContext(), false);
				scanThread.start();
				Button scanButton = ((Button) findViewById(R.id.ScanButton));
				scanButton.setText(R.string.searching_button);
				// The scan and editing buttons stay disabled until onScanStopped runs.
				scanButton.setEnabled(false);
				((Button) findViewById(R.id.AddButton)).setEnabled(false);
				((Button) findViewById(R.id.RemoveButton)).setEnabled(false);
				((Button) findViewById(R.id.ScanPortButton)).setEnabled(false);
				ethScanning = true;
			}
		}
		
		else if (connectionType != null && connectionType.equals("BTH"))
		{
			startBluetoothScan();
		}
	}

	/**
	 * Rebuilds the whole list from the ETH server file, checking the button whose name equals the
	 * saved DeviceName. Buttons follow the order of the map returned by getAll, which does not
	 * promise any order.
	 */
	public final void refreshEthServerList()
	{
		// Get references
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioServerList);
		Map<String, ?> prefsmap = ethServersPrefs.getAll();
		String oldName = connectionPrefs.getString("DeviceName", null);
		
		// Regenerate all servers from preferences
		radioGroup.removeAllViews();
		
		for (Map.Entry<String, ?> entry : prefsmap.entrySet())
		{
			RadioButton radioButton = new RadioButton(this, null);
			
			radioButton.setButtonTintList(new ColorStateList(new int[][]{new int[] {-android.R.attr.state_checked}, new int[] {android.R.attr.state_checked}}, new int[] {Color.WHITE, Color.WHITE}));
			radioButton.setTypeface(typeface);
			// The "ip:port" value goes in the tag and the server name in the text. removeServer
			// depends on that text being the preference key.
			radioButton.setTag(entry.getValue().toString());
			radioButton.setTextColor(getResources().getColor(R.color.checkbox_white));
			radioButton.setText(entry.getKey());
			radioGroup.addView(radioButton);
			
			if (oldName != null && oldName.equals(entry.getKey()))
			{
				radioButton.setChecked(true);
			}
			
			Log.v("Settings", entry.getKey());
		}

		// Register listener
		radioGroup.setOnCheckedChangeListener(new ConnectionTypeListener(this, 0));
	}

	/**
	 * Same rebuild as refreshEthServerList, but it reads the Bluetooth results file and attaches a
	 * different ConnectionTypeListener mode.
	 */
	public final void refreshBthServerList()
	{
		// Get references
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioServerList);
		Map<String, ?> prefsmap = bthScanPrefs.getAll();
		String oldName = connectionPrefs.getString("DeviceName", null);
		
		// Regenerate all servers from preferences
		radioGroup.removeAllViews();
		
		for (Map.Entry<String, ?> entry : prefsmap.entrySet())
		{
			RadioButton radioButton = new RadioButton(this, null);
			
			radioButton.setButtonTintList(new ColorStateList(new int[][]{new int[] {-android.R.attr.state_checked}, new int[] {android.R.attr.state_checked}}, new int[] {Color.WHITE, Color.WHITE}));
			
			radioButton.setTypeface(typeface);
			radioButton.setText(entry.getKey());
			radioButton.setTag(entry.getValue().toString());
			radioButton.setTextColor(getResources().getColor(R.color.checkbox_white));
			radioGroup.addView(radioButton);
			
			if (oldName != null && oldName.equals(entry.getKey()))
			{
				radioButton.setChecked(true);
			}
		}

		// Register listener
		radioGroup.setOnCheckedChangeListener(new ConnectionTypeListener(this, 2));
	}

	/**
	 * Does nothing while a scan is already running. Without coarse location permission on Android
	 * 6.0 and later, it only shows the explanation dialog, and its OK listener continues from
	 * there.
	 */
	public final void startBluetoothScan()
	{
		if (!bthScanStarted)
		{
			// Check location permissions on Android 6.0+
			boolean canScan = true;
			
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				if (checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)
				{
					AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CheckBluetoothAlertDialogStyle);
					builder.setMessage(getText(R.string.bt_local_access_ask));
					builder.setCancelable(true);
					builder.setPositiveButton("OK", new PermissionRequestListener(this, 1));
					builder.create().show();
					canScan = false;
				}
			}
			
			if (canScan)
			{
				try
				{
					// getDefaultAdapter returns null on devices without Bluetooth, so the
					// exception path below also covers that case with a toast and leaves
					// bthScanStarted false.
					bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
					
					if (!bluetoothAdapter.isEnabled())
					{
						Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
						// A disabled adapter triggers the system enable request instead of
						// discovery. bthScanStarted is still set true below.
						startActivityForResult(enableBtIntent, 1);
					}
					
					else
					{
						if (bluetoothAdapter.isDiscovering())
						{
							// A discovery that is already running is cancelled first, so
							// startDiscovery begins a new one.
							bluetoothAdapter.cancelDiscovery();
						}
						
						bluetoothAdapter.startDiscovery();
					}
					
					bthScanStarted = true;
				}
				
				catch (Exception e)
				{
					Toast.makeText(this.getApplicationContext(), R.string.bluetooth_adapter_disabled, Toast.LENGTH_SHORT).show();
					return;
				}
				
				((RadioGroup) findViewById(R.id.RadioServerList)).removeAllViews();
				SharedPreferences.Editor editor = bthScanPrefs.edit();
				editor.clear();
				editor.commit();
				Button scanButton = ((Button) findViewById(R.id.ScanButton));
				scanButton.setText(R.string.searching_button);
				scanButton.setEnabled(false);
			}
		}
	}

	/**
	 * Safe to call at any time because of the flag check: it cancels discovery and returns the
	 * scan button to its idle label.
	 */
	public final void stopBluetoothScan()
	{
		if (bthScanStarted)
		{
			bluetoothAdapter.cancelDiscovery();
			Button scanButton = ((Button) findViewById(R.id.ScanButton));
			scanButton.setText(R.string.search_button);
			scanButton.setEnabled(true);
			bthScanStarted = false;
		}
	}

	@Override
	public final void onDestroy()
	{
		// Only one of the two scans is cleaned up: Bluetooth discovery if it was started,
		// otherwise the ETH search thread.
		if (bthScanStarted)
		{
			bluetoothAdapter.cancelDiscovery();
		}
		else if (ethScanning)
		{
			scanThread.interrupt();
			scanThread = null;
		}
		
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(discoveryReceiver);
		
		super.onDestroy();
	}

	@Override
	public final void onResume()
	{
		super.onResume();
		RadioButton bluetoothRadio = (RadioButton) findViewById(R.id.RadioBTH);
		
		// Controls are re-enabled only outside BTH mode, because in BTH mode onCreate keeps them
		// disabled.
		if (!bluetoothRadio.isChecked())
		{
			if (PurchaseState.hasFullPack || PurchaseState.hasConnection)
			{
				bluetoothRadio.setEnabled(true);
				((Button) findViewById(R.id.ScanPortButton)).setEnabled(true);
				((Button) findViewById(R.id.AddButton)).setEnabled(true);
				((Button) findViewById(R.id.RemoveButton)).setEnabled(true);
			}
		}
		
		// Repeats onCreate's ad removal so a purchase made after the screen was created takes
		// effect. Any exception is swallowed.
		if (PurchaseState.hasFullPack || PurchaseState.hasNoAds)
		{
			try
			{
				RelativeLayout layout = (RelativeLayout) findViewById(R.id.rootLayout);
				AdView adView = (AdView) layout.findViewById(R.id.adView);
				layout.removeView(adView);
				LinearLayout adContainer = (LinearLayout) findViewById(R.id.linearMain);
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
				layoutParams.addRule(RelativeLayout.BELOW, R.id.headerLinearLayout);
			}
			catch (Exception e) {}
		}
	}

	public void removeServer(View view)
	{
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioServerList);
		int radioButtonID = radioGroup.getCheckedRadioButtonId();
		
		// -1 means no radio button in the group is checked.
		if (radioButtonID == -1)
		{
			return;
		}
		
		RadioButton radioButton = (RadioButton) findViewById(radioButtonID);
		
		if (radioButton == null)
		{
			return;
		}
		
		// The button text is the server name, which is the key in the ETH server file.
		String name = radioButton.getText().toString();
		SharedPreferences.Editor editor = ethServersPrefs.edit();
		editor.remove(name);
		editor.commit();
		
		String selected = connectionPrefs.getString("DeviceName", null);
		
		// If the removed server was the saved selection, DeviceName and DeviceAddr are cleared
		// too. Writing null with putString removes those keys.
		if (name.equals(selected))
		{
			editor = connectionPrefs.edit();
			editor.putString("DeviceName", null);
			editor.putString("DeviceAddr", null);
			editor.commit();
		}
		
		radioGroup.removeView(radioButton);
	}

	/**
	 * Returns the scan button to idle and re-enables the editing buttons only for purchasers. It
	 * then clears ethScanning and the thread reference so startScan can begin a new search.
	 */
	public final void onScanStopped()
	{
		Button scanButton = ((Button) findViewById(R.id.ScanButton));
		scanButton.setText(R.string.search_button);
		scanButton.setEnabled(true);
		
		if (PurchaseState.hasFullPack || PurchaseState.hasConnection)
		{
			((Button) findViewById(R.id.AddButton)).setEnabled(true);
			((Button) findViewById(R.id.RemoveButton)).setEnabled(true);
			((Button) findViewById(R.id.ScanPortButton)).setEnabled(true);
		}
		
		ethScanning = false;
		scanThread = null;
	}

	/**
	 * When the default box is checked, ScanPort is stored as null, which removes the key.
	 * showScanPort then treats the port as the default.
	 */
	public void setScanPort(View view)
	{
		CheckBox checkDefaultPort = (CheckBox) scanPortView.findViewById(R.id.checkDefaultPort);
		TextView scanPort = (TextView) scanPortView.findViewById(R.id.textScanPort);
		
		if (!checkDefaultPort.isChecked())
		{
			if (scanPort.getText().toString().equals(""))
			{
				Toast.makeText(getApplicationContext(), R.string.scan_port_empty, Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		SharedPreferences.Editor editor = connectionPrefs.edit();
		// A custom port is stored as typed text.
		editor.putString("ScanPort", (checkDefaultPort.isChecked()) ? null : scanPort.getText().toString());
		editor.commit();
		scanPortPopup.dismiss();
	}

	/**
	 * Opens the add-server popup, always reset to the default port 52016. The port field is
	 * disabled and shows that value as a hint, and HintToggleListener handles changes to the
	 * checkbox.
	 */
	public void showPopupAddServer(View v)
	{
		addServerPopup = new PopupWindow(addServerView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		CheckBox checkDefaultPort = (CheckBox) addServerView.findViewById(R.id.CheckDefaultPort);
		TextView portText = (TextView) addServerView.findViewById(R.id.TextWifiPort);
		connectionPrefs.getString("ScanPort", null);
		int port = 52016;
		
		checkDefaultPort.setChecked(true);
		portText.setHint(Integer.toString(port));
		portText.setEnabled(false);
		checkDefaultPort.setOnCheckedChangeListener(new HintToggleListener(portText, 0));
		
		// The popup must be focusable so its EditText fields can receive keyboard input.
		addServerPopup.setFocusable(true);
		addServerPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		addServerPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * Opens the scan-port popup with the saved state. A missing ScanPort shows the default 52015
	 * as a disabled hint, and a saved value is shown as editable text.
	 */
	public void showScanPort(View v)
	{
		scanPortPopup = new PopupWindow(scanPortView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		CheckBox checkDefaultPort = (CheckBox) scanPortView.findViewById(R.id.checkDefaultPort);
		TextView scanPort = (TextView) scanPortView.findViewById(R.id.textScanPort);
		String port = connectionPrefs.getString("ScanPort", null);
		
		if (port == null)
		{
			checkDefaultPort.setChecked(true);
			scanPort.setHint(Integer.toString(52015));
			scanPort.setEnabled(false);
		}
		
		else
		{
			checkDefaultPort.setChecked(false);
			scanPort.setText(port);
			scanPort.setEnabled(true);
		}
		
		checkDefaultPort.setOnCheckedChangeListener(new HintToggleListener(scanPort, 1));
		
		scanPortPopup.setFocusable(true);
		scanPortPopup.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		scanPortPopup.showAtLocation(this.getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

	/**
	 * The BackgroundTask runs on the ScrollView after 100 ms instead of at once. This gives layout
	 * a pass after addServerRadio appends a button.
	 */
	public final void scrollToBottom()
	{
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollView);
		scrollview.postDelayed(new BackgroundTask(this, 1, scrollview), 100L);
	}
}
