/*
 * Gson type token describing a list of TimedPacket, used when reading stored macros.
 */
package com.caltelix.maxjoypad_platform;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

class MacroLoadTypeToken extends TypeToken<ArrayList<TimedPacket>>{
}
