/*
 * Covers how the main menu reacts to owned purchases, the steps that run once the intro video ends
 * or fails, and the store's rows. Ownership comes from the static owned list in BillingConnection,
 * filled before the menu starts so that its purchase query sees it. openStore follows the VIP
 * button to the store and pumps the looper until loading ends, and rows reduces the five product
 * rows to one string of prices or "purchased". The upgrade tests seed the "config", "profiles" and
 * "macros" preferences as an older version left them and check what the first run leaves behind.
 */
package com.caltelix.maxjoypad_platform;

import static com.caltelix.maxjoypad_platform.AppData.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;
import billing.BillingConnection;
import com.google.gson.Gson;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import state.PurchaseState;

/** Jobs 1, 2 and 13: the main menu with the billing query, the steps after the intro video, and the store. */
@RunWith(RobolectricTestRunner.class)
public class StoreJobsTest {

	/**
	 * Prefix of every product id; the item names are appended to it.
	 */
	private static final String ID = "com.caltelix.maxjoypad_platform.";

	/**
	 * The owned-product list and the PurchaseState flags are static, so purchases are forgotten
	 * both before and after each test.
	 */
	@Before
	@After
	public void nothingOwned() {
		AppData.forgetPurchases();
	}

	private static MainActivity startMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Runs the billing callbacks that are posted to the main looper, such as the setup result
		// and the purchase query.
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static void endVideo(MainActivity main, boolean error) {
		VideoView video = main.findViewById(R.id.videoView);
		// The error listener must return true to mark the error as handled; either ending must
		// hide the video frame.
		if (error)
			assertTrue(shadowOf(video).getOnErrorListener().onError(null, 1, 0));
		else
			shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.GONE, main.findViewById(R.id.videoFrame).getVisibility());
	}

	/** Taps VIP on the menu and opens the store it starts, then waits until the store has left its loading panel. */
	private static StoreActivity openStore(MainActivity main) throws Exception {
		main.findViewById(R.id.btBuyVip).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), started.getComponent().getClassName());
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class, started).setup().get();
		// Up to 200 rounds: each one sleeps 10 ms of real time so the billing worker thread can
		// progress, then advances the looper by 60 ms to deliver what it posted and any timeouts
		// that have come due.
		for (int i = 0; i < 200 && store.findViewById(R.id.loadingPanel).getVisibility() != View.GONE; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60));
		}
		// The loop itself never fails, so a store stuck loading is caught here instead.
		assertEquals(View.VISIBLE, store.findViewById(R.id.storeFrameLayout).getVisibility());
		return store;
	}

	/** The text of the row's price view, or "purchased" when the row shows the purchased text instead of Buy. */
	private static String row(StoreActivity store, int rowId, int priceId, int buyId) {
		ViewGroup row = store.findViewById(rowId);
		// A row that still has its Buy button shows a price; otherwise its last child must read
		// the purchased text.
		if (row.findViewById(buyId) != null)
			return ((TextView) row.findViewById(priceId)).getText().toString();
		TextView last = (TextView) row.getChildAt(row.getChildCount() - 1);
		assertEquals(store.getString(R.string.purchased), last.getText().toString());
		return "purchased";
	}

	private static String rows(StoreActivity store) {
		return row(store, R.id.relativeLayoutFullPack, R.id.textViewFullPackPrice, R.id.buttonBuyFullPack) + " "
				+ row(store, R.id.relativeLayoutNoAds, R.id.textViewnNoAdsPrice, R.id.buttonBuyNoAds) + " "
				+ row(store, R.id.relativeLayoutMacroProfile, R.id.textViewMacroProfilePrice, R.id.buttonBuyMacroProfile)
				+ " " + row(store, R.id.relativeLayoutConnection, R.id.textViewConnectionPrice, R.id.buttonBuyConnection)
				+ " " + row(store, R.id.relativeLayoutMultiplayer, R.id.textViewMultiplayerPrice, R.id.buttonBuyMultiplayer);
	}

	@Test
	public void menuStartWithNothingOwnedKeepsBannerAndStoreButton() {
		MainActivity main = startMenu();
		assertNotNull(main.findViewById(R.id.adView));
		assertEquals(main.getString(R.string.menu_store), ((Button) main.findViewById(R.id.btBuyVip)).getText().toString());
		assertFalse(PurchaseState.hasFullPack || PurchaseState.hasNoAds);
	}

	@Test
	public void fullPackOwnedDropsBannerMakesVipAndMarksAllFiveRowsPurchased() throws Exception {
		BillingConnection.addOwnedProductForTest(ID + "fullpack");
		MainActivity main = startMenu();
		assertNull(main.findViewById(R.id.adView));
		RelativeLayout.LayoutParams menuFrame = (RelativeLayout.LayoutParams) main.findViewById(R.id.frameLayouMain)
				.getLayoutParams();
		// getRule gives 0 when no ABOVE rule is set, so the menu frame is no longer laid out above
		// a banner.
		assertEquals(0, menuFrame.getRule(RelativeLayout.ABOVE));
		assertEquals(main.getString(R.string.you_vip), ((Button) main.findViewById(R.id.btBuyVip)).getText().toString());

		StoreActivity store = openStore(main);
		assertEquals("purchased purchased purchased purchased purchased", rows(store));
		assertNull(store.findViewById(R.id.adView));
	}

	@Test
	public void everyItemOwnedSeparatelyShowsAllRowsPurchased() throws Exception {
		for (String item : new String[] {"noads", "fullpack", "macroprofilemanagement", "connectionmanagement", "multiplayer"})
			BillingConnection.addOwnedProductForTest(ID + item);
		// Owning every item separately gives the same rows as the full pack alone.
		assertEquals("purchased purchased purchased purchased purchased", rows(openStore(startMenu())));
	}

	@Test
	public void noAdsOwnedMarksItsRowOnlyAndDropsBothBanners() throws Exception {
		BillingConnection.addOwnedProductForTest(ID + "noads");
		MainActivity main = startMenu();
		assertNull(main.findViewById(R.id.adView));
		assertEquals(main.getString(R.string.menu_store), ((Button) main.findViewById(R.id.btBuyVip)).getText().toString());

		StoreActivity store = openStore(main);
		// Rows come in the order built by rows(): full pack, no ads, macro profile, connection,
		// multiplayer; an unbought row shows an em dash as its price.
		assertEquals("\u2014 purchased \u2014 \u2014 \u2014", rows(store));
		assertNull(store.findViewById(R.id.adView));
	}

	@Test
	public void storeShowsPricesAndABuyEndsUnpaid() throws Exception {
		StoreActivity store = openStore(startMenu());
		assertEquals("\u2014 \u2014 \u2014 \u2014 \u2014", rows(store));
		assertNotNull(store.findViewById(R.id.adView));

		store.findViewById(R.id.buttonBuyMacroProfile).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		boolean unpaid = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MAXJoypad_Store"))
			unpaid |= item.msg.startsWith("onPurchasesUpdated: 3 ");
		assertTrue("the buy reaches onPurchasesUpdated with BILLING_UNAVAILABLE", unpaid);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(store).getNextStartedActivity());
		assertFalse(PurchaseState.hasMacroProfile);
		// After the failed buy there is no toast, no started activity and no new ownership, and
		// the rows are unchanged.
		assertEquals("\u2014 \u2014 \u2014 \u2014 \u2014", rows(store));
	}

	@Test
	public void buyBeforeDetailsArrivedAsksToRetry() {
		// Only create() runs and the looper is never idled, so no billing reply has arrived by the
		// time Buy is pressed.
		StoreActivity store = Robolectric.buildActivity(StoreActivity.class).create().get();
		store.findViewById(R.id.buttonBuyFullPack).performClick();
		assertEquals(store.getString(R.string.retry_buy), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRunSavesVersionShowsItAndTheWelcomeUntilTurnedOff() {
		MainActivity main = startMenu();
		endVideo(main, false);
		// The first run leaves exactly one config entry: the current version.
		assertEquals("{Version=1.5.9}", prefs("config").getAll().toString());
		assertEquals(main.getString(R.string.version) + ": 1.5.9",
				((TextView) main.findViewById(R.id.textViewVersion)).getText().toString());
		Dialog welcome = ShadowDialog.getLatestDialog();
		assertTrue(welcome.isShowing());
		welcome.findViewById(R.id.btDisableWelcome).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(welcome.isShowing());
		// The disable button both dismisses the welcome and stores ShowSetupInfo as false.
		assertFalse(prefs("config").getBoolean("ShowSetupInfo", true));

		MainActivity again = startMenu();
		endVideo(again, true);
		// With the welcome turned off, the second start shows no new dialog, even though its video
		// ended with an error.
		assertEquals(welcome, ShadowDialog.getLatestDialog());
		assertEquals(main.getString(R.string.version) + ": 1.5.9",
				((TextView) again.findViewById(R.id.textViewVersion)).getText().toString());
	}

	@Test
	public void welcomeDialogIsRecreatedWithTheMenu() {
		ActivityController<MainActivity> menu = Robolectric.buildActivity(MainActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		endVideo(menu.get(), false);
		// recreate destroys and rebuilds the activity; the welcome must come back as a fragment
		// under the "dialog" tag.
		menu.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		View welcome = menu.get().getFragmentManager().findFragmentByTag("dialog").getView();
		assertNotNull(welcome.findViewById(R.id.btDisableWelcome));
	}

	@Test
	public void upgradeFrom145ConvertsSingleLetterProfiles() {
		prefs("config").edit().putString("Version", "1.4.5").putString("Profile", "Mine").commit();
		prefs("profiles").edit().putString("Mine", "{\"a\":false,\"b\":false,\"c\":false,\"d\":2,\"e\":true,"
				+ "\"f\":\"Gamepad\",\"g\":{\"A\":{\"b\":false,\"e\":\"\",\"g\":true,\"k\":2,\"l\":4,\"m\":\"RET\","
				+ "\"n\":2,\"o\":5,\"p\":6,\"q\":1},\"HAT\":{\"b\":false,\"k\":1}}}").commit();
		prefs("macros").edit().putString("m1", "[]").commit();
		// Ending the video triggers the upgrade, which converts the stored profile in place.
		endVideo(startMenu(), false);

		GamepadProfileConfig config = new Gson().fromJson(prefs("profiles").getString("Mine", null),
				GamepadProfileConfig.class);
		assertFalse(config.mHatStickMode);
		assertTrue(config.mWheel);
		ButtonConfig a = config.mButtonsMap.get("A");
		assertFalse(a.mEnabled);
		assertTrue(a.mPressAndHold);
		assertEquals(2, a.mButtonMode);
		assertEquals(4, a.mKeyboardKey);
		assertEquals("ENT", a.mKeyboardKeyDesc);
		assertEquals(6, a.mMouseSensitivity);
		// The old map's "HAT" entry ends up under "Hat".
		assertFalse(config.mButtonsMap.get("Hat").mEnabled);
		assertEquals("1.5.9", prefs("config").getString("Version", null));
		assertEquals("Mine", prefs("config").getString("Profile", null));
		// Macros survive this upgrade, and the selected profile is kept.
		assertEquals(1, prefs("macros").getAll().size());
	}

	@Test
	public void upgradeFromOlderVersionClearsProfilesAndMacros() {
		prefs("config").edit().putString("Version", "1.2").putString("Profile", "Mine").commit();
		prefs("profiles").edit().putString("Mine", "{}").commit();
		prefs("macros").edit().putString("m1", "[]").commit();
		// From a version older than that, profiles and macros are wiped and config keeps only the
		// new version, even when the video ends with an error.
		endVideo(startMenu(), true);
		assertEquals("{Version=1.5.9}", prefs("config").getAll().toString());
		assertTrue(prefs("profiles").getAll().isEmpty());
		assertTrue(prefs("macros").getAll().isEmpty());
	}
}
