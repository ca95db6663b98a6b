/*
 * Stand-in for the ads SDK's internal ad-size parcel sent to the ad manager.
 */
package com.google.android.gms.ads.internal.client;

import android.content.Context;

import com.google.android.gms.ads.AdSize;

public final class AdSizeParcel {
    public final AdSize[] sizes;
    public boolean k;

    public AdSizeParcel(Context context, AdSize[] sizes) {
        this.sizes = sizes;
    }
}
