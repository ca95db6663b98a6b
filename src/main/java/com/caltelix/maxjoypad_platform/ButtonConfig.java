/*
 * Holds the settings of one on-screen control as plain public fields, with two ways to build one
 * and a field-by-field copy. newCopyInstance and CopyTo share a single list of fields. A field
 * added to the class must also be added to CopyTo, or every copy will silently drop it.
 */
package com.caltelix.maxjoypad_platform;

/**
 * One control of a profile: a button, macro button, stick, hat or one of Connect/Rec/Play.
 * Gson stores it under these field names, so they are the JSON keys of a saved profile.
 */
public class ButtonConfig {
    public String mName;
    public boolean mEnabled;
    public int mType;
    /**
     * Defaults to empty rather than null for configs built without a macro. The full constructor
     * overwrites it with whatever it is given, null included.
     */
    public String mMacro = "";
    public boolean mPressAndHold;
    public int mBaseDistanceFromLeft;
    public int mBaseDistanceFromTop;
    public int mBaseSize;
    public int mButtonMode;
    /**
     * byte is signed, so key codes above 127 are stored as negative numbers.
     */
    public byte mKeyboardKey;
    public String mKeyboardKeyDesc;
    public byte mKeyboardKeyModifier;
    public int mMouseRange;
    public int mMouseSensitivity;
    public byte mMouseButton;
    public int mVibrateIntensity;

    // Gson builds stored configs through this, so the initialisers above apply to missing keys.
    public ButtonConfig() {
    }

    // label and viewId are taken for the default tables but nothing reads them.
    public ButtonConfig(String name, boolean enabled, int type, String label, String macro, int viewId,
                        boolean pressAndHold, int baseDistanceFromLeft, int baseDistanceFromTop, int baseSize,
                        int buttonMode, byte keyboardKey, byte keyboardKeyModifier,
                        int mouseRange, int mouseSensitivity, byte mouseButton) {
        // The full constructor never sets mKeyboardKeyDesc or mVibrateIntensity, so those fields
        // stay null and 0 after this call.
        mName = name;
        mEnabled = enabled;
        mType = type;
        mMacro = macro;
        mPressAndHold = pressAndHold;
        mBaseDistanceFromLeft = baseDistanceFromLeft;
        mBaseDistanceFromTop = baseDistanceFromTop;
        mBaseSize = baseSize;
        mButtonMode = buttonMode;
        mKeyboardKey = keyboardKey;
        mKeyboardKeyModifier = keyboardKeyModifier;
        mMouseRange = mouseRange;
        mMouseSensitivity = mouseSensitivity;
        mMouseButton = mouseButton;
    }

    /** An independent copy of src, for a dialog to edit. */
    public static ButtonConfig newCopyInstance(ButtonConfig src) {
        // Built through CopyTo, so the copy has exactly the fields that CopyTo lists.
        ButtonConfig copy = new ButtonConfig();
        CopyTo(src, copy);
        return copy;
    }

    /** Writes every value of from into to, in place. */
    public static void CopyTo(ButtonConfig from, ButtonConfig to) {
        // A shallow copy: String fields share the same objects, which is enough because strings
        // are immutable.
        to.mName = from.mName;
        to.mEnabled = from.mEnabled;
        to.mType = from.mType;
        to.mMacro = from.mMacro;
        to.mPressAndHold = from.mPressAndHold;
        to.mBaseDistanceFromLeft = from.mBaseDistanceFromLeft;
        to.mBaseDistanceFromTop = from.mBaseDistanceFromTop;
        to.mBaseSize = from.mBaseSize;
        to.mButtonMode = from.mButtonMode;
        to.mKeyboardKey = from.mKeyboardKey;
        to.mKeyboardKeyDesc = from.mKeyboardKeyDesc;
        to.mKeyboardKeyModifier = from.mKeyboardKeyModifier;
        to.mMouseRange = from.mMouseRange;
        to.mMouseSensitivity = from.mMouseSensitivity;
        to.mMouseButton = from.mMouseButton;
        to.mVibrateIntensity = from.mVibrateIntensity;
    }
}
