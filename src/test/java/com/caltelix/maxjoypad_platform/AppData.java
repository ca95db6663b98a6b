/*
 * Gives tests the app's preference files by short name, plus a way to own or forget products. own
 * runs a full MainActivity lifecycle, so the purchase flags are set by the app's own billing path.
 * forgetPurchases resets both the fake store and PurchaseState, and tests call it in @After.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import billing.BillingConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import state.PurchaseState;

/** Test helper: the app's preferences files, and purchases as the app itself learns them. */
final class AppData {

	static SharedPreferences prefs(String name) {
		// Adds the prefix to the short name, so prefs("connection") opens
		// com.caltelix.maxjoypad.connection.
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.caltelix.maxjoypad." + name,
				Context.MODE_PRIVATE);
	}

	/** The store reports the product as owned, and MainActivity's own purchase query at start takes it in. */
	static void own(String product) {
		// Product ids take the app package as a prefix: own("connectionmanagement") adds
		// com.caltelix.maxjoypad_platform.connectionmanagement.
		BillingConnection.addOwnedProductForTest("com.caltelix.maxjoypad_platform." + product);
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		// Drains whatever the activity left queued on the main looper before own returns.
		ShadowLooper.idleMainLooper();
	}

	/** Purchases are static state that outlives a test: every test starts and ends with nothing owned. */
	static void forgetPurchases() {
		BillingConnection.clearOwnedProductsForTest();
		PurchaseState.hasNoAds = PurchaseState.hasFullPack = PurchaseState.hasMacroProfile = false;
		PurchaseState.hasConnection = PurchaseState.hasMultiplayer = false;
		PurchaseState.noAdsPrice = PurchaseState.fullPackPrice = PurchaseState.macroProfilePrice = null;
		PurchaseState.connectionPrice = PurchaseState.multiplayerPrice = null;
	}
}
