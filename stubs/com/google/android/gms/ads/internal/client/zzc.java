/*
 * Stand-in for the ads SDK's internal wrapper that hands an AdListener to the ad manager.
 */
package com.google.android.gms.ads.internal.client;

import com.google.android.gms.ads.AdListener;

public final class zzc {
    public final AdListener listener;

    public zzc(AdListener listener) {
        this.listener = listener;
    }
}
