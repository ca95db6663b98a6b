/*
 * Shows the ad banner and a buy dialog to users without the full pack or no-ads unlock, and
 * otherwise shows a toast naming the selected profile.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.util.TypedValue;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import state.PurchaseState;

/**
 * Worker task to put the ad view in place
 */
public final class GamepadAdRunnable implements Runnable
{
    private final GamepadActivity3D activity;

    public GamepadAdRunnable(GamepadActivity3D act)
    {
        activity = act;
    }

    public void run()
    {
        if(!PurchaseState.hasFullPack && !PurchaseState.hasNoAds)
        {
            AdView adView = activity.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            // The root size is converted from pixels to density-independent units.
            int bgX = Math.round(activity.rootLayout.getWidth() / activity.displayDensity);
            int bgY = Math.round(activity.rootLayout.getHeight() / activity.displayDensity);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) adView.getLayoutParams();
            // Integer arithmetic puts the banner's left edge at 149/598 of the width. A root 598
            // dp wide gives 149 dp, and one 640 dp wide gives 159 dp.
            int centering = Math.round((bgX)*149/598); // Centering Ad
            // The top margin works out to 0 for any height.
            layoutParams.setMargins((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, centering, activity.getResources().getDisplayMetrics()), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(bgY*0/360), activity.getResources().getDisplayMetrics()), 0, 0);

            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

            DialogFragment newFragment = new BuyDialogFragment(1);
            try {
                newFragment.show(ft, "dialog");
            } catch (Exception e) {
            }

            // Returning here means the profile toast appears only for users who see no ads.
            return;
        }

        Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.gamepad_profile) + " " + activity.selectedProfile, Toast.LENGTH_SHORT).show();
    }
}
