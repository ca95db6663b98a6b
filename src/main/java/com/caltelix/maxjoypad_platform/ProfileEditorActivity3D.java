/*
 * Editor screen for one gamepad profile, named by the "profile" intent extra. onCreate loads the
 * stored profile or builds a default one and wires both sticks and the hat view. It then walks the
 * current config's buttons to fill each mode label and attach touch listeners whose drawables are
 * looked up by button name. The background, ad setup and a screen refresh are posted to
 * rootLayout, so they run on the UI thread after onCreate returns. openButtonEditFragment records
 * the selected view and config and opens the dialog for that button's type. onResume saves the
 * profile for owners of a qualifying purchase and removes the ad.
 */
package com.caltelix.maxjoypad_platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Method;
import java.util.Map;

import skin.SkinCache;
import android.app.Activity;
import state.PurchaseState;

public class ProfileEditorActivity3D extends Activity{

    public GamepadProfile profile;
    /**
     * Set by openButtonEditFragment, together with selectedButtonConfig, to the view and config
     * being edited.
     */
    public View selectedView;
    public FrameLayout rootLayout;
    public ButtonConfig selectedButtonConfig;
    public String profileName = null;
    public Typeface typeface;
    public float density;
    public View leftPanel;
    public View rightPanel;
    public JoystickView primaryStick;
    public JoystickView secondaryStick;
    public FrameLayout hatView;
    public View hatDpadView;

