/*
 * Stand-in for the ads SDK's AdRequest and its Builder: a request without targeting data.
 */
package com.google.android.gms.ads;

import com.google.android.gms.ads.internal.client.zzaa;

public final class AdRequest {
    public final zzaa a = new zzaa();

    public AdRequest(Builder builder) {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest(this);
        }
    }
}
