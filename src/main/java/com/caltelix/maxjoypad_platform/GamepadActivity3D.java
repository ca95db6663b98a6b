/*
 * Runs a gamepad screen whose tilt and connection state drive fixed-size report buffers sent to a
 * remote device. onCreate picks and loads a profile from shared preferences, resetting or creating
 * the default Keyboard and Gamepad profiles as needed. It then fills the button maps, stamps
 * report ids and posts layout and ad tasks to the root layout. Connect either closes the current
 * connection or opens one from stored settings, falling back to a device search. onSensorChanged
 * turns accelerometer tilt into axis, key or wheel values in the static report arrays, which keep
 * earlier values between writes because every write sends the whole array.
 */
package com.caltelix.maxjoypad_platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;

import android.app.Activity;
import state.PurchaseState;
import skin.SkinCache;

@SuppressWarnings("unused")
public class GamepadActivity3D extends Activity implements SensorEventListener {
	/**
	 * Static and refilled on every onCreate, so all instances share one map from button name to
	 * index 0..9.
	 */
	public static final HashMap buttonIndexMap = new HashMap();
	public static final HashMap buttonStateMap = new HashMap();
	/**
	 * Eight-byte report whose byte 0 holds the report id set in onCreate; tilt writes the axis
	 * into bytes 3 and 4.
	 */
	public final static byte[] gamepadReport = new byte[]{0, 0, 0,
			0, 0, 0, 0, 0};
	/**
	 * Byte 0 starts as report id 2 but tilt overwrites it with the wheel mode; bytes 2, 5 and 6
	 * carry the wheel value, range and sensitivity.
	 */
	public final static byte[] mouseReport = new byte[]{0, 0, 0,
			0, 0, 0, 0, 0};
	/**
	 * Byte 0 is the report id, and bytes 2 to 7 are six key slots where 0 marks an empty slot.
	 */
	public final static byte[] keyboardReport = new byte[]{0, 0, 0,
			0, 0, 0, 0, 0};
	public GamepadProfile currentProfile;
	public GamepadProfileConfig currentConfig;
	public ButtonConfig currentButtonConfig;
	/**
	 * onSensorChanged reads its mode, range and sensitivity, so it must be set before
	 * accelerometer events arrive while connected.
	 */
	public ButtonConfig stickButtonConfig;
	public JoystickView primaryStick;
	public JoystickView secondaryStick;
	/**
	 * Null while disconnected; onSensorChanged ignores every event until it is set.
	 */
	public DeviceConnection connection = null;
	public boolean searchRetried = false;
	public FrameLayout rootLayout;
	public Drawable skinA;
	public Drawable skinAPressed;
	public Drawable skinB;
	public Drawable skinBPressed;
	public Drawable skinX;
	public Drawable skinXPressed;
	public Drawable skinY;
	public Drawable skinYPressed;
	public float displayDensity;
	public JoystickListener primaryStickListener;
	public JoystickListener secondaryStickListener;
	public String selectedProfile;
	public String connectionType = "";
	/**
	 * Set when a device search starts, so startConnection never launches a second search while
	 * this stays true.
	 */
	public boolean searching = false;
	public View hatButton;
	public View connectButton;
	public View stickView;
	public View hatView;
	public View actionView;
	public Vibrator vibrator;
	public float hatWidth;
	/**
	 * Holds the two key codes currently placed in keyboardReport. 0 means no key is held.
	 */
	public final byte[] lastHatState = new byte[]{0, 0};
	/**
	 * Last accepted clamped tilt, compared with each new reading so small changes send nothing.
	 */
	public double lastSensorValue = 0d;

