/*
 * Exercises the profile manager activity. Its radio list is built from the "profiles" preferences,
 * with the "Profile" entry of "config" checked, and the tests use the Create popup and the Edit
 * and Remove buttons as a user would. They cover the toasts that reject a bad name, the editor
 * intent each action starts, and which preferences are written for owners and for non-owners.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.AppData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 9: the profile manager lists, creates, selects, edits and removes profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ProfileManagerTest {

	/**
	 * Runs before and after each test, so a purchase granted in one test never reaches another.
	 */
	@Before
	@After
	public void noPurchases() {
		AppData.forgetPurchases();
	}

	static ProfileManagerActivity manager() {
		ProfileManagerActivity a = Robolectric.buildActivity(ProfileManagerActivity.class).setup().get();
		ShadowLooper.idleMainLooper();
		return a;
	}

	/** Create, type the name, OK; returns the editor intent started, or null. */
	static Intent create(ProfileManagerActivity a, String name) {
		a.findViewById(R.id.CreateButton).performClick();
		// Create shows a PopupWindow rather than a dialog, so the popup is fetched from the
		// application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		((EditText) popup.getContentView().findViewById(R.id.editProfileName)).setText(name);
		popup.getContentView().findViewById(R.id.buttonOK).performClick();
		ShadowLooper.idleMainLooper();
		// Null when the name was rejected and no editor was started.
		return shadowOf(a).getNextStartedActivity();
	}

	static RadioButton radio(ProfileManagerActivity a, String name) {
		RadioGroup list = a.findViewById(R.id.RadioProfileList);
		for (int i = 0; i < list.getChildCount(); i++)
			if (((RadioButton) list.getChildAt(i)).getText().toString().equals(name))
				return (RadioButton) list.getChildAt(i);
		// Null means the profile is not listed, which the removal check relies on.
		return null;
	}

	@Test
	public void createSelectEditAndRemove() {
		prefs("profiles").edit().putString("One", "").putString("Two", "").commit();
		prefs("config").edit().putString("Profile", "Two").commit();
		ProfileManagerActivity a = manager();
		assertEquals(2, ((RadioGroup) a.findViewById(R.id.RadioProfileList)).getChildCount());
		assertTrue(radio(a, "Two").isChecked());
		assertFalse(radio(a, "One").isChecked());

		// An empty name, and a name already in the list, are each rejected with their own toast
		// and start nothing.
		assertEquals(null, create(a, ""));
		assertEquals(a.getString(R.string.profile_empty), ShadowToast.getTextOfLatestToast());
		assertEquals(null, create(a, "One"));
		assertEquals(a.getString(R.string.profile_exist), ShadowToast.getTextOfLatestToast());
		Intent editor = create(a, "Three");
		assertEquals(ProfileEditorActivity3D.class.getName(), editor.getComponent().getClassName());
		assertEquals("Three", editor.getStringExtra("profile"));
		// A non-owner's new profile is listed and selected but not stored.
		assertTrue(radio(a, "Three").isChecked());
		assertFalse(prefs("profiles").contains("Three"));

		radio(a, "One").performClick();
		// Selecting a radio button writes its name as "Profile" straight away.
		assertEquals("One", prefs("config").getString("Profile", null));
		a.findViewById(R.id.EditButton).performClick();
		assertEquals("One", shadowOf(a).getNextStartedActivity().getStringExtra("profile"));
		// Removing the selected profile drops its list entry, its stored value and the "Profile"
		// selection.
		a.findViewById(R.id.RemoveButton).performClick();
		assertEquals(null, radio(a, "One"));
		assertFalse(prefs("profiles").contains("One"));
		assertFalse(prefs("config").contains("Profile"));
	}

	@Test
	public void anOwnersNewProfileIsStoredAndSavedByTheEditor() {
		AppData.own("macroprofilemanagement");
		Intent editor = create(manager(), "Mine");
		// For an owner, the new profile is stored as an empty string before the editor opens; the
		// editor's setup then writes its full JSON.
		assertEquals("", prefs("profiles").getString("Mine", null));
		Robolectric.buildActivity(ProfileEditorActivity3D.class, editor).setup();
		assertTrue(prefs("profiles").getString("Mine", "").contains("\"mButtonsMap\""));
	}
}
