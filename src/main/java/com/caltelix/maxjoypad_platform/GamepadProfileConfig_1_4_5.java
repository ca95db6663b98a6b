/*
 * Holds profile settings under single-letter field names, each paired by comment with a
 * GamepadProfileConfig field; the empty constructor leaves g null.
 */
package com.caltelix.maxjoypad_platform;

import java.util.Map;

class GamepadProfileConfig_1_4_5 {

    public boolean a = false;   // mLeftHanded
    public boolean b = false;   // mHatBellow
    public boolean c = true;    // mHatStickMode
    public int d = 1;           // mHatMode
    public boolean e = false;   // mWheel

    public String f = "";       // mName
    Map<String, ButtonConfig_1_4_5> g;   // mButtonsMap

    public GamepadProfileConfig_1_4_5() {
    }

}
