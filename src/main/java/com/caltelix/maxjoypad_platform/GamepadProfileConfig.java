/*
 * Builds an on-screen controller profile as a map from control name to ButtonConfig, plus a few
 * layout flags. The constructor always adds the Connect, Rec and Play controls. It then layers
 * either the gamepad or the keyboard defaults on top, chosen by the profile name; any other name
 * gets only those three. Both default loaders call loadMacros first, so M1 to M6 exist in both
 * layouts. Every loader puts into the same HashMap by name, so calling one again overwrites
 * matching entries rather than duplicating them.
 */
package com.caltelix.maxjoypad_platform;

import java.util.HashMap;
import java.util.Map;

class GamepadProfileConfig {
    public boolean mleftHanded = false;
    public boolean mHatBellow = false;
    public boolean mHatStickMode = true;
    public int mHatMode = 1;
    public boolean mWheel = false;
    public String mName = "";
    /**
     * Keyed by each created config's mName, so the loaders rely on names being unique; a second
     * put with the same name replaces the earlier config.
     */
    Map<String, ButtonConfig> mButtonsMap = new HashMap<>();

    public GamepadProfileConfig(String name) {
        // Runs before the name check so the functional controls are present for every profile,
        // including custom names that load no defaults.
        loadFunctionalButtons();
        // A null name falls back to Gamepad, which then also triggers the gamepad defaults below.
        if (name == null) {
            mName = "Gamepad";
        } else {
            mName = name;
        }
        // Exact, case-sensitive match: "gamepad" or "GAMEPAD" load nothing beyond the functional
        // controls.
        if (mName.equals("Gamepad")) {
            loadDefaultGamepad();
        }

        // The two checks are independent rather than else-if, but mName cannot equal both strings,
        // so at most one default set loads.
        if (mName.equals("Keyboard")) {
            loadDefaultKeyboard();
        }
    }

    /**
     * Adds the macros, then the gamepad controls; every config here passes 1 after its size-like
     * int and zero key bytes, and only the two sticks pass 100 and 50 in the two ints after those
     * bytes.
     */
    public void loadDefaultGamepad() {
        loadMacros();

        // The map key is read back from the created config rather than repeated as a literal, so
        // it is always whatever ButtonConfig stores as mName.
        ButtonConfig btaDefaultConfig = new ButtonConfig("A", true, 0, "A", "", R.id.btA, false, 446, 188, 78, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btaDefaultConfig.mName, btaDefaultConfig);

        ButtonConfig btbDefaultConfig = new ButtonConfig("B", true, 0, "B", "", R.id.btB, false, 505, 132, 78, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btbDefaultConfig.mName, btbDefaultConfig);

        ButtonConfig btxDefaultConfig = new ButtonConfig("X", true, 0, "X", "", R.id.btX, false, 388, 132, 78, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btxDefaultConfig.mName, btxDefaultConfig);

        ButtonConfig btyDefaultConfig = new ButtonConfig("Y", true, 0, "Y", "", R.id.btY, false, 446, 76, 78, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btyDefaultConfig.mName, btyDefaultConfig);


        ButtonConfig btL1DefaultConfig = new ButtonConfig("L1", true, 0, "L1", "", R.id.btL1, false, 493, 281, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btL1DefaultConfig.mName, btL1DefaultConfig);

        ButtonConfig btR1DefaultConfig = new ButtonConfig("R1", true, 0, "R1", "", R.id.btR1, false, 527, 226, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btR1DefaultConfig.mName, btR1DefaultConfig);

        ButtonConfig btL2DefaultConfig = new ButtonConfig("L2", true, 0, "L2", "", R.id.btL2, false, 493, 6, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btL2DefaultConfig.mName, btL2DefaultConfig);

        ButtonConfig btR2DefaultConfig = new ButtonConfig("R2", true, 0, "R2", "", R.id.btR2, false, 527, 61, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btR2DefaultConfig.mName, btR2DefaultConfig);

        ButtonConfig btMenuDefaultConfig = new ButtonConfig("MENU", true, 0, "MENU", "", R.id.btMENU, false, 198, 206, 60, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btMenuDefaultConfig.mName, btMenuDefaultConfig);

        ButtonConfig btBackDefaultConfig = new ButtonConfig("BACK", true, 0, "BACK", "", R.id.btBACK, false, 198, 270, 60, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btBackDefaultConfig.mName, btBackDefaultConfig);

        // Sticks pass 2 as the third argument and an empty label, unlike the face and shoulder
        // buttons, which pass 0 and their own name.
        ButtonConfig btPrimaryStickDefaultConfig = new ButtonConfig("PrimaryStick", true, 2, "", "", R.id.btPrimaryStick, false, 13, 186, 140, 1, (byte) 0, (byte) 0, 100, 50, (byte) 0);
        mButtonsMap.put(btPrimaryStickDefaultConfig.mName, btPrimaryStickDefaultConfig);

        ButtonConfig btSecondaryStickDefaultConfig = new ButtonConfig("SecondaryStick", true, 2, "", "", R.id.btSecondaryStick, false, 358, 231, 110, 1, (byte) 0, (byte) 0, 100, 50, (byte) 0);
        mButtonsMap.put(btSecondaryStickDefaultConfig.mName, btSecondaryStickDefaultConfig);

        // The hat's third argument 3 sets it apart from buttons (0), macros (1), sticks (2) and
        // the functional controls (4 to 6).
        ButtonConfig btHatDefaultConfig = new ButtonConfig("Hat", true, 3, "HAT", "", R.id.btHat, false, 12, 33, 136, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btHatDefaultConfig.mName, btHatDefaultConfig);

    }

