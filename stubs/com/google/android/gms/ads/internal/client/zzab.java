/*
 * Stand-in for the ads SDK's internal ad client behind an AdView: it keeps the view's listener,
 * sizes and ad unit id, and its ad manager (created on the first load) serves no ad.
 */
package com.google.android.gms.ads.internal.client;

import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.purchase.InAppPurchaseListener;

public final class zzab {
    /** What the last accepted request carried. */
    public static final class LoadedRequest {
        public Object a;
    }

    public final LoadedRequest a = new LoadedRequest();
    public final zzh b = new zzh();
    public AdListener c;
    public zzu e;
    public AdSize[] f;
    public String g;
    public final View h;
    public InAppPurchaseListener i;
    public boolean j;
    private zza listener;

    public zzab(View view) {
        this.h = view;
    }

    public void a(zza listener) {
        this.listener = listener;
    }

    /** Creates the ad manager: one that accepts no request and shows nothing. */
    public void b() {
        e = new zzu() {
            @Override
            public void destroy() {
            }

            @Override
            public String L() {
                return null;
            }

            @Override
            public void e() {
            }

            @Override
            public void h() {
            }

            @Override
            public boolean t0(zzaa request) {
                return false;
            }

            @Override
            public void m0(zzc adListener) {
            }

            @Override
            public void a0(AdSizeParcel adSize) {
            }
        };
    }
}
