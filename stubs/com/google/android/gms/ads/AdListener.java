/*
 * Stand-in for the ads SDK's AdListener. No ad events are ever sent.
 */
package com.google.android.gms.ads;

/**
 * This class lacks the SDK's overridable callbacks, such as onAdLoaded and onAdFailedToLoad.
 */
public class AdListener {
}
