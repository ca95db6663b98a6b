/*
 * When neither the no-ads nor the full pack purchase is owned, it loads a banner ad into the
 * profile editor and sets its margins. When neither the full pack nor the macro profile is owned,
 * it then shows an InfoDialogFragment built with argument 3. Margins come from the measured size
 * of the root layout, so before layout both sizes read 0 and the left margin comes out 0.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.util.TypedValue;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import state.PurchaseState;

public final class AdSetupRunnable implements Runnable
{

    public final ProfileEditorActivity3D activity;

    @Override
    public final void run()
    {

        if (!PurchaseState.hasNoAds && !PurchaseState.hasFullPack)
        {
            final AdView adView = (AdView) activity.findViewById(R.id.adView);
            final AdRequest.Builder adRequest = new AdRequest.Builder();
            adView.loadAd(adRequest.build());
            // Converts the root size from pixels to dp. For example, 1196 px at density 2.0 gives
            // w = 598.
            final int w = Math.round(activity.rootLayout.getWidth() / activity.density);
            final int h = Math.round(activity.rootLayout.getHeight() / activity.density);
            final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) adView.getLayoutParams();
            // The left margin is w*149/598 dp in integer math, converted back to pixels: w = 598
            // gives 149 dp, which is 298 px at density 2.0. The top term multiplies by 0, so it is
            // always 0.
            params.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(w * 149 / 598), activity.getResources().getDisplayMetrics()),
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(h * 0 / 360), activity.getResources().getDisplayMetrics()), 0, 0);
        }
        if (!PurchaseState.hasFullPack && !PurchaseState.hasMacroProfile)
        {
            final FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
            final DialogFragment f = new InfoDialogFragment(3);
            try
            {
                // Any exception from show is caught and dropped, and the runnable ends with no
                // dialog on screen.
                f.show(ft, "dialog");
            }
            catch (Exception e)
            {
            }

        }
    }

    public AdSetupRunnable(final ProfileEditorActivity3D context)
    {
        super();
        activity = context;
    }
}