    /**
     * Uses the same controls, positions and sizes as loadDefaultGamepad, but each button carries
     * the keyCode and modifier from a KeyTables.keyBindings entry and passes 5 instead of 1; the
     * sticks pass 6 and 7 and the hat 7.
     */
    public void loadDefaultKeyboard() {
        loadMacros();
        mHatMode = 4;   // force Keyboard Mode

        // Each lookup below must find its key name here: a missing entry makes get return null,
        // and the following field access throws NullPointerException, aborting the constructor.
        HashMap<String, KeyCodeEntry> bindings = KeyTables.keyBindings;

        KeyCodeEntry btA = bindings.get("SPC");
        // The modifier is narrowed to byte, so only its low eight bits reach the config.
        ButtonConfig btaDefaultConfig = new ButtonConfig("A", true, 0, "A", "", R.id.btA, false, 446, 188, 78, 5, btA.keyCode, (byte) btA.modifier, 0, 0, (byte) 0);
        // Records the same string used for the lookup above, keeping the stored description and
        // the codes in step.
        btaDefaultConfig.mKeyboardKeyDesc = "SPC";
        mButtonsMap.put(btaDefaultConfig.mName, btaDefaultConfig);

        KeyCodeEntry btB = bindings.get("f");
        ButtonConfig btbDefaultConfig = new ButtonConfig("B", true, 0, "B", "", R.id.btB, false, 505, 132, 78, 5, btB.keyCode, (byte) btB.modifier, 0, 0, (byte) 0);
        btbDefaultConfig.mKeyboardKeyDesc = "f";
        mButtonsMap.put(btbDefaultConfig.mName, btbDefaultConfig);

        KeyCodeEntry btX = bindings.get("x");
        ButtonConfig btxDefaultConfig = new ButtonConfig("X", true, 0, "X", "", R.id.btX, false, 388, 132, 78, 5, btX.keyCode, (byte) btX.modifier, 0, 0, (byte) 0);
        btxDefaultConfig.mKeyboardKeyDesc = "x";
        mButtonsMap.put(btxDefaultConfig.mName, btxDefaultConfig);

        KeyCodeEntry btY = bindings.get("r");
        ButtonConfig btyDefaultConfig = new ButtonConfig("Y", true, 0, "Y", "", R.id.btY, false, 446, 76, 78, 5, btY.keyCode, (byte) btY.modifier, 0, 0, (byte) 0);
        btyDefaultConfig.mKeyboardKeyDesc = "r";
        mButtonsMap.put(btyDefaultConfig.mName, btyDefaultConfig);

        KeyCodeEntry btL1 = bindings.get("q");
        ButtonConfig btL1DefaultConfig = new ButtonConfig("L1", true, 0, "L1", "", R.id.btL1, false, 493, 281, 64, 5, btL1.keyCode, (byte) btL1.modifier, 0, 0, (byte) 0);
        btL1DefaultConfig.mKeyboardKeyDesc = "q";
        mButtonsMap.put(btL1DefaultConfig.mName, btL1DefaultConfig);

        KeyCodeEntry btR1 = bindings.get("e");
        ButtonConfig btR1DefaultConfig = new ButtonConfig("R1", true, 0, "R1", "", R.id.btR1, false, 527, 226, 64, 5, btR1.keyCode, (byte) btR1.modifier, 0, 0, (byte) 0);
        btR1DefaultConfig.mKeyboardKeyDesc = "e";
        mButtonsMap.put(btR1DefaultConfig.mName, btR1DefaultConfig);

        KeyCodeEntry btL2 = bindings.get("z");
        ButtonConfig btL2DefaultConfig = new ButtonConfig("L2", true, 0, "L2", "", R.id.btL2, false, 493, 6, 64, 5, btL2.keyCode, (byte) btL2.modifier, 0, 0, (byte) 0);
        btL2DefaultConfig.mKeyboardKeyDesc = "z";
        mButtonsMap.put(btL2DefaultConfig.mName, btL2DefaultConfig);

        KeyCodeEntry btR2 = bindings.get("c");
        ButtonConfig btR2DefaultConfig = new ButtonConfig("R2", true, 0, "R2", "", R.id.btR2, false, 527, 61, 64, 5, btR2.keyCode, (byte) btR2.modifier, 0, 0, (byte) 0);
        btR2DefaultConfig.mKeyboardKeyDesc = "c";
        mButtonsMap.put(btR2DefaultConfig.mName, btR2DefaultConfig);

        KeyCodeEntry btMenu = bindings.get("ENT");
        ButtonConfig btMenuDefaultConfig = new ButtonConfig("MENU", true, 0, "MENU", "", R.id.btMENU, false, 198, 206, 60, 5, btMenu.keyCode, (byte) btMenu.modifier, 0, 0, (byte) 0);
        btMenuDefaultConfig.mKeyboardKeyDesc = "ENT";
        mButtonsMap.put(btMenuDefaultConfig.mName, btMenuDefaultConfig);

        KeyCodeEntry btBack = bindings.get("ESC");
        ButtonConfig btBackDefaultConfig = new ButtonConfig("BACK", true, 0, "BACK", "", R.id.btBACK, false, 198, 270, 60, 5, btBack.keyCode, (byte) btBack.modifier, 0, 0, (byte) 0);
        btBackDefaultConfig.mKeyboardKeyDesc = "ESC";
        mButtonsMap.put(btBackDefaultConfig.mName, btBackDefaultConfig);

        // Sticks and hat take no key binding: their key bytes stay zero, and unlike the gamepad
        // defaults the sticks pass 0 instead of 100 and 50.
        ButtonConfig btPrimaryStickDefaultConfig = new ButtonConfig("PrimaryStick", true, 2, "", "", R.id.btPrimaryStick, false, 13, 186, 140, 6, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btPrimaryStickDefaultConfig.mName, btPrimaryStickDefaultConfig);

        ButtonConfig btSecondaryStickDefaultConfig = new ButtonConfig("SecondaryStick", true, 2, "", "", R.id.btSecondaryStick, false, 358, 231, 110, 7, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btSecondaryStickDefaultConfig.mName, btSecondaryStickDefaultConfig);

        ButtonConfig btHatDefaultConfig = new ButtonConfig("Hat", true, 3, "HAT", "", R.id.btHat, false, 12, 33, 136, 7, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btHatDefaultConfig.mName, btHatDefaultConfig);

    }