	/**
	 * Both handlers share this activity; the second argument tells connection events (0) apart
	 * from search results (1).
	 */
	public final ConnectionHandler connectionListener = new ConnectionHandler(this, 0);
	public final ConnectionHandler searchListener = new ConnectionHandler(this, 1);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gamepad3d_buttons_split3);

		rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

		// The background is decoded only when the memory class exceeds 64 MB and is cached in
		// SkinCache for later activities; any failure leaves the layout's default background.
		try {
			ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			if (activityManager.getMemoryClass() > 64) {
				if (SkinCache.background == null)
					SkinCache.background = this.getResources().getDrawable(R.drawable.skin3_background);
				rootLayout.setBackground(SkinCache.background);
			}
		} catch (Exception e) {
		}

		DisplayMetrics metrics = getResources().getDisplayMetrics();
		displayDensity = metrics.density;

		buttonIndexMap.put("Y", 0);
		buttonIndexMap.put("A", 1);
		buttonIndexMap.put("B", 2);
		buttonIndexMap.put("X", 3);
		buttonIndexMap.put("L1", 4);
		buttonIndexMap.put("R1", 5);
		buttonIndexMap.put("L2", 6);
		buttonIndexMap.put("R2", 7);
		buttonIndexMap.put("MENU", 8);
		buttonIndexMap.put("BACK", 9);


		buttonStateMap.put("Y", 0);
		buttonStateMap.put("A", 0);
		buttonStateMap.put("B", 0);
		buttonStateMap.put("X", 0);
		buttonStateMap.put("L1", 0);
		buttonStateMap.put("R1", 0);
		buttonStateMap.put("L2", 0);
		buttonStateMap.put("R2", 0);
		buttonStateMap.put("W", 0);
		buttonStateMap.put("S", 0);
		buttonStateMap.put("a", 0);
		buttonStateMap.put("S", 0);
		buttonStateMap.put("D", 0);
		buttonStateMap.put("MENU", 0);
		buttonStateMap.put("BACK", 0);

		primaryStick = (JoystickView) this.findViewById(R.id.btPrimaryStick);
		secondaryStick = (JoystickView) this.findViewById(R.id.btSecondaryStick);
		connectButton = findViewById(R.id.btConnect);
		hatButton = findViewById(R.id.btHat);

		// The stored profile name may be null on first launch; both branches below resolve it.
		SharedPreferences configPrefs = getApplicationContext().getSharedPreferences(
				"com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
		selectedProfile = configPrefs.getString("Profile", null);

		SharedPreferences profilesPrefs = getApplicationContext().getSharedPreferences(GamepadProfile.PROFILES,
				Context.MODE_PRIVATE);

		// With a purchase, the stored profile is used only if its JSON exists; otherwise Keyboard
		// is loaded or created, and Gamepad is created if missing.
		if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile) {
			String profile = profilesPrefs.getString(selectedProfile, null);
			if (selectedProfile != null && profile != null) {
				currentProfile = new GamepadProfile(selectedProfile, this.getApplicationContext());
				currentProfile.loadProfile();
				currentConfig = currentProfile.getProfileCurrentConfig();
			} else {
				selectedProfile = "Keyboard";
				String keyboardprofile = profilesPrefs.getString(selectedProfile, null);
				currentProfile = new GamepadProfile(selectedProfile, this.getApplicationContext());
				if (keyboardprofile == null) {
					currentProfile.createProfileConfig(selectedProfile);
					currentProfile.persist();
				} else
					currentProfile.loadProfile();
				currentConfig = currentProfile.getProfileCurrentConfig();
				if (profilesPrefs.getString("Gamepad", null) == null) {
					GamepadProfile gamepadProfile = new GamepadProfile("Gamepad", this.getApplicationContext());
					gamepadProfile.createProfileConfig("Gamepad");
					gamepadProfile.persist();
				}
			}

		} else {
			// without a purchase or trial only the default profiles are available
			SharedPreferences.Editor editor = profilesPrefs.edit();
			// Clearing removes every stored profile, so each launch without a purchase rewrites
			// the two defaults with fresh configs.
			editor.clear();
			editor.commit();

			GamepadProfile keyboardProfile = new GamepadProfile("Keyboard", this.getApplicationContext());
			keyboardProfile.createProfileConfig("Keyboard");
			keyboardProfile.persist();

			GamepadProfile gamepadProfile = new GamepadProfile("Gamepad", this.getApplicationContext());
			gamepadProfile.createProfileConfig("Gamepad");
			gamepadProfile.persist();

			// Any selection other than Gamepad, null included, becomes Keyboard, and the result is
			// written back to the config file.
			if (selectedProfile == null || !selectedProfile.equals("Gamepad")) {
				selectedProfile = "Keyboard";
				currentProfile = keyboardProfile;
			} else {
				currentProfile = gamepadProfile;
			}
			SharedPreferences.Editor configEditor = configPrefs.edit();
			configEditor.putString("Profile", selectedProfile);
			configEditor.commit();

			currentConfig = currentProfile.getProfileCurrentConfig();
		}

		// Posted tasks run after onCreate returns, when the inflated views are attached; task kind
		// 0 is posted only when the config has buttons.
		if (currentConfig != null)
			rootLayout.post(new GamepadLayoutTask(this, 1));

		if (currentConfig.mButtonsMap != null && !currentConfig.mButtonsMap.isEmpty())
			rootLayout.post(new GamepadLayoutTask(this, 0));

		// Report ids must be set before any report is written. mouseReport[0] is later replaced by
		// the wheel mode.
		gamepadReport[0] = 1;
		mouseReport[0] = 2;
		keyboardReport[0] = 5;

		// The ad setup runs as its own posted task on the root layout.
		rootLayout.post(new GamepadAdRunnable(this));

		// Task kind 2 runs about 2000 ms after it is posted.
		rootLayout.postDelayed(new GamepadLayoutTask(this, 2), 2000l);

	}

	/**
	 * Toggles the connection: an open one is closed and the accelerometer listener is dropped when
	 * the profile uses the wheel; otherwise startConnection runs.
	 */
	public void Connect(View view) {
		if (connection != null && connection.isConnected()) {
			connection.close();
			connection = null;
			searchRetried = false;
			if (currentProfile.mProfileCurrentConfig.mWheel) {
				SensorManager senSensorManager;
				senSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
				senSensorManager.unregisterListener(this);
			}
		} else {
			startConnection();
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering the listener here stops sensor callbacks from arriving after the activity
		// is gone.
		if (this.connection != null)
			this.connection.close();
		if (currentProfile.mProfileCurrentConfig.mWheel) {
			SensorManager senSensorManager;
			senSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
			senSensorManager.unregisterListener(this);
		}
		super.onDestroy();
	}

	/**
	 * Needs both ConnectionType and DeviceAddr in the connection preferences; "ETH" and "BTH"
	 * build the matching connection, and any other type returns with connection unchanged.
	 */
	public void startConnection() {
		String connectionType;
		final SharedPreferences sharedPeferences = this.getApplicationContext().getSharedPreferences(
				"com.caltelix.maxjoypad.connection", Context.MODE_PRIVATE);
		if ((connectionType = sharedPeferences.getString("ConnectionType", null)) != null
				&& sharedPeferences.getString("DeviceAddr", null) != null) {
			// The local connectionType hides the field, so the field is set explicitly in each
			// branch.
			if (connectionType.equals("ETH")) {
				String address = sharedPeferences.getString("DeviceAddr", null);
				connection = new EthernetConnection(address, connectionListener, getApplicationContext());
				this.connectionType = "ETH";
			} else if (connectionType.equals("BTH")) {
				String btAddress = sharedPeferences.getString("DeviceAddr", null);
				connection = new BluetoothClientThread(connectionListener, btAddress);
				this.connectionType = "BTH";
			} else
				return;//not connected
		} else {
			// With no stored device, the toast shows on every press, but a search starts only once
			// and the connect button stays disabled while it runs.
			Toast.makeText(this.getApplicationContext(), R.string.searching_computer, Toast.LENGTH_SHORT).show();
			if (!searching) {
				new DeviceSearchThread(searchListener, this.getApplicationContext(), true).start();
				connectButton.setEnabled(false);
				searching = true;
			}
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// For buyers of the full pack or no-ads option, the ad view is removed; any exception is
		// ignored.
		if (PurchaseState.hasFullPack || PurchaseState.hasNoAds) {
			try {
				AdView ad = (AdView) rootLayout.findViewById(R.id.adView);
				rootLayout.removeView(ad);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		// Only the y reading is used, clamped to ±9, so x * 127 / 9 maps full tilt onto ±127,
		// which fits a signed byte.
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER && connection != null) {
			double diff = 0;
			double x = event.values[1];
			if (x < -9d)
				x = -9d;
			else if (x > 9d)
				x = 9d;
			int wheelMode = currentButtonConfig.mButtonMode;

			switch (wheelMode) {
				case 1:
					//avoid processing same values
					if (Math.abs(lastSensorValue - x) > 0.02) {
						lastSensorValue = x;
						//snap to center
						if (x > -0.2 && x < 0.2) {
							gamepadReport[3] = 0;
							gamepadReport[4] = 0;
						} else {
							//left
							if (x <= 0) {
								diff = x;
								diff *= 127;
								diff /= 9;
								gamepadReport[3] = (byte) Math.round(diff);
							} else {
								//right
								diff = x;
								diff *= 127;
								diff /= 9;
								gamepadReport[3] = (byte) Math.round(diff);
							}
						}
						connection.write(gamepadReport);
					}
					break;
				case 6:
				case 7:
					//avoid repeating same value on axle
					if (!(Math.abs(lastSensorValue - x) > 0.2)) return;
					else lastSensorValue = x;

					// Tilt within ±1.7 releases the held keys instead of sending a new pair.
					if (x > -1.7 && x < 1.7) {
						releaseHatButtons();
						break;
					} else {
						wheelMode = currentButtonConfig.mButtonMode;
					}

					byte[] pair;

					// For example, x = 3 scales to 42.33 and is passed as 42.
					double stick_val = x;
					stick_val *= 127;
					stick_val /= 9;

					// Mode 6 takes its key pair from stickWasdKeys and mode 7 from stickArrowKeys,
					// each given the scaled value and 0.
					if (wheelMode == 6)
						pair = KeyTables.stickWasdKeys((int) Math.round(stick_val), 0);
					else
						pair = KeyTables.stickArrowKeys((int) Math.round(stick_val), 0);

					// An unchanged pair sends nothing.
					if (pair[0] == lastHatState[0] && pair[1] == lastHatState[1])
						break;

					// replace the previously pressed keys in their report slots
					if (pair[0] != lastHatState[0]) {
						for (int i = 2; i < 8; i++)
							if (lastHatState[0] == keyboardReport[i]) {
								lastHatState[0] = pair[0];
								keyboardReport[i] = pair[0];
								break;
							}
					}

					if (pair[1] != lastHatState[1]) {
						for (int i = 2; i < 8; i++)
							if (lastHatState[1] == keyboardReport[i]) {
								lastHatState[1] = pair[1];
								keyboardReport[i] = pair[1];
								break;
							}
					}

					connection.write(keyboardReport);

					break;
				case 3:
				case 4:
					//avoid repeating same value on axle
					if (!(Math.abs(lastSensorValue - x) > 0.25)) return;
					else lastSensorValue = x;

					// Tilt within ±1.5 zeroes bytes 2 and 3; otherwise, for example, x = 6 gives
					// 84.67, which rounds to 85.
					if (x > -1.5 && x < 1.5) {
						mouseReport[2] = 0;
						mouseReport[3] = 0;
					} else {
						mouseReport[2] = (byte) Math.round(x * 127 / 9);
					}

					// Byte 0 carries the mode, 3 or 4, in place of the report id.
					mouseReport[0] = (byte) wheelMode;

					mouseReport[5] = (byte) currentButtonConfig.mMouseRange;
					mouseReport[6] = (byte) currentButtonConfig.mMouseSensitivity;

					connection.write(mouseReport);
					break;
				// Other modes leave every report unchanged.
				default:

			}
		}

	}

	/**
	 * Zeroes every slot holding either remembered key, clears the pair, and sends one report; with
	 * nothing held it sends nothing. connection must be non-null.
	 */
	public void releaseHatButtons() {
		if (lastHatState[0] != 0x00 || lastHatState[1] != 0x00) {
			for (int i = 2; i < 8; i++) {
				if (lastHatState[0] == keyboardReport[i])
					keyboardReport[i] = 0;
				else if (lastHatState[1] == keyboardReport[i])
					keyboardReport[i] = 0;
			}
			lastHatState[0] = 0;
			lastHatState[1] = 0;

			connection.write(keyboardReport);
		}
	}

}
