package com.caltelix.maxjoypad_platform;

import java.util.Map;

class GamepadProfileConfig_1_4_5 {

    public boolean mLeftHanded = false;
    public boolean mHatBellow = false;
    public boolean mHatStickMode = true;
    public int mHatMode = 1;
    public boolean mWheel = false;

    public String mName = "";
    /**
     * The empty constructor leaves this null, so callers must assign it before use.
     */
    Map<String, ButtonConfig_1_4_5> mButtonsMap;

    public GamepadProfileConfig_1_4_5() {
    }

}
