/*
 * Gives Gson a field for each short key it keeps. Keys with no field here, such as the layout
 * values, are skipped by Gson's default reading and so are lost in the upgrade.
 */
package com.caltelix.maxjoypad_platform;

/**
 * A button as profiles saved by version 1.4.5 store it: single-letter JSON keys in the order of
 * ButtonConfig's constructor (mKeyboardKeyDesc sits at m). Read only by GamepadProfile's upgrade.
 */
class ButtonConfig_1_4_5 {
    public boolean b;   // mEnabled
    public String e;    // mMacro
    public boolean g;   // mPressAndHold
    public int k;       // mButtonMode
    public byte l;      // mKeyboardKey
    public String m;    // mKeyboardKeyDesc
    public byte n;      // mKeyboardKeyModifier
    public int o;       // mMouseRange
    public int p;       // mMouseSensitivity
    public byte q;      // mMouseButton
}
