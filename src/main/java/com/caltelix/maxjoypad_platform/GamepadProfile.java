/*
 * Stores one named gamepad configuration as Gson JSON under the profile name in a shared
 * preferences file, and converts older stored formats. Stored text is told apart by probing it:
 * "mHatStickMode" plus "mWheel" marks the current format, while "a": plus "b": marks the 1.4.5
 * format with short field names. Older data is copied onto a fresh default config built by
 * createProfileConfig("Gamepad") and written back, so loadProfile and updateProfiles leave
 * current-format JSON behind. The config is null until createProfileConfig or loadProfile runs.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Iterator;

import state.PurchaseState;
import com.google.gson.Gson;
import com.google.gson.JsonIOException;
import com.google.gson.JsonNull;

@SuppressWarnings({"unused", "deprecation"})
public class GamepadProfile {
    public static final String PROFILES = "com.caltelix.maxjoypad.profiles";

    private SharedPreferences mSharedPrefProfiles = null;
    public String profileName = null;
    public GamepadProfileConfig mProfileCurrentConfig;

    // Only opens the preferences file; nothing is read until loadProfile. A null name becomes
    // "Gamepad".
    public GamepadProfile(String name, Context context) {
        mSharedPrefProfiles = context.getSharedPreferences(PROFILES, Context.MODE_PRIVATE);
        profileName = name == null ? "Gamepad" : name;
    }

    // Writes JSON null when there is no config. An IOException surfaces as an unchecked
    // JsonIOException, and commit writes synchronously.
    public void persist() {
        SharedPreferences.Editor editor = mSharedPrefProfiles.edit();
        Gson mapper = new Gson();
        String json;
        if (mProfileCurrentConfig == null) {
            StringWriter stringWriter = new StringWriter();
            try {
                mapper.toJson(JsonNull.INSTANCE, mapper.newJsonWriter(stringWriter));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            json = stringWriter.toString();
        } else {
            // Serializing with the runtime class keeps any subclass fields in the JSON.
            Class cls = mProfileCurrentConfig.getClass();
            StringWriter stringWriter = new StringWriter();
            try {
                mapper.toJson(mProfileCurrentConfig, cls, mapper.newJsonWriter(stringWriter));
            } catch (IOException e) {
                throw new JsonIOException(e);
            }
            json = stringWriter.toString();
        }
        // The profile name is the key, so this overwrites whatever was stored for it.
        editor.putString(profileName, json);
        editor.commit();
    }

    // the 1.4.5 profile classes keep their short field names so old stored JSON still maps onto them
    public static void updateBuggedProfile(GamepadProfileConfig currentConfig,
                                           GamepadProfileConfig_1_4_5 bugProfile,
                                           String version) {
        currentConfig.mHatStickMode = bugProfile.c;
        // A profile named Gamepad, without a full pack or macro purchase, is forced to hat mode 1
        // whatever was stored.
        currentConfig.mHatMode = bugProfile.f.equals("Gamepad") && !PurchaseState.hasFullPack && !PurchaseState.hasMacroProfile ?
                (byte) 1 : bugProfile.d;
        currentConfig.mWheel = bugProfile.e;
        currentConfig.mName = bugProfile.f;
        Iterator iter = currentConfig.mButtonsMap.values().iterator();
        while (iter.hasNext()) {
            ButtonConfig button = (ButtonConfig) iter.next();
            // With version null or starting "1.5", the old map is keyed by the current name;
            // otherwise Hat, Connect, Rec and Play are looked up in upper case, so "1.4.9" finds
            // "Hat" under "HAT".
            boolean update = version == null || version.startsWith("1.5");
            String buttonName = update ? button.mName : button.mName.equals("Hat") ?
                    "HAT" : button.mName.equals("Connect") ?
                    "CONNECT" : button.mName.equals("Rec") ?
                    "REC" : button.mName.equals("Play") ?
                    "PLAY" : button.mName;
            ButtonConfig_1_4_5 oldButton = bugProfile.g.get(buttonName);
            // Buttons absent from the old map keep their defaults.
            if (oldButton == null) continue;
            button.mEnabled = oldButton.b;
            button.mMacro = oldButton.e;
            button.mPressAndHold = oldButton.g;
            button.mButtonMode = oldButton.k;
            button.mKeyboardKey = oldButton.l;
            try {
                final String oldKeyDesc = oldButton.m;
                // The stored key name "RET" becomes "ENT"; other names are copied unchanged.
                button.mKeyboardKeyDesc = oldKeyDesc == null ?
                        null : oldKeyDesc.equals("RET") ? "ENT" : oldButton.m;
            } catch (Exception e) {
            }
            button.mKeyboardKeyModifier = oldButton.n;
            button.mMouseRange = oldButton.o;
            button.mMouseSensitivity = oldButton.p;
            button.mMouseButton = oldButton.q;
        }

    }

    //upgrade from previous profile versions
    public static void updateProfiles(SharedPreferences sharedPref,
                                      Context context,
                                      String lastVersionSeen) {

        // Returns without work when either argument is null.
        if (sharedPref == null || context == null) return;
        GamepadProfile profile;
        GamepadProfileConfig currentConfig;
        String json;

        // Each key is converted on its own, and a failure only skips that key.
        for (String key : sharedPref.getAll().keySet()) {
            Gson mapper = new Gson();
            try {
                json = sharedPref.getString(key, null);
                if (json == null) continue;
                // The current-format JSON is copied field by field onto a fresh default, so the
                // result follows the current button set.
                if (json.contains("mHatStickMode") && json.contains("mWheel")) {
                    GamepadProfileConfig oldConfig = mapper.fromJson(json, GamepadProfileConfig.class);
                    if (oldConfig == null) continue;
                    profile = new GamepadProfile(key, context);
                    profile.createProfileConfig("Gamepad");
                    currentConfig = profile.getProfileCurrentConfig();
                    currentConfig.mHatStickMode = oldConfig.mHatStickMode;
                    currentConfig.mHatMode = oldConfig.mName.equals("Gamepad") && !PurchaseState.hasFullPack && !PurchaseState.hasMacroProfile ?
                            (byte) 1 : oldConfig.mHatMode;
                    currentConfig.mWheel = oldConfig.mWheel;
                    currentConfig.mName = oldConfig.mName;
                    Iterator iter = currentConfig.mButtonsMap.values().iterator();
                    while (iter.hasNext()) {
                        ButtonConfig button = (ButtonConfig) iter.next();
                        boolean update = lastVersionSeen == null || lastVersionSeen.startsWith("1.5");
                        String buttonName = update ? button.mName : button.mName.equals("Hat") ?
                                "HAT" : button.mName.equals("Connect") ?
                                "CONNECT" : button.mName.equals("Rec") ?
                                "REC" : button.mName.equals("Play") ?
                                "PLAY" : button.mName;
                        // If the stored map lacks this button, the access below throws and the
                        // catch logs it, so that key keeps its old JSON.
                        ButtonConfig oldButton = oldConfig.mButtonsMap.get(buttonName);
                        button.mEnabled = oldButton.mEnabled;
                        button.mButtonMode = oldButton.mButtonMode;
                        button.mPressAndHold = oldButton.mPressAndHold;
                        button.mMacro = oldButton.mMacro;
                        button.mKeyboardKey = oldButton.mKeyboardKey;
                        button.mKeyboardKeyModifier = oldButton.mKeyboardKeyModifier;
                        try {
                            final String oldKeyDesc = oldButton.mKeyboardKeyDesc;
                            button.mKeyboardKeyDesc = oldKeyDesc == null ?
                                    null : oldKeyDesc.equals("RET") ? "ENT" : oldButton.mKeyboardKeyDesc;
                        } catch (Exception npe) {
                        }
                        button.mMouseButton = oldButton.mMouseButton;
                        button.mMouseRange = oldButton.mMouseRange;
                        button.mMouseSensitivity = oldButton.mMouseSensitivity;
                    }
                } else if (json.contains("a\":") && json.contains("b\":")) {
                    GamepadProfileConfig_1_4_5 bugProfile = mapper.fromJson(json, GamepadProfileConfig_1_4_5.class);
                    if (bugProfile == null) continue;
                    profile = new GamepadProfile(key, context);
                    profile.createProfileConfig("Gamepad");
                    currentConfig = profile.getProfileCurrentConfig();
                    updateBuggedProfile(currentConfig, bugProfile, lastVersionSeen);
                } else {
                    //not a profile;
                    continue;
                }
                // Reached only by the two converting branches, and writes the result back under
                // the same key.
                profile.persist();
            } catch (Exception parse) {
                Log.v("error upgrading", parse.toString());
            }
        }
    }

    public void createProfileConfig(String mode) {
        mProfileCurrentConfig = new GamepadProfileConfig(mode);
    }

    public GamepadProfileConfig getProfileCurrentConfig() {
        return mProfileCurrentConfig;
    }

    // Ends with a config in memory in every path except the rethrow, persisting it when it was
    // built from old data or defaults.
    public void loadProfile() {
        Gson mapper = new Gson();

        String json = this.mSharedPrefProfiles.getString(profileName, null);

        if (json != null && json.contains("mHatStickMode") && json.contains("mWheel")) {
            try {
                try {
                    // A failed parse of current-format JSON quietly replaces the config with the
                    // default.
                    this.mProfileCurrentConfig = mapper.fromJson(json, GamepadProfileConfig.class);
                } catch (Exception e) {
                    createProfileConfig("Gamepad");
                }
            } catch (Throwable t) {
                // keep an already loaded config, otherwise fall back to the default before rethrowing
                if (this.mProfileCurrentConfig == null) {
                    createProfileConfig("Gamepad");
                    throw t;
                }
                return;
            }
            // A null result falls through to the default below.
            if (this.mProfileCurrentConfig != null)
                return;
        } else if (json != null && json.contains("a\":") && json.contains("b\":")) {

            GamepadProfileConfig_1_4_5 bugProfile = null;

            try {
                // A failed parse here is ignored and leaves only the default config.
                bugProfile = mapper.fromJson(json, GamepadProfileConfig_1_4_5.class);
            } catch (Exception e) {
            }
            createProfileConfig("Gamepad");
            if (bugProfile != null)
                updateBuggedProfile(this.mProfileCurrentConfig, bugProfile, null);
            // Writing back means the next load reads the current format.
            this.persist();

            return;
        }
        // nothing stored, or the stored profile could not be read
        createProfileConfig("Gamepad");
        this.persist();
    }

    // Must run after a config exists. For each button, type 2 in mode 0 gets mouse range 100 and
    // sensitivity 50; mode 0 becomes 1 and type 7 becomes 0.
    public void updateProfileFrom_1_0_5() {
        Iterator iter = this.mProfileCurrentConfig.mButtonsMap.values().iterator();
        ButtonConfig button;

        while (iter.hasNext()) {
            button = (ButtonConfig) iter.next();
            // The range and sensitivity checks read mButtonMode before the next line changes it,
            // so this order is needed.
            button.mMouseRange = button.mButtonMode == 0 && button.mType == 2 ? 100 : button.mMouseRange;
            button.mMouseSensitivity = button.mButtonMode == 0 && button.mType == 2 ? 50 : button.mMouseSensitivity;
            button.mButtonMode = button.mButtonMode == 0 ? 1 : button.mButtonMode;
            button.mType = button.mType == 7 ? 0 : button.mType;
        }
        // Hat mode is 2 when the hat stick mode is on, otherwise 1.
        this.mProfileCurrentConfig.mHatMode = this.mProfileCurrentConfig.mHatStickMode ? 2 : 1;
    }

}
