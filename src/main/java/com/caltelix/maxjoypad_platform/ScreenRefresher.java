/*
 * Because it changes views it must run on the UI thread. The host is cast by mode: mode 0 requires
 * a ProfileEditorActivity3D and any other mode a StoreActivity, otherwise run throws
 * ClassCastException. Both paths read the static purchase flags and price strings in PurchaseState
 * at the moment run executes. Mode 0 tests three controls against the banner's on-screen rectangle
 * and gives each overlapped one a scaled disabled skin. The store path swaps owned items' buy
 * buttons for a purchased view, fills in the other prices, drops the banner after a no-ads
 * purchase and then reveals the store.
 */
package com.caltelix.maxjoypad_platform;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import state.PurchaseState;

// Mode 0 disables the profile editor controls covered by the ad banner,
// any other mode fills the store screen with the current prices and purchases
public final class ScreenRefresher implements Runnable
{
    public final Activity host;
    public final int mode;

    public ScreenRefresher(Activity host, int mode)
    {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                // Nothing is disabled once either the full pack or no-ads is owned.
                if (PurchaseState.hasFullPack || PurchaseState.hasNoAds)
                    return;

                ProfileEditorActivity3D editActivity = (ProfileEditorActivity3D) this.host;

                View adView = (AdView) editActivity.findViewById(R.id.adView);

                // If the banner or any of the three controls is missing, nothing is changed.
                if ((adView == null) || (editActivity.hatDpadView == null) || (editActivity.leftPanel == null)
                        || (editActivity.rightPanel == null))
                    return;

                Rect adRect = new Rect();
                // Rectangles are compared in screen terms, and Rect.intersects needs a real
                // overlap, so a banner whose top is at 1000 does not hit a panel whose bottom is
                // at 1000.
                adView.getGlobalVisibleRect(adRect);

                // One Rect is reused; each getGlobalVisibleRect call overwrites it for the next
                // control.
                Rect rect = new Rect();
                editActivity.leftPanel.getGlobalVisibleRect(rect);

                if (Rect.intersects(adRect, rect)) {
                    // The panel is disabled before its background is replaced with the disabled
                    // skin.
                    editActivity.leftPanel.setEnabled(false);
                    // The drawable is looked up by name in this package at run time.
                    int id = editActivity.getResources()
                            .getIdentifier("skin3_m1_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                    Bitmap bmp = BitmapFactory.decodeResource(editActivity.getResources(), id);

                    Bitmap scaled;
                    // Scaled to the panel's current pixel size, so the panel must already be laid
                    // out; a zero width or height makes createScaledBitmap throw
                    // IllegalArgumentException.
                    scaled = Bitmap.createScaledBitmap(bmp, editActivity.leftPanel.getWidth(), editActivity.leftPanel.getHeight(), true);

                    editActivity.leftPanel.setBackground(new BitmapDrawable(editActivity.getResources(), scaled));
                }

                // The same overlap check for the right panel, with its own skin.
                editActivity.rightPanel.getGlobalVisibleRect(rect);

                if (Rect.intersects(adRect, rect)) {
                    editActivity.rightPanel.setEnabled(false);
                    int id = editActivity.getResources()
                            .getIdentifier("skin3_m2_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                    Bitmap bmp = BitmapFactory.decodeResource(editActivity.getResources(), id);

                    Bitmap scaled;
                    scaled = Bitmap.createScaledBitmap(bmp, editActivity.rightPanel.getWidth(), editActivity.rightPanel.getHeight(), true);

                    editActivity.rightPanel.setBackground(new BitmapDrawable(editActivity.getResources(), scaled));
                }

                // The same check again for the hat dpad view.
                editActivity.hatDpadView.getGlobalVisibleRect(rect);

                if (Rect.intersects(adRect, rect)) {
                    editActivity.hatDpadView.setEnabled(false);
                    int id = editActivity.getResources()
                            .getIdentifier("skin3_l2_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                    Bitmap bmp = BitmapFactory.decodeResource(editActivity.getResources(), id);

                    Bitmap scaled;
                    scaled = Bitmap.createScaledBitmap(bmp, editActivity.hatDpadView.getWidth(), editActivity.hatDpadView.getHeight(), true);

                    editActivity.hatDpadView.setBackground(new BitmapDrawable(editActivity.getResources(), scaled));
                }

                break;
            }
            default:
            {
                // Any mode other than 0 refreshes the store screen.
                final StoreActivity storeActivity = (StoreActivity) this.host;

                LinearLayout fullPack = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutFullPack);

                // Looked up before the branch because the full-pack path removes it and the other
                // path fills it.
                TextView priceFullPack = (TextView) fullPack.findViewById(R.id.textViewFullPackPrice);

                // The full pack marks all five rows as purchased, whatever the individual flags
                // say.
                if (PurchaseState.hasFullPack) {
                    View buyBtnView = fullPack.findViewById(R.id.buttonBuyFullPack);

                    fullPack.removeView(buyBtnView);
                    fullPack.removeView(priceFullPack);
                    // The removed button's layout params are reused so the purchased view takes
                    // the same size; addView appends it, so it ends up last in the row.
                    fullPack.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());

                    LinearLayout noAdsParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutNoAds);

                    buyBtnView = noAdsParent.findViewById(R.id.buttonBuyNoAds);

                    noAdsParent.removeView(buyBtnView);
                    noAdsParent.removeView(noAdsParent.findViewById(R.id.textViewnNoAdsPrice));
                    noAdsParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());

                    LinearLayout macros = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutMacroProfile);

