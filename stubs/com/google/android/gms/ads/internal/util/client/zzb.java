/*
 * Stand-in for the ads SDK's internal logger: logs a warning with its cause.
 */
package com.google.android.gms.ads.internal.util.client;

import android.util.Log;

public final class zzb {
    private zzb() {
    }

    public static void h(String message, Throwable throwable) {
        Log.w("Ads", message, throwable);
    }
}
