/*
 * The fields are volatile, so a value written on one thread is seen by readers on another without
 * locking. They start as false and null.
 */
package state;

/** What the billing results say is owned, and the store's prices; set only by the billing callbacks. */
public final class PurchaseState {
	public static volatile boolean hasNoAds, hasFullPack, hasMacroProfile, hasConnection, hasMultiplayer;
	public static volatile String noAdsPrice, fullPackPrice, macroProfilePrice, connectionPrice, multiplayerPrice;

	private PurchaseState() {
	}
}
