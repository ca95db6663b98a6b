/*
 * Stand-in for the ads SDK's internal request-parcel factory. The stand-in hands the request
 * data on unchanged.
 */
package com.google.android.gms.ads.internal.client;

import android.content.Context;

public final class zzh {
    public static zzaa a(Context context, zzaa request) {
        return request;
    }
}
