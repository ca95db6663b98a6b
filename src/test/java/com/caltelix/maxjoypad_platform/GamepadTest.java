/*
 * Drives GamepadActivity3D under Robolectric against a PcServerProcess that prints each report it
 * receives, and checks that every control reaches the server as the expected text line. Each test
 * writes the connection and config SharedPreferences, builds the activity, and taps the connect
 * button. It then alternates touch events with server.await on the matching line, while until
 * polls a condition and pumps the main looper for work posted by connection threads. The
 * controller field holds the open activity so tearDown can destroy it, and purchases are reset
 * there because AppData keeps them statically.
 */
package com.caltelix.maxjoypad_platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import java.io.DataInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6-8: the gamepad screen connects to the PC server stand-in and every control sends its report. */
@RunWith(RobolectricTestRunner.class)
public class GamepadTest {

	/**
	 * Application context whose SharedPreferences are written before the activity is built, so the
	 * activity reads them during setup.
	 */
	private final Context context = RuntimeEnvironment.getApplication();
	/**
	 * Null until open runs; a test that destroys the activity itself sets it back to null so
	 * tearDown does not destroy it a second time.
	 */
	private ActivityController<GamepadActivity3D> controller;

	@After
	public void tearDown() {
		// Tests that never open the gamepad screen leave this null and only need the purchase
		// reset.
		if (controller != null)
			controller.pause().stop().destroy();
		// purchases are static: the next test starts as a free user again
		AppData.forgetPurchases();
	}

	/**
	 * Sends the event straight to the view with down time and event time both set to now and no
	 * meta state. Nothing idles the looper here, so callers that depend on posted work idle it
	 * themselves.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Down and up follow each other with no looper idle in between, so the view sees the release
	 * at once; the first test relies on this to check that a quick tap still sends its press.
	 */
	static void tap(View view, float x, float y) {
		touch(view, MotionEvent.ACTION_DOWN, x, y);
		touch(view, MotionEvent.ACTION_UP, x, y);
	}

