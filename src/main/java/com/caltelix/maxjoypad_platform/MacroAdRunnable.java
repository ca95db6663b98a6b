/*
 * Loads and places the ad banner unless a purchase disables ads. It then either names the current
 * profile in a toast or, without the full pack or macro profile unlock, opens the buy dialog.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import state.PurchaseState;

/**
 * Worker task to put the ad view in place
 */
public final class MacroAdRunnable implements Runnable
{
    private final MacroRecordActivity3D activity;

    public MacroAdRunnable(MacroRecordActivity3D act)
    {
        activity = act;
    }

    public void run()
    {
        if(!PurchaseState.hasNoAds && !PurchaseState.hasFullPack)
        {
            AdView adView = activity.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            activity.positionView(adView, 149, 0);
        }

        // Ads and this check are independent. A no-ads buyer without the macro unlock still gets
        // the buy dialog, and a macro-unlock buyer without no-ads sees both the ad and the toast.
        if(PurchaseState.hasFullPack || PurchaseState.hasMacroProfile)
        {
            // A null profileName skips the toast but still returns before the dialog.
            if(activity.profileName != null)
                Toast.makeText(activity.getApplicationContext(), activity.getResources().getString(R.string.gamepad_profile) + " " + activity.profileName, Toast.LENGTH_SHORT).show();
            return;
        }

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        DialogFragment newFragment = new BuyDialogFragment(0);
        try {
            // Exceptions from showing the dialog are swallowed.
            newFragment.show(ft, "dialog");
        } catch (Exception e) {
        }
    }
}
