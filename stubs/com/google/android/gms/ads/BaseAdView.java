/*
 * Stand-in for the ads SDK's BaseAdView: a plain FrameLayout (so AdView stays a View that can be
 * inflated from XML) holding the ad client. No ad is ever served.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.internal.client.zzab;

public class BaseAdView extends FrameLayout {
    protected final zzab a;

    public BaseAdView(Context context) {
        super(context);
        a = new zzab(this);
    }

    public BaseAdView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        a = new zzab(this);
    }
}