	/**
	 * Polls at most 750 times with 20 ms sleeps, about 15 seconds in all, and idles the main
	 * looper on each turn so callbacks posted by background threads run. The final assert fails
	 * the test if the condition never became true.
	 */
	static void until(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 750 && !condition.getAsBoolean(); i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
		}
		assertTrue(condition.getAsBoolean());
	}

	/** The connection as the connection setup screen saves it, and the profile the profile manager selected. */
	private GamepadActivity3D open(String profile, String type, String address) {
		// clear() drops keys left by earlier tests. Because a null putString removes the key in
		// SharedPreferences, open(..., null, null) leaves no saved server at all.
		context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).edit().clear().putString("ConnectionType", type)
				.putString("DeviceName", "PC").putString("DeviceAddr", address).commit();
		// Only the Profile key is overwritten here; profiles saved by the test stay in their own
		// store.
		context.getSharedPreferences("com.caltelix.maxjoypad.config", 0).edit().putString("Profile", profile).commit();
		// setup() takes the activity through create, start, resume and visible, so its views are
		// laid out before touches are sent.
		controller = Robolectric.buildActivity(GamepadActivity3D.class).setup();
		// Runs work the activity posted during setup before the test inspects its views.
		ShadowLooper.idleMainLooper();
		return controller.get();
	}

	/** Taps Connect and waits for the player icon on the button. */
	private GamepadActivity3D connect(PcServerProcess server, String profile, String icon) throws Exception {
		// The saved ETH address carries the data port; the connect tap then takes the Ethernet
		// path with no search.
		GamepadActivity3D activity = open(profile, "ETH", PcServerProcess.ADDRESS + ":52016");
		tap(activity.connectButton, 5, 5);
		// await blocks until the server prints a line containing the text and returns that line,
		// so the connection has reached the server before the icon is checked.
		server.await("connect from");
		// The expected icon differs by case: skin3_connect_connected for the built-in profiles,
		// and the _p1/_p2 variants when a player slot is shown.
		until(() -> shows(activity.connectButton, icon));
		return activity;
	}

	/**
	 * Tapping the connect button while connected disconnects. The wait for a null connection and
	 * an enabled button makes sure the next tap starts a fresh connection instead of acting on the
	 * old one.
	 */
	private void disconnect(PcServerProcess server, GamepadActivity3D activity, int player) throws Exception {
		tap(activity.connectButton, 5, 5);
		server.await("player " + player + " left");
		until(() -> activity.connection == null && activity.connectButton.isEnabled());
	}

	/**
	 * Compares the view's background, which must be a BitmapDrawable or the cast throws, with the
	 * named drawable scaled to the view's size. sameAs needs equal dimensions and pixels.
	 */
	static boolean shows(View view, String drawable) {
		Bitmap expected = BitmapFactory.decodeResource(view.getResources(),
				view.getResources().getIdentifier(drawable, "drawable", view.getContext().getPackageName()));
		// The background is drawn at view size, so an unscaled decode would differ in size and
		// never match.
		expected = Bitmap.createScaledBitmap(expected, view.getWidth(), view.getHeight(), true);
		return expected.sameAs(((BitmapDrawable) view.getBackground()).getBitmap());
	}

	/** A profile as the profile editor saves it: the Gamepad defaults, edited. */
	private GamepadProfile saveProfile(String name) {
		// persist writes the profile to the profile store, where the activity looks it up by the
		// name saved under Profile.
		GamepadProfile profile = new GamepadProfile(name, context);
		profile.createProfileConfig("Gamepad");
		profile.persist();
		return profile;
	}

	/** Lifts the finger off a stick. */
	private static void letGo(JoystickView stick) {
		// The coordinates of the release do not matter; lifting the finger alone sends the stick
		// back to the centre.
		touch(stick, MotionEvent.ACTION_UP, 0, 0);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS); // the 5 frames back to the centre
	}

	/** A dialog with this store button is up; the button opens the store. */
	private static void storeFrom(Activity activity, int button) {
		// Looks through the legacy fragment manager's fragments for the one whose view holds the
		// button, then clicks it.
		for (Fragment dialog : activity.getFragmentManager().getFragments())
			if (dialog.getView() != null && dialog.getView().findViewById(button) != null) {
				dialog.getView().findViewById(button).performClick();
				// getNextStartedActivity takes the intent off the queue, so the store must be the
				// very next activity started after the click.
				assertEquals(StoreActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
				return;
			}
		// Reached when no shown dialog has that button.
		throw new AssertionError("no dialog with that store button");
	}

	@Test
	public void freeGamepadProfileConnectsSendsButtonStickHatAndDisconnects() throws Exception {
		// try-with-resources closes the server even when an assertion fails inside.
		try (PcServerProcess server = new PcServerProcess()) {
			GamepadActivity3D activity = connect(server, "Gamepad", "skin3_connect_connected");
			// A free user gets a dialog with the remove-ads button as soon as the connection is
			// up.
			storeFrom(activity, R.id.btRemoveAds);

			View a = activity.findViewById(R.id.btA);
			// quick taps: each press arrives although the release follows at once
			for (int i = 0; i < 10; i++) {
				tap(a, 5, 5);
				// Each tap must give a press line and then a release line in order, and both are
				// awaited before the next tap.
				server.await("gamepad buttons=0x0002 lx=0 ly=0 rx=0 ry=0 hat=0");
				server.await("gamepad buttons=0x0000 lx=0 ly=0 rx=0 ry=0 hat=0");
			}
			// a press whose gesture is cancelled is released too
			touch(a, MotionEvent.ACTION_DOWN, 5, 5);
			// The prefix checks only the buttons field and ignores the axes that follow.
			server.await("gamepad buttons=0x0002 ");
			touch(a, MotionEvent.ACTION_CANCEL, 5, 5);
			server.await("gamepad buttons=0x0000 ");

			JoystickView stick = activity.primaryStick;
			// A touch at the right edge and half height is full deflection to the right: lx=127,
			// ly=0.
			touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth(), stick.getHeight() / 2f);
			server.await("gamepad buttons=0x0000 lx=127 ly=0 rx=0 ry=0 hat=0");
			letGo(stick);
			server.await("gamepad buttons=0x0000 lx=0 ly=0 rx=0 ry=0 hat=0");

			View hat = activity.hatButton;
			// Top centre of the hat gives hat=2 in the default hat mode; compare the stick axis
			// the same touch gives in the owner test.
			touch(hat, MotionEvent.ACTION_DOWN, hat.getWidth() / 2f, 0);
			server.await("gamepad buttons=0x0000 lx=0 ly=0 rx=0 ry=0 hat=2");
			touch(hat, MotionEvent.ACTION_UP, hat.getWidth() / 2f, 0);
			server.await("gamepad buttons=0x0000 lx=0 ly=0 rx=0 ry=0 hat=0");

			// Player 1 is expected because this phone is the only client.
			disconnect(server, activity, 1);
			// Once disconnected, the plain connect icon is back.
			assertTrue(shows(activity.connectButton, "skin3_connect"));
		}
	}

	@Test
	public void freeUserGetsTheKeyboardProfileWithKeysWasdStickAndArrowHat() throws Exception {
		// The custom profile is saved and selected, but this user owns nothing.
		saveProfile("Mine");
		try (PcServerProcess server = new PcServerProcess()) {
			GamepadActivity3D activity = connect(server, "Mine", "skin3_connect_connected");
			// The activity falls back to the Keyboard profile for a free user.
			assertEquals("Keyboard", activity.selectedProfile);
			// The test expects the unowned custom profile to be gone from the profile store once
			// it has been refused.
			assertNull(context.getSharedPreferences(GamepadProfile.PROFILES, 0).getString("Mine", null));

			View a = activity.findViewById(R.id.btA);
			touch(a, MotionEvent.ACTION_DOWN, 5, 5);
			// In the Keyboard profile A sends key 44 in the first of six key slots, with no
			// modifier.
			server.await("keyboard modifier=0x00 keys=44,0,0,0,0,0");
			touch(a, MotionEvent.ACTION_UP, 5, 5);
			server.await("keyboard modifier=0x00 keys=0,0,0,0,0,0");

			JoystickView stick = activity.primaryStick;
			// Pushing the stick straight up gives key 26, and release clears it.
			touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() / 2f, 0);
			server.await("keyboard modifier=0x00 keys=26,0,0,0,0,0");
			letGo(stick);
			server.await("keyboard modifier=0x00 keys=0,0,0,0,0,0");

			View hat = activity.hatButton;
			// The right edge of the hat gives key 79.
			touch(hat, MotionEvent.ACTION_DOWN, hat.getWidth(), hat.getHeight() / 2f);
			server.await("keyboard modifier=0x00 keys=79,0,0,0,0,0");
			touch(hat, MotionEvent.ACTION_UP, hat.getWidth(), hat.getHeight() / 2f);
			server.await("keyboard modifier=0x00 keys=0,0,0,0,0,0");
			disconnect(server, activity, 1);
		}
	}

	@Test
	public void ownerProfileSendsToggleMouseMenuKeyMouseStickHatAxesTiltVibrationAndMacro() throws Exception {
		// Owning fullpack allows custom profiles, so Mine is used as saved.
		AppData.own("fullpack");
		GamepadProfile profile = saveProfile("Mine");
		GamepadProfileConfig config = profile.getProfileCurrentConfig();
		// Hat mode 2 makes the hat drive the left stick axes, as the hat check further down shows.
		config.mHatMode = 2;
		config.mWheel = true;
		Map<String, ButtonConfig> buttons = config.mButtonsMap;
		// Press and hold turns B into a toggle: the first tap sends the press, the second sends
		// the release.
		buttons.get("B").mPressAndHold = true;
		// Mode 2 sends X as mouse button 1, which the server shows as mouse2 buttons=0x02.
		buttons.get("X").mButtonMode = 2;
		buttons.get("X").mMouseButton = 1;
		// Mode 5 with press and hold makes MENU toggle keyboard key 40.
		buttons.get("MENU").mButtonMode = 5;
		buttons.get("MENU").mPressAndHold = true;
		buttons.get("MENU").mKeyboardKey = 40;
		// Y keeps its gamepad bit and also vibrates for 30 ms.
		buttons.get("Y").mVibrateIntensity = 30;
		// Mode 3 turns the second stick into a mouse, reported as mouse3.
		buttons.get("SecondaryStick").mButtonMode = 3;
		buttons.get("M1").mMacro = "jump";
		profile.persist();
		// Records one state and saves it as the macro named "jump" in the macros preferences,
		// which the M1 button refers to.
		MacroRecorder recorder = new MacroRecorder(context, context.getSharedPreferences("com.caltelix.maxjoypad.macros", 0));
		recorder.addGamepadState(new byte[] {1, 0, 0, 100, 0, 0, 0, 0});
		recorder.persistCurrentMacro("jump");
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		// Registering an accelerometer with the shadow SensorManager lets the tilt setting
		// subscribe, and lets the test push readings to it.
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);

		try (PcServerProcess server = new PcServerProcess()) {
			GamepadActivity3D activity = connect(server, "Mine", "skin3_connect_connected_p1");
			// Connecting with the custom profile shows a toast naming it.
			assertEquals(context.getString(R.string.gamepad_profile) + " Mine", ShadowToast.getTextOfLatestToast());
			View b = activity.findViewById(R.id.btB);
			tap(b, 5, 5);
			server.await("gamepad buttons=0x0004 ");
			tap(b, 5, 5);
			server.await("gamepad buttons=0x0000 ");

			View x = activity.findViewById(R.id.btX);
			touch(x, MotionEvent.ACTION_DOWN, 5, 5);
			server.await("mouse2 buttons=0x02 x=0 y=0");
			touch(x, MotionEvent.ACTION_UP, 5, 5);
			server.await("mouse2 buttons=0x00 x=0 y=0");
			touch(x, MotionEvent.ACTION_DOWN, 5, 5);
			server.await("mouse2 buttons=0x02 x=0 y=0");
			touch(x, MotionEvent.ACTION_CANCEL, 5, 5);
			server.await("mouse2 buttons=0x00 x=0 y=0");

			View menu = activity.findViewById(R.id.btMENU);
			tap(menu, 5, 5);
			server.await("keyboard modifier=0x00 keys=40,0,0,0,0,0");
			tap(menu, 5, 5);
			server.await("keyboard modifier=0x00 keys=0,0,0,0,0,0");

			View y = activity.findViewById(R.id.btY);
			tap(y, 5, 5);
			server.await("gamepad buttons=0x0001 ");
			// The vibration pattern is no delay followed by the configured 30 ms.
			assertArrayEquals(new long[] {0, 30}, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
			server.await("gamepad buttons=0x0000 ");

			JoystickView mouse = activity.secondaryStick;
			touch(mouse, MotionEvent.ACTION_DOWN, mouse.getWidth(), mouse.getHeight() / 2f);
			// Full right on the mouse stick gives x=127; range and sensitivity are the values the
			// config carries unchanged.
			server.await("mouse3 buttons=0x00 x=127 y=0 range=100 sensitivity=50");
			letGo(mouse);
			server.await("mouse3 buttons=0x00 x=0 y=0 range=100 sensitivity=50");

			View hat = activity.hatButton;
			touch(hat, MotionEvent.ACTION_DOWN, hat.getWidth() / 2f, 0);
			// With hat mode 2 the top of the hat becomes the left stick pushed fully up, ly=-127,
			// with hat left at 0.
			server.await("gamepad buttons=0x0000 lx=0 ly=-127 rx=0 ry=0 hat=0");
			touch(hat, MotionEvent.ACTION_UP, hat.getWidth() / 2f, 0);
			server.await("gamepad buttons=0x0000 lx=0 ly=0 rx=0 ry=0 hat=0");

			// A y reading of 9 steers the left stick fully right, and a zero reading returns it to
			// the centre.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 9, 0}).build());
			server.await("gamepad buttons=0x0000 lx=127 ly=0 ");
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, 0, 0}).build());
			server.await("gamepad buttons=0x0000 lx=0 ly=0 ");

			// with the stick pushed far the macro plays mirrored, and the same on every replay
			JoystickView stick = activity.primaryStick;
			// The stick is held fully right while the macro plays, and the expected replay is
			// lx=-100 both times.
			touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth(), stick.getHeight() / 2f);
			server.await("gamepad buttons=0x0000 lx=127 ly=0 ");
			View m1 = activity.findViewById(R.id.btM1);
			for (int i = 0; i < 2; i++) {
				tap(m1, 5, 5);
				server.await("gamepad buttons=0x0000 lx=-100 ly=0 ");
			}
			// The stick is released before disconnecting so no held state is left behind.
			letGo(stick);
			disconnect(server, activity, 1);
		}
	}

	@Test
	public void tiltSteersWithTheLeftStickHidden() throws Exception {
		AppData.own("fullpack");
		GamepadProfile profile = saveProfile("Wheel");
		profile.getProfileCurrentConfig().mWheel = true;
		// With the left stick disabled, tilt is the only source of the left stick axes.
		profile.getProfileCurrentConfig().mButtonsMap.get("PrimaryStick").mEnabled = false;
		profile.persist();
		SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		try (PcServerProcess server = new PcServerProcess()) {
			GamepadActivity3D activity = connect(server, "Wheel", "skin3_connect_connected_p1");
			// A negative y reading steers fully left, lx=-127.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0, -9, 0}).build());
			server.await("gamepad buttons=0x0000 lx=-127 ly=0 ");
			disconnect(server, activity, 1);
		}
	}

	@Test
	public void secondPlayerNeedsTheMultiplayerPurchase() throws Exception {
		// A plain UDP socket sends SERVER_CONNECT to the scan port first, so the server gives it
		// player 1 and the phone under test becomes player 2.
		try (PcServerProcess server = new PcServerProcess(); DatagramSocket otherPhone = new DatagramSocket()) {
			byte[] connect = "SERVER_CONNECT".getBytes();
			otherPhone.send(new DatagramPacket(connect, connect.length, InetAddress.getByName(PcServerProcess.ADDRESS), 52015));
			server.await("player 1");

			GamepadActivity3D activity = open("Gamepad", "ETH", PcServerProcess.ADDRESS + ":52016");
			tap(activity.connectButton, 5, 5);
			// Without the multiplayer purchase the phone leaves its player 2 slot at once, and the
			// server prints that it left.
			server.await("player 2 left");
			until(() -> activity.connection == null && activity.connectButton.isEnabled());
			storeFrom(activity, R.id.btGetMultiplayer);
			// This activity is destroyed here and controller cleared so tearDown skips it; the
			// gamepad screen opened later sets controller again through connect.
			controller.pause().stop().destroy();
			controller = null;

			// the macro screen shows the same dialog
			ActivityController<MacroRecordActivity3D> macro = Robolectric.buildActivity(MacroRecordActivity3D.class,
					new Intent(context, MacroRecordActivity3D.class).putExtra("macroName", "jump")).setup();
			ShadowLooper.idleMainLooper();
			// The macro screen has its own connect button and refuses player 2 in the same way.
			tap(macro.get().connectButton, 5, 5);
			server.await("player 2 left");
			until(() -> macro.get().connection == null);
			storeFrom(macro.get(), R.id.btGetMultiplayer);
			macro.pause().stop().destroy();

			// With multiplayer owned, the same slot is kept and the button shows the player 2
			// icon.
			AppData.own("multiplayer");
			GamepadActivity3D player2 = connect(server, "Gamepad", "skin3_connect_connected_p2");
			disconnect(server, player2, 2);
		}
	}

	@Test
	public void searchFindsTheServerWhenNoneIsSavedOrTheSavedOneFails() throws Exception {
		// the phone's Wi-Fi is this host's side of the veth pair to the server's namespace
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Gives the phone's Wi-Fi network link properties with an address and prefix, so the
		// search has a subnet to scan.
		LinkProperties wifi = new LinkProperties();
		wifi.addLinkAddress(new LinkAddress("10.211.0.1/24"));
		// Every network of Wi-Fi type gets the same link properties, since the test does not know
		// which one the search will pick.
		for (Network network : connectivity.getAllNetworks())
			if (connectivity.getNetworkInfo(network).getType() == ConnectivityManager.TYPE_WIFI)
				shadowOf(connectivity).setLinkProperties(network, wifi);
		try (PcServerProcess server = new PcServerProcess()) {
			// No connection type or address is saved, so the connect tap has to search.
			GamepadActivity3D activity = open("Gamepad", null, null);
			tap(activity.connectButton, 5, 5);
			// The searching toast appears right after the tap, before the server answers.
			assertEquals(context.getString(R.string.searching_computer), ShadowToast.getTextOfLatestToast());
			server.await("connect from");
			until(() -> shows(activity.connectButton, "skin3_connect_connected"));
			assertEquals(context.getString(R.string.computer_found, "PC"), ShadowToast.getTextOfLatestToast());
			// The found server's address and data port are saved for later connects.
			assertEquals(PcServerProcess.ADDRESS + ":52016",
					context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).getString("DeviceAddr", null));
			disconnect(server, activity, 1);

			// a saved server that does not answer: one reconfiguring search
			context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).edit().putString("DeviceAddr", "10.211.0.3:52016").commit();
			tap(activity.connectButton, 5, 5);
			until(() -> context.getString(R.string.server_conn_reconf).equals(ShadowToast.getTextOfLatestToast()));
			server.await("connect from");
			until(() -> shows(activity.connectButton, "skin3_connect_connected"));
			disconnect(server, activity, 1);

			// a saved address whose port is not a number fails like a silent server: the search saves the found one
			context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).edit().putString("DeviceAddr", "10.211.0.2:PC").commit();
			tap(activity.connectButton, 5, 5);
			server.await("connect from");
			until(() -> shows(activity.connectButton, "skin3_connect_connected"));
			assertEquals(PcServerProcess.ADDRESS + ":52016",
					context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).getString("DeviceAddr", null));
			disconnect(server, activity, 1);
		}
	}

	@Test
	public void repliesThatDoNotEndWithAColonAreReadWhole() throws Exception {
		// a PC server on this host's loopback that ends each reply with its last field
		try (DatagramSocket pc = new DatagramSocket(52015, InetAddress.getByName("127.0.0.2"))) {
			Thread answers = new Thread(() -> {
				try {
					// The length is reset to 128 after each receive because receive shrinks it to
					// the last packet's size. The loop only ends when the socket closes, and the
					// resulting exception is swallowed.
					for (DatagramPacket in = new DatagramPacket(new byte[128], 128);; in.setLength(128)) {
						pc.receive(in);
						String request = new String(in.getData(), 0, in.getLength());
						// Each reply ends with its last field and no trailing colon; the connect
						// reply carries the data port and slot 1.
						byte[] reply = (request.equals("SERVER_CONNECT") ? "HI_CLIENT_CONNECT:1.5.9:PC:52016:1"
								: request.equals("SERVER_DISCONNECT") ? "HI_CLIENT_DISCONNECT" : "HI_GAMEPAD_CLIENT:1.5.9:PC:52016").getBytes();
						pc.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
					}
				} catch (Exception closed) {
				}
			});
			answers.start();
			// Gives the phone a Wi-Fi address in the small subnet that holds the responder's
			// address, so the search reaches it.
			ConnectionSearchTest.wifiAddress("127.0.0.1/30");

			GamepadActivity3D activity = open("Gamepad", null, null);
			tap(activity.connectButton, 5, 5);
			until(() -> shows(activity.connectButton, "skin3_connect_connected"));
			assertEquals("127.0.0.2:52016", context.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).getString("DeviceAddr", null));
			// Kept before disconnecting because the activity clears its connection field.
			EthernetConnection connection = (EthernetConnection) activity.connection;
			tap(activity.connectButton, 5, 5);
			// A closed main socket shows that the data port was released.
			until(() -> connection.mainSocket.isClosed());
		}
	}

	@Test
	public void bluetoothHandshakeThenRawReports() throws Exception {
		// The BTH type takes the Bluetooth client path with the saved device address.
		GamepadActivity3D activity = open("Gamepad", "BTH", "00:11:22:33:44:55");
		tap(activity.connectButton, 5, 5);
		// The client thread sets its socket after it starts, so the test waits for it before
		// reading the socket's streams.
		until(() -> activity.connection instanceof BluetoothClientThread && ((BluetoothClientThread) activity.connection).socket != null);
		BluetoothSocket socket = ((BluetoothClientThread) activity.connection).socket;
		// The output sink holds what the phone writes to the socket, read here as fixed 8-byte
		// frames.
		DataInputStream fromPhone = new DataInputStream(shadowOf(socket).getOutputStreamSink());
		byte[] report = new byte[8];
		fromPhone.readFully(report);
		// The first frame is the handshake request: 'c' followed by seven zero bytes.
		assertArrayEquals(new byte[] {'c', 0, 0, 0, 0, 0, 0, 0}, report);
		// The fed reply names slot 1 and ends with empty fields; the icon changes once it is read.
		shadowOf(socket).getInputStreamFeeder().write("HI_GAMEPAD_CLIENT:1.2.0:1::::".getBytes());
		until(() -> shows(activity.connectButton, "skin3_connect_connected"));

		touch(activity.findViewById(R.id.btA), MotionEvent.ACTION_DOWN, 5, 5);
		fromPhone.readFully(report);
		// After the handshake the A press goes out as a raw 8-byte report, id 1 with button bits
		// 2, and the release clears those bits.
		assertArrayEquals(new byte[] {1, 2, 0, 0, 0, 0, 0, 0}, report);
		touch(activity.findViewById(R.id.btA), MotionEvent.ACTION_UP, 5, 5);
		fromPhone.readFully(report);
		assertArrayEquals(new byte[] {1, 0, 0, 0, 0, 0, 0, 0}, report);

		tap(activity.connectButton, 5, 5);
		until(() -> activity.connection == null && shows(activity.connectButton, "skin3_connect"));

		// a reply shorter than 29 bytes still gives its slot: player 2 needs the multiplayer purchase
		ShadowLooper.idleMainLooper();
		tap(activity.connectButton, 5, 5);
		until(() -> activity.connection instanceof BluetoothClientThread && ((BluetoothClientThread) activity.connection).socket != null);
		BluetoothSocket second = ((BluetoothClientThread) activity.connection).socket;
		new DataInputStream(shadowOf(second).getOutputStreamSink()).readFully(report);
		// A reply that stops right after its slot field still assigns slot 2, which needs the
		// multiplayer purchase, so the connection is dropped.
		shadowOf(second).getInputStreamFeeder().write("HI_GAMEPAD_CLIENT:1.2.0:2".getBytes());
		until(() -> activity.connection == null);
		ShadowLooper.idleMainLooper();
		storeFrom(activity, R.id.btGetMultiplayer);
	}
}
