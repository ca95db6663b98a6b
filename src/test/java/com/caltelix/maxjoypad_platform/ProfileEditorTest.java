/*
 * Drives the profile editor activity under Robolectric in a fixed 800 by 480 landscape
 * configuration. Helpers open the editor on a named profile, tap views, fetch the open dialog
 * fragment by its "dialog" tag, and read labels, background images and the current config as JSON.
 * The tests check four things: OK applies and Cancel restores each dialog, an owner's save
 * round-trips through the "profiles" preferences, a non-owner's edits stay unsaved, and a profile
 * in the older single-letter format is rewritten on opening.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.AppData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import com.google.gson.Gson;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** Job 10: the profile editor lays out a profile, edits it through its dialogs and saves it for owners only. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProfileEditorTest {

	/**
	 * Runs both before and after each test, so no purchase granted by AppData.own carries over
	 * into another test.
	 */
	@Before
	@After
	public void noPurchases() {
		AppData.forgetPurchases();
	}

	static ActivityController<ProfileEditorActivity3D> editor(String profile) {
		ActivityController<ProfileEditorActivity3D> c = Robolectric.buildActivity(ProfileEditorActivity3D.class,
				new Intent().putExtra("profile", profile)).setup();
		// setup() takes the activity through create, start and resume; this idle then runs
		// whatever those steps posted to the main looper.
		ShadowLooper.idleMainLooper();
		return c;
	}

	static void touch(View v) {
		// Down and up share one timestamp, which makes a quick tap at (5, 5) inside the view;
		// idling 500 ms of looper time then lets delayed posts from the tap run.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	static View dialog(ProfileEditorActivity3D a, Class<? extends Fragment> type) {
		Fragment f = a.getFragmentManager().findFragmentByTag("dialog");
		// Fails unless the fragment under the tag has exactly the expected class, so a test
		// notices when a different dialog opened.
		assertEquals(type, f.getClass());
		return f.getView();
	}

	static void click(View dialog, int id) {
		dialog.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static RadioButton key(View dialog, String text) {
		ViewGroup grid = dialog.findViewById(R.id.KeyboardGridLayout);
		for (int i = 0; i < grid.getChildCount(); i++)
			if (((RadioButton) grid.getChildAt(i)).getText().toString().equals(text))
				return (RadioButton) grid.getChildAt(i);
		// Fails with the key text rather than returning null, so a missing key is reported by
		// name.
		throw new AssertionError(text);
	}

	static String label(ProfileEditorActivity3D a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String image(View v) {
		// Robolectric describes a bitmap by the resource it was loaded from, which lets a test
		// look for a drawable name in the text.
		return shadowOf(((BitmapDrawable) v.getBackground()).getBitmap()).getDescription();
	}

	static String json(ProfileEditorActivity3D a) {
		// The whole current config as Gson writes it; comparing it with the stored string shows
		// the saved text matches the in-memory config exactly.
		return new Gson().toJson(a.profile.mProfileCurrentConfig);
	}

	@Test
	public void anEditSavedWithOkLoadsBackWithTheSameButtonsAndSettings() {
		AppData.own("macroprofilemanagement");
		// An empty stored value marks a profile that exists but has no saved settings yet.
		prefs("profiles").edit().putString("Mine", "").commit();
		ProfileEditorActivity3D first = editor("Mine").get();
		touch(first.findViewById(R.id.btA));
		View d = dialog(first, ButtonEditFragment.class);
		key(d, "=").performClick();
		// Clicking the already checked key again must leave it checked rather than toggle it off.
		key(d, "=").performClick();
		assertTrue(key(d, "=").isChecked());
		click(d, R.id.checkPressHold);
		((SeekBar) d.findViewById(R.id.seekBarVibrateIntensity)).setProgress(40);
		click(d, R.id.btOkButton);
		assertEquals("Key: =", label(first, R.id.btAMode));
		touch(first.findViewById(R.id.btB));
		View backslash = dialog(first, ButtonEditFragment.class);
		key(backslash, "\\").performClick();
		click(backslash, R.id.btOkButton);
		// The activity was never paused or finished, so the dialogs' OK buttons alone must have
		// written the profile.
		assertEquals(json(first), prefs("profiles").getString("Mine", null));

		// A second editor on the same name reloads from the preferences, which completes the round
		// trip.
		ProfileEditorActivity3D second = editor("Mine").get();
		assertEquals(json(first), json(second));
		ButtonConfig a = second.profile.mProfileCurrentConfig.mButtonsMap.get("A");
		assertEquals(46, a.mKeyboardKey);
		assertEquals(0, a.mKeyboardKeyModifier);
		ButtonConfig b = second.profile.mProfileCurrentConfig.mButtonsMap.get("B");
		assertEquals(49, b.mKeyboardKey);
		assertEquals(0, b.mKeyboardKeyModifier);
		assertEquals(40, a.mVibrateIntensity);
		assertEquals("Key: =", label(second, R.id.btAMode));
		FrameLayout.LayoutParams placed = (FrameLayout.LayoutParams) second.findViewById(R.id.btA).getLayoutParams();
		// Positions are held in a 598 by 360 frame and scaled to the root layout; for example, a
		// root 1196 pixels wide turns the x of 446 into a left margin of 892.
		assertEquals(446 * second.rootLayout.getWidth() / 598, placed.leftMargin);
		assertEquals(188 * second.rootLayout.getHeight() / 360, placed.topMargin);
		touch(second.findViewById(R.id.btA));
		// The tap swaps the button's background to the skin's pressed image.
		assertTrue(image(second.findViewById(R.id.btA)).contains("skin3_a_pressed"));
	}

	@Test
	public void dialogsApplyOnOkAndRestoreOnCancel() {
		prefs("macros").edit().putString("jump", "[]").commit();
		ProfileEditorActivity3D a = editor("Mine").get();
		// Without ownership, the editor opens with a dialog already under the "dialog" tag; its OK
		// button is pressed first, before any button dialog is used.
		a.getFragmentManager().findFragmentByTag("dialog").getView().findViewById(R.id.btOK).performClick();
		ShadowLooper.idleMainLooper();

		touch(a.findViewById(R.id.btB));
		View d = dialog(a, ButtonEditFragment.class);
		click(d, R.id.radioMouseRight);
		click(d, R.id.checkEnabled);
		// Cancel must undo both the mode change and the enabled toggle, so B keeps its starting
		// values: mode 1, enabled, and an empty mode label.
		click(d, R.id.btCancel);
		ButtonConfig b = a.profile.mProfileCurrentConfig.mButtonsMap.get("B");
		assertEquals(1, b.mButtonMode);
		assertTrue(b.mEnabled);
		assertEquals("", label(a, R.id.btBMode));

		// The hat button sits inside hatView, so click looks it up there rather than in a dialog.
		click(a.hatView, R.id.btHat);
		click(dialog(a, HatModeFragment.class), R.id.radioKeyArrows);
		click(dialog(a, HatModeFragment.class), R.id.btCancel);
		// Cancel keeps the starting hat mode 1; choosing WASD with OK then stores 3 and shows the
		// WASD label.
		assertEquals(1, a.profile.mProfileCurrentConfig.mHatMode);
		click(a.hatView, R.id.btHat);
		click(dialog(a, HatModeFragment.class), R.id.radioKeyWASD);
		click(dialog(a, HatModeFragment.class), R.id.btOkButton);
		assertEquals(3, a.profile.mProfileCurrentConfig.mHatMode);
		assertEquals("WASD", label(a, R.id.btHatMode));

		touch(a.findViewById(R.id.btPrimaryStick));
		d = dialog(a, EditStickFragment.class);
		click(d, R.id.checkWheel);
		click(d, R.id.btCancel);
		assertFalse(a.profile.mProfileCurrentConfig.mWheel);
		touch(a.findViewById(R.id.btPrimaryStick));
		click(dialog(a, EditStickFragment.class), R.id.radioMouseFree);
		click(dialog(a, EditStickFragment.class), R.id.btOkButton);
		assertEquals(4, a.profile.mProfileCurrentConfig.mButtonsMap.get("PrimaryStick").mButtonMode);
		assertEquals("Mouse: free", label(a, R.id.btPrimaryStickMode));

		touch(a.findViewById(R.id.btM1));
		// The list starts with a "No macro" choice, followed by the names in the "macros"
		// preferences, here the single entry written at the start of the test.
		RadioGroup macros = dialog(a, MacroEditorFragment.class).findViewById(R.id.RadioMacroList);
		assertEquals("No macro", ((RadioButton) macros.getChildAt(0)).getText().toString());
		assertEquals("jump", ((RadioButton) macros.getChildAt(1)).getText().toString());
		macros.getChildAt(1).performClick();
		click(dialog(a, MacroEditorFragment.class), R.id.btOkButton);
		assertEquals("jump", a.profile.mProfileCurrentConfig.mButtonsMap.get("M1").mMacro);
	}

	@Test
	public void nonOwnersSeeTheUpsellAndNothingIsSaved() {
		ActivityController<ProfileEditorActivity3D> c = editor("Mine");
		ProfileEditorActivity3D a = c.get();
		touch(a.findViewById(R.id.btA));
		View d = dialog(a, ButtonEditFragment.class);
		click(d, R.id.radioMouseLeft);
		click(d, R.id.btOkButton);
		assertEquals("Mouse: Left", label(a, R.id.btAMode));
		// Pausing and resuming still writes nothing for a non-owner, although the label shows the
		// edit; afterwards the upsell is the dialog under the tag.
		c.pause().resume();
		assertFalse(prefs("profiles").contains("Mine"));

		Fragment upsell = a.getFragmentManager().findFragmentByTag("dialog");
		assertEquals(InfoDialogFragment.class, upsell.getClass());
		click(upsell.getView(), R.id.btGetProfiles);
		// Robolectric records the started intent instead of launching the store, so the test reads
		// the target class from it.
		assertEquals(StoreActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void a145ProfileLoadsAndIsRewrittenInTheCurrentFormat() {
		// A stored profile that uses the older single-letter field names; the assertions below
		// show what the editor reads from it.
		prefs("profiles").edit().putString("Old", "{\"a\":false,\"b\":false,\"c\":true,\"d\":3,\"e\":true,\"f\":\"Gamepad\","
				+ "\"g\":{\"A\":{\"a\":\"A\",\"b\":true,\"c\":0,\"d\":\"A\",\"e\":\"\",\"f\":2131230000,\"g\":true,\"h\":446,"
				+ "\"i\":188,\"j\":78,\"k\":5,\"l\":40,\"m\":\"RET\",\"n\":0,\"o\":0,\"p\":0,\"q\":0}}}").commit();
		ProfileEditorActivity3D a = editor("Old").get();
		GamepadProfileConfig config = a.profile.mProfileCurrentConfig;
		ButtonConfig btA = config.mButtonsMap.get("A");
		assertEquals("Key: ENT", label(a, R.id.btAMode));
		assertEquals(40, btA.mKeyboardKey);
		assertTrue(btA.mPressAndHold);
		assertTrue(config.mWheel);
		assertEquals(1, config.mHatMode);
		// No purchase is owned here, yet simply opening the profile rewrites the stored text in
		// the current format.
		assertEquals(json(a), prefs("profiles").getString("Old", null));
	}
}
