/*
 * Runs MacroRecordActivity3D, and the gamepad and profile screens that use its macros, against
 * PcServerProcess on a fixed 800x480 landscape mdpi configuration. Before each test the user owns
 * the macro pack and an Ethernet server is saved. Every opened screen and every made connection is
 * kept in screens and connections, so leave can destroy the screens and wait until each data
 * socket is closed; otherwise the next test could find the port still bound. Tests record presses,
 * read the stored TimedPacket JSON, replay it with the main looper's clock paused, and check the
 * overwrite prompt and the no-server toasts.
 */
package com.caltelix.maxjoypad_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.google.gson.Gson;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/** Job 12: the macro recorder against the PC server stand-in, and where its macros go next. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class MacroRecordTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * Every screen opened through open, destroyed by leave unless already destroyed.
	 */
	private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
	/**
	 * Every connection made through connect, whose main socket leave waits on.
	 */
	private final List<EthernetConnection> connections = new ArrayList<>();

	/** An owner of the macro/profile pack (a billing result), with the stand-in saved as the server to use. */
	@Before
	public void ownerWithServer() {
		// Forgetting first makes the owned set exactly this one purchase, whatever earlier tests
		// owned.
		AppData.forgetPurchases();
		AppData.own("macroprofilemanagement");
		// A saved ETH server with both ports, so connect goes straight to the server without
		// searching.
		app.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).edit().putString("ConnectionType", "ETH")
				.putString("DeviceName", "PC").putString("DeviceAddr", PcServerProcess.ADDRESS + ":52016")
				.putString("ScanPort", "52015").commit();
	}

	/**
	 * Unlike the gamepad test's helper, this idles the main looper after each event, so work
	 * posted by the touch has run before the next step.
	 */
	static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		ShadowLooper.idleMainLooper();
	}

	static void tap(View view) {
		touch(view, MotionEvent.ACTION_DOWN, 5, 5);
		touch(view, MotionEvent.ACTION_UP, 5, 5);
	}

	/** Presses a button for a moment and releases it, returning the two reports the server printed. */
	static List<String> press(View button, PcServerProcess server) throws Exception {
		List<String> lines = new ArrayList<>();
		touch(button, MotionEvent.ACTION_DOWN, 5, 5);
		lines.add(server.await("report"));
		Thread.sleep(20);
		touch(button, MotionEvent.ACTION_UP, 5, 5);
		lines.add(server.await("report"));
		return lines;
	}

	private SharedPreferences macros() {
		return app.getSharedPreferences("com.caltelix.maxjoypad.macros", 0);
	}

	/**
	 * Registers the controller so leave destroys it even if the test fails first.
	 */
	private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		ShadowLooper.idleMainLooper();
		screens.add(controller);
		return controller;
	}

	private ActivityController<MacroRecordActivity3D> openRecorder(String macro) {
		return open(MacroRecordActivity3D.class, new Intent(app, MacroRecordActivity3D.class).putExtra("macroName", macro));
	}

	/** Taps Connect (a macro-screen or gamepad-screen button) and waits until the connection is up. */
	private void connect(View connectButton, PcServerProcess server, Supplier<DeviceConnection> connection)
			throws Exception {
		tap(connectButton);
		server.await("connect from");
		// Re-reads the supplier each turn because the screen sets its connection only after the
		// tap. It fails after about 10 seconds of 10 ms sleeps, idling the looper each time.
		for (int wait = 0; connection.get() == null || !connection.get().isConnected(); wait += 10) {
			assertTrue("not connected", wait < 10000);
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// Only Ethernet connections are made here, so the cast holds and leave can watch the main
		// socket.
		connections.add((EthernetConnection) connection.get());
	}

	/** Leaves the open screens and waits until their connections have let the data port go. */
	@After
	public void leave() throws Exception {
		// Screens already closed by close are skipped, so calling leave twice is harmless.
		for (ActivityController<? extends Activity> screen : screens)
			if (!screen.get().isDestroyed())
				screen.pause().stop().destroy();
		// Waits up to 6 seconds per connection for its socket to close and then moves on without
		// asserting.
		for (EthernetConnection connection : connections)
			for (int wait = 0; !connection.mainSocket.isClosed() && wait < 6000; wait += 10)
				Thread.sleep(10);
	}

	/**
	 * Destroying the screen disconnects it; the test waits for the server to see that, then for
	 * the sockets to close.
	 */
	private void close(ActivityController<? extends Activity> screen, PcServerProcess server) throws Exception {
		screen.pause().stop().destroy();
		server.await("disconnect from");
		leave();
	}

	@Test
	public void recordSaveReloadAndPlayBackInTime() throws Exception {
		try (PcServerProcess server = new PcServerProcess()) {
			ActivityController<MacroRecordActivity3D> screen = openRecorder("m1");
			MacroRecordActivity3D recorder = screen.get();
			connect(recorder.connectButton, server, () -> recorder.connection);
			// The first tap starts recording and the second stops it.
			tap(recorder.recordButton);
			List<String> sent = press(recorder.findViewById(R.id.btA), server);
			// A 150 ms gap between the two presses, so the third stored state's timestamp is at
			// least 150.
			Thread.sleep(150);
			sent.addAll(press(recorder.findViewById(R.id.btB), server));
			tap(recorder.recordButton);
			close(screen, server);

			String stored = macros().getString("m1", "");
			assertTrue(stored, stored.contains("\"mGamepadState\":") && stored.contains("\"mTimeStamp\":"));
			// MacroLoadTypeToken supplies the generic list type Gson needs to rebuild TimedPacket
			// objects.
			List<TimedPacket> packets = new Gson().fromJson(stored, new MacroLoadTypeToken().getType());
			// Two presses, each stored as a press state and a release state.
			assertEquals(4, packets.size());
			assertTrue(packets.get(2).timestamp >= 150);

			screen = openRecorder("m1");
			MacroRecordActivity3D player = screen.get();
			connect(player.connectButton, server, () -> player.connection);
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			tap(player.playButton);
			// the first report goes at once; the clock stands still, so the next one is due at start + its offset
			long start = looper.getNextScheduledTaskTime().toMillis() - packets.get(1).timestamp;
			for (int i = 0; i < packets.size(); i++) {
				long due = start + packets.get(i).timestamp, now = SystemClock.uptimeMillis();
				// Packet 0 is due at the start and is sent at once; each later one must be
				// scheduled exactly at start plus its offset, and idling the gap releases it.
				if (due > now) {
					assertEquals(Duration.ofMillis(due), looper.getNextScheduledTaskTime());
					looper.idleFor(Duration.ofMillis(due - now));
				}
				// Playback sends exactly the lines recorded earlier, in order.
				assertEquals(sent.get(i), server.await("report"));
			}
			close(screen, server);
		}
	}

	@Test
	public void recordedMacroIsListedPickedAndReplayedOnTheGamepad() throws Exception {
		try (PcServerProcess server = new PcServerProcess()) {
			ActivityController<MacroRecordActivity3D> screen = openRecorder("m2");
			MacroRecordActivity3D recorder = screen.get();
			connect(recorder.connectButton, server, () -> recorder.connection);
			tap(recorder.recordButton);
			List<String> sent = press(recorder.findViewById(R.id.btA), server);
			tap(recorder.recordButton);
			close(screen, server);

			// m2 is the only stored macro, so it is the first row.
			MacroManagerActivity manager = Robolectric.buildActivity(MacroManagerActivity.class).setup().get();
			RadioGroup listed = manager.findViewById(R.id.RadioMacroList);
			assertEquals("m2", ((RadioButton) listed.getChildAt(0)).getText().toString());

			// Pressing M1 in the profile editor opens the macro picker, found by its "dialog" tag.
			ActivityController<ProfileEditorActivity3D> editing = open(ProfileEditorActivity3D.class,
					new Intent(app, ProfileEditorActivity3D.class).putExtra("profile", "Keyboard"));
			touch(editing.get().findViewById(R.id.btM1), MotionEvent.ACTION_DOWN, 5, 5);
			MacroEditorFragment picker = (MacroEditorFragment) editing.get().getFragmentManager().findFragmentByTag("dialog");
			RadioGroup offered = picker.rootView.findViewById(R.id.RadioMacroList);
			// m2 is the second row of the picker's list, after whatever the picker puts first.
			RadioButton m2 = (RadioButton) offered.getChildAt(1);
			assertEquals("m2", m2.getText().toString());
			m2.performClick();
			// OK assigns m2 to M1 and saves the profile before the editor is destroyed.
			picker.rootView.findViewById(R.id.btOkButton).performClick();
			editing.pause().stop().destroy();

			ActivityController<GamepadActivity3D> playing = open(GamepadActivity3D.class, new Intent(app, GamepadActivity3D.class));
			GamepadActivity3D gamepad = playing.get();
			connect(gamepad.connectButton, server, () -> gamepad.connection);
			// Pressing M1 on the gamepad plays m2: the first report is sent at once, and the
			// second after one second of looper time.
			touch(gamepad.findViewById(R.id.btM1), MotionEvent.ACTION_DOWN, 5, 5);
			assertEquals(sent.get(0), server.await("report"));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(sent.get(1), server.await("report"));
			close(playing, server);
		}
	}

	/** Sticks, tilt, hat and a toggled keyboard MENU are sent and recorded as sent (decision 13's two slips). */
	@Test
	public void everyControlIsSentAndRecorded() throws Exception {
		// Registers an accelerometer so the tilt setting has a sensor to subscribe to and readings
		// can be pushed to it.
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		GamepadProfile profile = new GamepadProfile("Tilt", app);
		profile.createProfileConfig("Gamepad");
		GamepadProfileConfig config = profile.getProfileCurrentConfig();
		config.mWheel = true;
		// The primary stick becomes a mouse with range 77; the secondary stick is disabled,
		// leaving tilt on the primary stick.
		config.mButtonsMap.get("PrimaryStick").mButtonMode = 3;
		config.mButtonsMap.get("PrimaryStick").mMouseRange = 77;
		config.mButtonsMap.get("SecondaryStick").mEnabled = false;
		ButtonConfig menu = config.mButtonsMap.get("MENU");
		// MENU becomes a toggled keyboard key 40, so one down event sends it and it stays pressed.
		menu.mButtonMode = 5;
		menu.mPressAndHold = true;
		menu.mKeyboardKey = 40;
		profile.persist();
		// Selects the new profile for the recorder screen.
		app.getSharedPreferences("com.caltelix.maxjoypad.config", 0).edit().putString("Profile", "Tilt").commit();

		try (PcServerProcess server = new PcServerProcess()) {
			ActivityController<MacroRecordActivity3D> screen = openRecorder("controls");
			MacroRecordActivity3D recorder = screen.get();
			connect(recorder.connectButton, server, () -> recorder.connection);
			tap(recorder.recordButton);
			List<String> sent = new ArrayList<>();
			View stick = recorder.primaryStick;
			// One pixel inside the right edge keeps the touch in the view and still gives full
			// deflection, x=127.
			touch(stick, MotionEvent.ACTION_DOWN, stick.getWidth() - 1, stick.getHeight() / 2f);
			sent.add(server.await("mouse3 buttons=0x00 x=127 y=0 range=77"));
			// Half the reading that gives full deflection in the gamepad test: 127 × 0.5 = 63.5,
			// which the test expects as x=64.
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(new float[] {0, 4.5f, 0}).setTimestamp(1).build());
			sent.add(server.await("mouse3 buttons=0x00 x=64"));
			// A point at the top centre of the hat gives hat=2.
			touch(recorder.hatButton, MotionEvent.ACTION_DOWN, recorder.hatWidth / 2, 1);
			sent.add(server.await("hat=2"));
			touch(recorder.findViewById(R.id.btMENU), MotionEvent.ACTION_DOWN, 5, 5);
			sent.add(server.await("keys=40,"));
			// Recording stops before A is used, so the A press and its cancel are sent but not
			// stored.
			tap(recorder.recordButton);
			touch(recorder.findViewById(R.id.btA), MotionEvent.ACTION_DOWN, 5, 5);
			server.await("gamepad buttons=0x0002 ");
			touch(recorder.findViewById(R.id.btA), MotionEvent.ACTION_CANCEL, 5, 5);
			server.await("gamepad buttons=0x0000 ");
			close(screen, server);

			List<TimedPacket> packets = new Gson().fromJson(macros().getString("controls", ""),
					new MacroLoadTypeToken().getType());
			// One stored state per report sent while recording.
			assertEquals(sent.size(), packets.size());
			// Each row is the report id, a byte index and its value: the mouse x at index 2 twice,
			// the hat at index 7 of report 1, and the key at index 2 of report 5.
			int[][] idIndexValue = {{3, 2, 127}, {3, 2, 64}, {1, 7, 2}, {5, 2, 40}};
			for (int i = 0; i < packets.size(); i++) {
				assertEquals(sent.get(i), idIndexValue[i][0], packets.get(i).data[0]);
				assertEquals(sent.get(i), idIndexValue[i][2], packets.get(i).data[idIndexValue[i][1]]);
			}
		}
	}

	@Test
	public void overwritePromptAsksBeforeRecordingOverAStoredMacro() throws Exception {
		// A stored single-state macro, so recording over it has to ask first.
		macros().edit().putString("kept", "[{\"mGamepadState\":[5,0,44,0,0,0,0,0],\"mTimeStamp\":0}]").commit();
		try (PcServerProcess server = new PcServerProcess()) {
			ActivityController<MacroRecordActivity3D> screen = openRecorder("kept");
			MacroRecordActivity3D recorder = screen.get();
			connect(recorder.connectButton, server, () -> recorder.connection);

			// Recording onto a stored macro shows the overwrite popup instead of starting.
			tap(recorder.recordButton);
			assertTrue(recorder.overwritePopup.isShowing());
			// Cancel closes the popup, starts no recording and keeps the stored macro.
			recorder.overwriteView.findViewById(R.id.btCancel).performClick();
			assertFalse(recorder.overwritePopup.isShowing());
			assertFalse(recorder.recording);
			assertTrue(recorder.macroRecorder.hasMacro());

			tap(recorder.recordButton);
			// OK starts recording, clears the macro and disables Play while recording.
			recorder.overwriteView.findViewById(R.id.btOk).performClick();
			assertFalse(recorder.overwritePopup.isShowing());
			assertTrue(recorder.recording);
			assertFalse(recorder.playButton.isEnabled());
			assertFalse(recorder.macroRecorder.hasMacro());
			press(recorder.findViewById(R.id.btB), server);
			tap(recorder.recordButton);
			// Stopping the recording enables Play again.
			assertTrue(recorder.playButton.isEnabled());
			close(screen, server);
			// The new press and release replace the single stored state.
			assertEquals(2, new Gson().fromJson(macros().getString("kept", ""), List.class).size());
		}
	}

	@Test
	public void withoutAServerNothingConnectsRecordsOrPlays() {
		// Clearing the connection preferences leaves no server to connect to.
		app.getSharedPreferences("com.caltelix.maxjoypad.connection", 0).edit().clear().commit();
		MacroRecordActivity3D recorder = openRecorder("m3").get();
		tap(recorder.connectButton);
		assertEquals(app.getString(R.string.no_server_selected), ShadowToast.getTextOfLatestToast());
		// Reset so each following assert sees only the toast its own tap showed.
		ShadowToast.reset();
		tap(recorder.recordButton);
		// Without a connection, Record shows the press-connect toast and does not start.
		assertEquals(app.getString(R.string.press_connect), ShadowToast.getTextOfLatestToast());
		assertFalse(recorder.recording);
		ShadowToast.reset();
		tap(recorder.playButton);
		assertEquals(app.getString(R.string.press_connect), ShadowToast.getTextOfLatestToast());
	}
}
