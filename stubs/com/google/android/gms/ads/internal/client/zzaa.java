/*
 * Stand-in for the ads SDK's internal request data behind an AdRequest. The stand-in sends no
 * targeting data, so f stays null.
 */
package com.google.android.gms.ads.internal.client;

public final class zzaa {
    public Object f;
}
