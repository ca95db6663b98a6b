package com.caltelix.maxjoypad_platform;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/**
 * Carries the generic type ArrayList<TimedPacket> for reading macros during conversion.
 */
class MacroUpdateTypeToken extends TypeToken<ArrayList<TimedPacket>> {
}
