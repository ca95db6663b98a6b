/*
 * Main menu screen: it styles its views, plays a background video, loads a banner ad and connects
 * to the billing service. Billing runs through callbacks: startConnection leads to
 * onBillingSetupFinished, which on success queries in-app purchases. onQueryPurchasesResponse then
 * sets the shared PurchaseState flags and adjusts the layout for them. onResume reapplies the
 * full-pack label from those flags, and onDestroy ends the connection. The migration, setup-info
 * and version helpers read and write the config preferences store.
 */
package com.caltelix.maxjoypad_platform;

import android.app.ActivityManager;
import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import billing.BillingConnection;
import billing.BillingResponse;
import billing.BillingStateListener;
import billing.PendingPurchaseOptions;
import billing.RequestBuilder;
import billing.PurchasesQueryListener;
import skin.SkinCache;
import android.app.Activity;
import state.PurchaseState;

/**
    Main menu activity: play, profiles, macros, connection setup and store.
*/
public class MainActivity extends Activity
        implements BillingStateListener, PurchasesQueryListener {

    public static final int DEFAULT_CODE;
    public Typeface typeface;
    /**
     * Assigned near the end of onCreate. It is null if onCreate fails before that point, which is
     * why onDestroy checks it.
     */
    public BillingConnection billingClient;

    static {
        DEFAULT_CODE = 0;
    }

    @Override
    public void onBillingSetupFinished(BillingResponse billingResult) {
        // Any non-zero response code skips the query, so the PurchaseState flags keep whatever
        // values they already had.
        if (billingResult.responseCode == 0) {
            RequestBuilder queryBuilder = new RequestBuilder(2);
            queryBuilder.value = "inapp";
            billingClient.queryPurchasesAsync(new RequestBuilder(queryBuilder), this);
        }
    }

    @Override
    public void onQueryPurchasesResponse(BillingResponse billingResult, List purchases) {
        // Only the first product id of each purchase is compared, and unmatched ids are ignored.
        // Flags are only ever set to true here, never cleared.
        for (Purchase purchase : (List<Purchase>) purchases) {
            if (purchase.getProducts().get(0).equals("com.caltelix.maxjoypad_platform.noads")) {
                PurchaseState.hasNoAds = true;
            } else if (purchase.getProducts().get(0).equals("com.caltelix.maxjoypad_platform.fullpack")) {
                PurchaseState.hasFullPack = true;
            } else if (purchase.getProducts().get(0).equals("com.caltelix.maxjoypad_platform.macroprofilemanagement")) {
                PurchaseState.hasMacroProfile = true;
            } else if (purchase.getProducts().get(0).equals("com.caltelix.maxjoypad_platform.connectionmanagement")) {
                PurchaseState.hasConnection = true;
            } else if (purchase.getProducts().get(0).equals("com.caltelix.maxjoypad_platform.multiplayer")) {
                PurchaseState.hasMultiplayer = true;
            }
        }

        // Removes the banner and drops the frame layout's ABOVE rule, so the frame is no longer
        // positioned relative to the removed ad view.
        if (PurchaseState.hasFullPack || PurchaseState.hasNoAds) {
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.frameLayouMain);
            RelativeLayout rlayout = (RelativeLayout) findViewById(R.id.relativeMain);
            rlayout.removeView((AdView) findViewById(R.id.adView));
            RelativeLayout.LayoutParams layParams = (RelativeLayout.LayoutParams) frameLayout.getLayoutParams();
            layParams.removeRule(RelativeLayout.ABOVE);
        }

        if (PurchaseState.hasFullPack){
            Button btBuyVip = (Button) findViewById(R.id.btBuyVip);
            btBuyVip.setText(R.string.you_vip);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the status and navigation bars
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
        // requestWindowFeature must come before setContentView, because the framework throws if a
        // feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);

        if (getActionBar() != null)
            getActionBar().hide();

        setContentView(R.layout.activity_main);

        // The font is kept in a public field and reused by showVersion.
        typeface = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");

        TextView textView = (TextView) findViewById(R.id.textViewMAXJoypad);
        textView.setTypeface(typeface);
        Button btPlay = (Button) findViewById(R.id.btPlay);
        btPlay.setTypeface(typeface);
        Button btProfiles = (Button) findViewById(R.id.btProfiles);
        btProfiles.setTypeface(typeface);
        Button btMacro = (Button) findViewById(R.id.btMacro);
        btMacro.setTypeface(typeface);
        Button btConnSetup = (Button) findViewById(R.id.btConnSetup);
        btConnSetup.setTypeface(typeface);
        Button btBuyVip = (Button) findViewById(R.id.btBuyVip);
        btBuyVip.setTypeface(typeface);

        VideoView videoView = (VideoView) findViewById(R.id.videoView);
        Uri video = Uri.parse("android.resource://" + getPackageName() + "/2131558402");
        videoView.setVideoURI(video);
        videoView.start();
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setOnCompletionListener(new VideoCompletionListener(this));
        Animation alphaAnimation = AnimationUtils.loadAnimation(this, R.anim.anim_alpha);
        btBuyVip.startAnimation(alphaAnimation);

        FrameLayout rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Memory class is the per-app heap limit in MB. The skin background loads only above
            // 64, and any exception leaves the layout's default background. SkinCache.background
            // is filled for later use, while this screen sets a separately loaded drawable.
            if (am.getMemoryClass() > 64){
                if (SkinCache.background == null)
                    SkinCache.background = getResources().getDrawable(R.drawable.skin3_background);
                rootLayout.setBackground(getResources().getDrawable(R.drawable.skin3_background));
            }
        } catch (Exception e) {
        }

        AdView mAdView;
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest;
        AdRequest.Builder builder = new AdRequest.Builder();

        adRequest = builder.build();
        mAdView.loadAd(adRequest);

        // IAP billing

        GamepadMouseSender purchasesUpdatedListener = new GamepadMouseSender(2, this);

        // onCreate throws unless these options report that pending purchases for one-time products
        // are enabled.
        PendingPurchaseOptions pendingPurchaseOptions = new PendingPurchaseOptions(false);
        if (!pendingPurchaseOptions.oneTimeProductsEnabled)
            throw new IllegalArgumentException("Pending purchases for one-time products must be supported.");

        billingClient = new BillingConnection(pendingPurchaseOptions, this, purchasesUpdatedListener);

        // Setup and disconnect results arrive at this activity's BillingStateListener methods.
        billingClient.startConnection(this);
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.v("aaaa", "disconnect");
    }

    // Launches the game playing activity.
    public void Play(View view){
        startActivity(new Intent(this, GamepadActivity3D.class));
    }

    /**
     * Menu handlers each open one screen with an explicit intent. The View parameter matches the
     * signature of a layout onClick handler.
     */
    public void ProfileManager(View view){
        startActivity(new Intent(this, ProfileManagerActivity.class));
    }

    public void Settings(View view){
        startActivity(new Intent(this, ConnectionManagerActivity.class));
    }

    public void MacroRecording(View view){
        startActivity(new Intent(this, MacroManagerActivity.class));
    }

    public void Store(View view){
        startActivity(new Intent(this, StoreActivity.class));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Checked again on each resume, so the label reflects a full-pack flag that was set after
        // onCreate.
        if (PurchaseState.hasFullPack){
            Button btBuyVip = (Button) findViewById(R.id.btBuyVip);
            btBuyVip.setText(R.string.you_vip);
        }
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Shows the info dialog unless ShowSetupInfo was stored as false; a missing key counts as
     * true. Any exception from show is dropped, and the dialog is simply not shown.
     */
    public final void showSetupInfo(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
        boolean showSetup = sharedPref.getBoolean("ShowSetupInfo", true);

        if (showSetup) {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            DialogFragment newFragment = new InfoDialogFragment(4);
            try {
                newFragment.show(ft, "dialog");
            } catch (Exception e){
            }
        }
    }

    /*
        Migration of stored preferences from older versions.
        The stored "Version" value is the flag telling whether migration already ran.
     */
    public final void migratePreferences(){
        SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
        String appVer = sharedPref.getString("Version", null);

        // Already at the current version, so there is nothing to migrate.
        if (appVer != null && appVer.equals("1.5.9"))
            return;

        SharedPreferences sharedPrefProfiles = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.profiles", Context.MODE_PRIVATE);
        SharedPreferences sharedPrefMacro = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.macros", Context.MODE_PRIVATE);
        Map<String, String> profilesMap = (HashMap<String, String>) sharedPrefProfiles.getAll();
        Map<String, String> macroMap = (HashMap<String, String>) sharedPrefMacro.getAll();

        // Fresh installation. Just set the flag and exit
        if (appVer == null && profilesMap.size() == 0 && macroMap.size() == 0) {
            saveVersion(sharedPref);
            return;
        }

        // Upgrade of versions 1.3 or above. Just update profiles
        if (appVer != null && (appVer.startsWith("1.3") || appVer.startsWith("1.4") || appVer.startsWith("1.5"))){
            if (profilesMap.size() > 0)
                GamepadProfile.updateProfiles(sharedPrefProfiles, getApplicationContext(), appVer);

            saveVersion(sharedPref);
            return;
        }

        // Older versions: delete stored profiles and macros and reset the selected profile
        if (profilesMap.size() > 0 || macroMap.size() > 0) {
            SharedPreferences.Editor editor = sharedPrefProfiles.edit();
            editor.clear();
            editor.commit();

            editor = sharedPrefMacro.edit();
            editor.clear();
            editor.commit();

            // Opens the same config store as sharedPref, by name, and clears the selected profile.
            editor = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE).edit();
            editor.putString("Profile", null);
            editor.commit();
        }

        saveVersion(sharedPref);
    }

    /**
     * Writes the current version synchronously with commit, so the first check in
     * migratePreferences returns early on the next run.
     */
    public final void saveVersion(SharedPreferences sharedPref){
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("Version", "1.5.9");
        editor.commit();
    }

    /**
     * Shows the localized version label followed by the version, for example "<label>: 1.5.9". It
     * reads the typeface field, so call it after onCreate.
     */
    public final void showVersion(){
        TextView txView = (TextView) findViewById(R.id.textViewVersion);
        txView.setTypeface(typeface);
        String txViewText = getResources().getString(R.string.version);
        txViewText = String.format("%s: %s", txViewText, "1.5.9");
        txView.setText(txViewText);
    }
}
