/*
 * Stand-in for the billing library's internal helpers: response code and debug message from a
 * service Bundle, and warning logs.
 */
package com.google.android.gms.internal.play_billing;

import android.os.Bundle;
import android.util.Log;

public final class zzb {
    private zzb() {
    }

    /** The RESPONSE_CODE of the Bundle: 6 (error) for no Bundle, 0 when the key is missing. */
    public static int a(Bundle bundle, String tag) {
        return bundle == null ? 6 : bundle.getInt("RESPONSE_CODE");
    }

    /** The DEBUG_MESSAGE of the Bundle, or "". */
    public static String c(Bundle bundle, String tag) {
        return bundle == null ? "" : bundle.getString("DEBUG_MESSAGE", "");
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }

    public static void g(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
