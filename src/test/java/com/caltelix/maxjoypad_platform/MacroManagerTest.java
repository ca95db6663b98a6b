/*
 * Exercises MacroManagerActivity's create, test and remove buttons, and the recorder's conversion
 * of macros stored with short JSON field names. Macros are stored as JSON strings in the macros
 * preferences, keyed by name. Each test seeds that store, drives the screen by clicks and reads
 * the store back. Purchases are forgotten before each test, so only tests that call AppData.own
 * get the macro features.
 */
package com.caltelix.maxjoypad_platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 11: the macro list (create, test, remove) and macros stored by older versions. */
@RunWith(RobolectricTestRunner.class)
public class MacroManagerTest {

	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * The same preferences the activities read and write, so seeding and checking here see their
	 * data.
	 */
	private final SharedPreferences macros = app.getSharedPreferences("com.caltelix.maxjoypad.macros", 0);

	@Before
	public void nothingOwned() {
		// Purchases are static, so without this a purchase made by an earlier test would carry
		// over.
		AppData.forgetPurchases();
	}

	/** Create, type the name, OK; returns the started screen's intent (null if none). */
	private static Intent create(MacroManagerActivity manager, String name) {
		// Create opens a popup whose name field and OK button are reached through popupContent.
		// Idling lets any start of the recorder reach the shadow, and getNextStartedActivity
		// returns null when nothing started.
		manager.findViewById(R.id.CreateButton).performClick();
		((EditText) manager.popupContent.findViewById(R.id.editMacroName)).setText(name);
		manager.popupContent.findViewById(R.id.buttonOK).performClick();
		ShadowLooper.idleMainLooper();
		return shadowOf(manager).getNextStartedActivity();
	}

	@Test
	public void ownersCreateTestAndRemoveMacros() {
		AppData.own("macroprofilemanagement");
		// One stored macro in the current field format, so the list starts with one row.
		macros.edit().putString("kept", "[{\"mGamepadState\":[1,2,0,0,0,0,0,0],\"mTimeStamp\":0}]").commit();
		MacroManagerActivity manager = Robolectric.buildActivity(MacroManagerActivity.class).setup().get();
		RadioGroup list = manager.findViewById(R.id.RadioMacroList);
		assertEquals(1, list.getChildCount());

		// An empty name starts nothing and shows the empty-name toast.
		assertNull(create(manager, ""));
		assertEquals(app.getString(R.string.macro_name_empty), ShadowToast.getTextOfLatestToast());

		// A new name starts the recorder with the name as an extra. For an owner the name is
		// stored at once and added to the list.
		Intent recorder = create(manager, "new");
		assertEquals(MacroRecordActivity3D.class.getName(), recorder.getComponent().getClassName());
		assertEquals("new", recorder.getStringExtra("macroName"));
		assertTrue(macros.contains("new"));
		assertEquals(2, list.getChildCount());

		// A name already in the store is refused with the exists toast and starts nothing.
		assertNull(create(manager, "new"));
		assertEquals(app.getString(R.string.macro_exist), ShadowToast.getTextOfLatestToast());

		// The seeded macro is the first row; selecting it is what Test and Remove act on.
		RadioButton kept = (RadioButton) list.getChildAt(0);
		kept.performClick();
		manager.findViewById(R.id.TestButton).performClick();
		// Test starts a screen with the selected macro's name as its extra.
		assertEquals(kept.getText().toString(), shadowOf(manager).getNextStartedActivity().getStringExtra("macroName"));

		// Remove deletes both the stored entry and its row.
		manager.findViewById(R.id.RemoveButton).performClick();
		assertFalse(macros.contains(kept.getText().toString()));
		assertEquals(1, list.getChildCount());
	}

	@Test
	public void nonOwnersCanRecordButNotKeepTestOrRemove() {
		// Without the purchase Test and Remove are disabled, yet Create still opens the recorder
		// under the typed name.
		MacroManagerActivity manager = Robolectric.buildActivity(MacroManagerActivity.class).setup().get();
		assertFalse(manager.findViewById(R.id.TestButton).isEnabled());
		assertFalse(manager.findViewById(R.id.RemoveButton).isEnabled());
		assertEquals("try", create(manager, "try").getStringExtra("macroName"));
		// Nothing is stored for a non-owner.
		assertFalse(macros.contains("try"));
	}

	@Test
	public void macroStoredWithOldNamesIsConvertedAndSaved() {
		AppData.own("macroprofilemanagement");
		// Stored with the short field names b and c.
		macros.edit().putString("old", "[{\"b\":[1,2,0,0,0,0,0,0],\"c\":0},{\"b\":[1,0,0,0,0,0,0,0],\"c\":40}]").commit();
		MacroRecordActivity3D recorder = Robolectric.buildActivity(MacroRecordActivity3D.class,
				new Intent(app, MacroRecordActivity3D.class).putExtra("macroName", "old")).setup().get();
		// Loading the macro converts it and rewrites it under the full field names, with the same
		// values in the same order.
		assertTrue(recorder.macroRecorder.hasMacro());
		assertEquals("[{\"mGamepadState\":[1,2,0,0,0,0,0,0],\"mTimeStamp\":0},"
				+ "{\"mGamepadState\":[1,0,0,0,0,0,0,0],\"mTimeStamp\":40}]", macros.getString("old", null));
	}
}
