/*
 * Gson type token describing the TimedPacket list that is written when saving macros.
 */
package com.caltelix.maxjoypad_platform;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class MacroPersistTypeToken extends TypeToken<ArrayList<TimedPacket>> {
}