    /**
     * Created when the activity is constructed, so each listener exists before onCreate attaches
     * it to its stick.
     */
    public final ProfileButtonListener primaryStickListener = new ProfileButtonListener(this, 0);
    public final ProfileButtonListener secondaryStickListener = new ProfileButtonListener(this, 1);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad_profile_editor3d);

        density = getResources().getDisplayMetrics().density;

        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);

        try {
            ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Only above a 64 MB heap class. The drawable is cached in SkinCache.background and
            // reused across screens, and any exception leaves the default background.
            if (am.getMemoryClass() > 64){
                if (SkinCache.background == null)
                    SkinCache.background = getResources().getDrawable(R.drawable.skin3_background);
                rootLayout.setBackground(SkinCache.background);
            }
        } catch (Exception e) {
        }

        typeface = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");

        final SharedPreferences sharedPref = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.profiles", Context.MODE_PRIVATE);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Without extras, profileName stays null, and that null is used below as both the
            // preferences key and the profile name.
            profileName  = extras.getString("profile");
        }

        primaryStick = (JoystickView) findViewById(R.id.btPrimaryStick);
        primaryStick.setMovementConstraint(1);
        primaryStick.setOnJoystickMovedListener(primaryStickListener);

        secondaryStick = (JoystickView) findViewById(R.id.btSecondaryStick);
        secondaryStick.setMovementConstraint(1);
        secondaryStick.setOnJoystickMovedListener(secondaryStickListener);

        hatView = (FrameLayout) findViewById(R.id.btHat);
        hatView.setOnClickListener(new DialogClickListener(3, this));

        // An empty stored string or a missing entry means a new profile, which gets a default
        // "Gamepad" config that only onResume or OK persists (for owners). Any other value goes
        // through loadProfile.
        if ("".equals(sharedPref.getString(profileName, ""))) {
            profile = new GamepadProfile(profileName, getApplicationContext());
            profile.createProfileConfig("Gamepad");
        } else {
            profile = new GamepadProfile(profileName, getApplicationContext());
            profile.loadProfile();
        }

        // Types 4, 5 and 6 are skipped entirely. Other types may get a mode label, and only types
        // 0 and 1 get a touch listener.
        for (Map.Entry<String, ButtonConfig> entry : profile.mProfileCurrentConfig.mButtonsMap.entrySet()) {
            ButtonConfig bt = entry.getValue();

            if (bt.mType == 4 ||
                bt.mType == 5 ||
                bt.mType == 6)
                continue;

            String modeViewName = "bt" + bt.mName + "Mode";

            // getIdentifier returns 0 when no id has that name, so btMode stays null for buttons
            // whose mode label is not in the layout.
            int textViewId = getResources().getIdentifier(modeViewName, "id", "com.caltelix.maxjoypad_platform");
            TextView btMode = null;
            if (textViewId > 0) {
                btMode = (TextView) findViewById(textViewId);
                btMode.setTypeface(typeface);
            }

            // Types 0 and 2 show their button mode, type 3 shows the hat mode
            if (bt.mType == 0 || bt.mType == 2) {
                // Modes outside 2 to 7 leave the label text unchanged. Mode 2 shows the left label
                // for mouse button 0 and the right label for any other value.
                switch (bt.mButtonMode) {
                    case 2:
                        btMode.setText("Mouse" +
                                ": " + (bt.mMouseButton == 0 ?
                                getResources().getString(R.string.left) :
                                getResources().getString(R.string.right)));
                        break;
                    case 3: btMode.setText(R.string.mouse_spring); break;
                    case 4: btMode.setText(R.string.mouse_free); break;
                    case 5:
                        btMode.setText(getResources().getString(R.string.key_) +
                                ": " + bt.mKeyboardKeyDesc);
                        break;
                    case 6: btMode.setText(R.string.key_wasd_mode); break;
                    case 7: btMode.setText(R.string.key_arrows_mode); break;
                }
            } else if (bt.mType == 3) {
                switch (profile.mProfileCurrentConfig.mHatMode) {
                    case 3: btMode.setText(R.string.key_wasd_mode); break;
                    case 4: btMode.setText(R.string.key_arrows_mode); break;
                    default: btMode.setText(""); break;
                }
            }

            if (bt.mType != 0 && bt.mType != 1)
                continue;

            // Example: a button named A uses view id btA and drawables skin3_a_pressed, skin3_a
            // and skin3_a_dis. Any drawable that does not exist resolves to 0.
            String buttonName = "bt" + bt.mName;
            int viewID = getResources().getIdentifier(buttonName, "id", "com.caltelix.maxjoypad_platform");

            if (viewID == 0) Log.v("ProfileEditor", "viewID 0, " + bt.mName);
            else {
                View view = findViewById(viewID);
                if (view != null) {
                    String skin = "skin3_" + bt.mName.toLowerCase();
                    int btResID = getResources().getIdentifier(skin + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
                    int btOriResID = getResources().getIdentifier(skin, "drawable", "com.caltelix.maxjoypad_platform");
                    int btDisResID = getResources().getIdentifier(skin + "_dis", "drawable", "com.caltelix.maxjoypad_platform");

                    view.setOnTouchListener(new ButtonTouchListener(this, btResID, view, bt, btOriResID, btDisResID));
                } else
                    Log.v("ProfileEditor", "bt 0, " + bt.mName);
            }
        }

        // post queues these on the UI thread to run after onCreate returns. ScreenRefresher waits
        // 2000 ms.
        rootLayout.post(new BackgroundTask(this, 0, profile.mProfileCurrentConfig));
        rootLayout.post(new AdSetupRunnable(this));
        rootLayout.postDelayed(new ScreenRefresher(this, 0), 2000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, so an owner's new default
        // profile is stored as soon as the screen appears.
        if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile)
            profile.persist();
        if (PurchaseState.hasFullPack || PurchaseState.hasNoAds){
            // Exceptions from the lookup or the removal are ignored, and the ad stays in place.
            try {
                AdView mAdView = (AdView) rootLayout.findViewById(R.id.adView);
                rootLayout.removeView(mAdView);
            } catch (Exception ignored) {}
        }
    }

    /**
     * Opens the editor dialog for the button whose name is the view's tag.
     * @param view for tag name to find ButtonConfig
     */
    public void openButtonEditFragment(View view) {
        android.app.FragmentTransaction ft = getFragmentManager().beginTransaction();

        selectedView = view;
        // The view's tag must be a key in mButtonsMap.
        ButtonConfig bt = profile.mProfileCurrentConfig.mButtonsMap.get(view.getTag().toString());

        selectedButtonConfig = bt;

        ProfileConfigCallback frag = null;

        // Each fragment is given the selected button config and the whole current profile config
        // before it is shown.
        switch (bt.mType) {
            case 0:
                frag = new ButtonEditFragment();
                break;
            case 1:
                frag = new MacroEditorFragment();
                break;
            case 2:
                frag = new EditStickFragment();
                break;
            case 3:
                frag = new HatModeFragment();
                break;
        }

        frag.applyProfile(getApplicationContext(), bt, profile.mProfileCurrentConfig);

        // The theme id is read through the hidden Context.getThemeResId()
        int themeResId = 0;
        // If reflection fails, the stack trace is printed and the dialog is shown with theme id 0.
        try {
            Method method = Context.class.getMethod("getThemeResId");
            method.setAccessible(true);
            themeResId = (Integer) method.invoke(this);
        } catch (Exception e) {
            e.printStackTrace();
        }

        frag.showWithTheme(ft, themeResId);
    }
}
