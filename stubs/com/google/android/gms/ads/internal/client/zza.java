/*
 * Stand-in for the ads SDK's internal ad-click listener interface.
 */
package com.google.android.gms.ads.internal.client;

public interface zza {
}