                    buyBtnView = macros.findViewById(R.id.buttonBuyMacroProfile);

                    macros.removeView(buyBtnView);
                    macros.removeView(macros.findViewById(R.id.textViewMacroProfilePrice));
                    macros.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());

                    LinearLayout connParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutConnection);

                    buyBtnView = connParent.findViewById(R.id.buttonBuyConnection);

                    connParent.removeView(buyBtnView);
                    connParent.removeView(connParent.findViewById(R.id.textViewConnectionPrice));
                    connParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());

                    LinearLayout mulParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutMultiplayer);

                    buyBtnView = mulParent.findViewById(R.id.buttonBuyMultiplayer);

                    mulParent.removeView(buyBtnView);
                    mulParent.removeView(mulParent.findViewById(R.id.textViewMultiplayerPrice));
                    mulParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());
                } else {
                    // Without the full pack, each remaining row shows either its price or, when
                    // that item is owned, the purchased view, swapped in the same way as above.
                    priceFullPack.setText(PurchaseState.fullPackPrice);

                    LinearLayout noAdsParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutNoAds);

                    if (PurchaseState.hasNoAds) {
                        View buyBtnView = noAdsParent.findViewById(R.id.buttonBuyNoAds);

                        noAdsParent.removeView(buyBtnView);
                        noAdsParent.removeView(noAdsParent.findViewById(R.id.textViewnNoAdsPrice));
                        noAdsParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());
                    } else {
                        ((TextView) noAdsParent.findViewById(R.id.textViewnNoAdsPrice)).setText(PurchaseState.noAdsPrice);
                    }

                    LinearLayout macros = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutMacroProfile);

                    if (PurchaseState.hasMacroProfile) {
                        View buyBtnView = macros.findViewById(R.id.buttonBuyMacroProfile);

                        macros.removeView(buyBtnView);
                        macros.removeView(macros.findViewById(R.id.textViewMacroProfilePrice));
                        macros.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());
                    } else {
                        ((TextView) macros.findViewById(R.id.textViewMacroProfilePrice)).setText(PurchaseState.macroProfilePrice);
                    }

                    LinearLayout connParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutConnection);

                    if (PurchaseState.hasConnection) {
                        View buyBtnView = connParent.findViewById(R.id.buttonBuyConnection);

                        connParent.removeView(buyBtnView);
                        connParent.removeView(connParent.findViewById(R.id.textViewConnectionPrice));
                        connParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());
                    } else {
                        ((TextView) connParent.findViewById(R.id.textViewConnectionPrice)).setText(PurchaseState.connectionPrice);
                    }

                    LinearLayout mulParent = (LinearLayout) storeActivity.findViewById(R.id.relativeLayoutMultiplayer);

                    if (PurchaseState.hasMultiplayer) {
                        View buyBtnView = mulParent.findViewById(R.id.buttonBuyMultiplayer);

                        mulParent.removeView(buyBtnView);
                        mulParent.removeView(mulParent.findViewById(R.id.textViewMultiplayerPrice));
                        mulParent.addView(storeActivity.createPurchasedView(), buyBtnView.getLayoutParams());
                    } else {
                        ((TextView) mulParent.findViewById(R.id.textViewMultiplayerPrice)).setText(PurchaseState.multiplayerPrice);
                    }

                    // hasFullPack is false in this branch, so this removes the banner only after a
                    // no-ads purchase; clearing adsEnabled keeps a later run from trying to remove
                    // it again.
                    if ((PurchaseState.hasFullPack || PurchaseState.hasNoAds) && storeActivity.adsEnabled) {
                        LinearLayout mainLayout = (LinearLayout) storeActivity.findViewById(R.id.linearMain);
                        mainLayout.removeView((AdView) storeActivity.findViewById(R.id.adView));
                        storeActivity.adsEnabled = false;
                    }
                }

                // Shown last, after every row is filled, in both purchase paths.
                View loading = storeActivity.findViewById(R.id.loadingPanel);
                loading.setVisibility(View.GONE);
                View store = storeActivity.findViewById(R.id.storeFrameLayout);
                store.setVisibility(View.VISIBLE);
            }
        }
    }
}
