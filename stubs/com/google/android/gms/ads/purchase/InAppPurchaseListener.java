/*
 * Stand-in for the ads SDK's InAppPurchaseListener. Nothing calls it.
 */
package com.google.android.gms.ads.purchase;

public interface InAppPurchaseListener {
}