    /**
     * Adds Connect, Rec and Play with third arguments 4, 5 and 6; the constructor calls it for
     * every profile, and calling it again resets those three entries.
     */
    public void loadFunctionalButtons() {
        ButtonConfig btConnectDefaultConfig = new ButtonConfig("Connect", true, 4, "", "", R.id.btConnect, false, 187, 110, 82, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btConnectDefaultConfig.mName, btConnectDefaultConfig);

        ButtonConfig btRecDefaultConfig = new ButtonConfig("Rec", true, 5, "", "", R.id.btRec, false, 282, 162, 65, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btRecDefaultConfig.mName, btRecDefaultConfig);

        ButtonConfig btPlayDefaultConfig = new ButtonConfig("Play", true, 6, "", "", R.id.btPlay, false, 282, 236, 65, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(btPlayDefaultConfig.mName, btPlayDefaultConfig);
    }

    /**
     * Adds M1 to M6, each with third argument 1; both default loaders call it, so the macro
     * positions are identical in the gamepad and keyboard layouts.
     */
    public void loadMacros() {
        ButtonConfig macro1 = new ButtonConfig("M1", true, 1, "M1", "", R.id.btM1, false, 421, 5, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro1.mName, macro1);

        ButtonConfig macro2 = new ButtonConfig("M2", true, 1, "M2", "", R.id.btM2, false, 371, 50, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro2.mName, macro2);

        ButtonConfig macro3 = new ButtonConfig("M3", true, 1, "M3", "", R.id.btM3, false, 323, 98, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro3.mName, macro3);

        ButtonConfig macro4 = new ButtonConfig("M4", true, 1, "M4", "", R.id.btM4, false, 292, 157, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro4.mName, macro4);

        ButtonConfig macro5 = new ButtonConfig("M5", true, 1, "M5", "", R.id.btM5, false, 292, 224, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro5.mName, macro5);

        ButtonConfig macro6 = new ButtonConfig("M6", true, 1, "M6", "", R.id.btM6, false, 292, 290, 64, 1, (byte) 0, (byte) 0, 0, 0, (byte) 0);
        mButtonsMap.put(macro6.mName, macro6);
    }

}
