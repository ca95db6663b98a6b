/*
 * Holds static lookup data for key output: a map from key names to KeyCodeEntry objects, fixed
 * two-byte key pairs for eight stick directions and for none, and two functions that turn stick x
 * and y into one of those pairs. The static initializer fills the map once, when the class loads.
 * Both functions compute the stick's length and angle the same way and differ only in returning
 * arrow pairs or WASD pairs. Returned arrays are the shared static instances, so callers must not
 * write into them.
 */
package com.caltelix.maxjoypad_platform;

import java.util.HashMap;

public abstract class KeyTables {

    /**
     * Raw HashMap keyed by String with KeyCodeEntry values. Lookups are case-sensitive, so "a" and
     * "A" are separate entries, and multi-character names such as "F1", "UP" or "BKS" name special
     * keys. The map is public and mutable, so a put made anywhere changes it for every reader.
     */
    public static final HashMap keyBindings = new HashMap();
    static
    {
        //control keys
        keyBindings.put("BKS", new KeyCodeEntry((byte)42, 0x00));
        keyBindings.put("TAB", new KeyCodeEntry((byte)43, 0x00));
        keyBindings.put("ENT", new KeyCodeEntry((byte)40, 0x00));
        keyBindings.put("SPC", new KeyCodeEntry((byte)44, 0x00));
        keyBindings.put("ESC", new KeyCodeEntry((byte)41, 0x00));
        //ASCII characters
        keyBindings.put("!", new KeyCodeEntry((byte)30, 0x02));
        keyBindings.put("\"", new KeyCodeEntry((byte)52, 0x02));
        keyBindings.put("#", new KeyCodeEntry((byte)32, 0x02));
        keyBindings.put("$", new KeyCodeEntry((byte)33, 0x02));
        keyBindings.put("%", new KeyCodeEntry((byte)34, 0x02));
        keyBindings.put("&", new KeyCodeEntry((byte)36, 0x02));
        keyBindings.put("'", new KeyCodeEntry((byte)52, 0x00));
        keyBindings.put("(", new KeyCodeEntry((byte)38, 0x02));
        keyBindings.put(")", new KeyCodeEntry((byte)39, 0x02));
        keyBindings.put("*", new KeyCodeEntry((byte)37, 0x02));
        keyBindings.put("+", new KeyCodeEntry((byte)46, 0x02));
        keyBindings.put(",", new KeyCodeEntry((byte)54, 0x00));
        keyBindings.put("-", new KeyCodeEntry((byte)45, 0x00));
        keyBindings.put(".", new KeyCodeEntry((byte)55, 0x00));
        keyBindings.put("/", new KeyCodeEntry((byte)56, 0x00));
        // "0" shares code 39 with ")", while "1" to "9" run from 30 to 38, so 0 comes after 9
        // rather than before 1.
        keyBindings.put("0", new KeyCodeEntry((byte)39, 0x00));
        keyBindings.put("1", new KeyCodeEntry((byte)30, 0x00));
        keyBindings.put("2", new KeyCodeEntry((byte)31, 0x00));
        keyBindings.put("3", new KeyCodeEntry((byte)32, 0x00));
        keyBindings.put("4", new KeyCodeEntry((byte)33, 0x00));
        keyBindings.put("5", new KeyCodeEntry((byte)34, 0x00));
        keyBindings.put("6", new KeyCodeEntry((byte)35, 0x00));
        keyBindings.put("7", new KeyCodeEntry((byte)36, 0x00));
        keyBindings.put("8", new KeyCodeEntry((byte)37, 0x00));
        keyBindings.put("9", new KeyCodeEntry((byte)38, 0x00));
        keyBindings.put(":", new KeyCodeEntry((byte)51, 0x02));
        keyBindings.put(";", new KeyCodeEntry((byte)51, 0x00));
        keyBindings.put("<", new KeyCodeEntry((byte)54, 0x02));
        keyBindings.put("=", new KeyCodeEntry((byte)46, 0x00));
        keyBindings.put(">", new KeyCodeEntry((byte)55, 0x02));
        keyBindings.put("?", new KeyCodeEntry((byte)56, 0x02));
        keyBindings.put("@", new KeyCodeEntry((byte)31, 0x02));
        // Letters run in order from code 4 to 29, upper and lower case alike, so a letter's code
        // is 4 plus its zero-based position: "m" is 4 + 12 = 16.
        keyBindings.put("A", new KeyCodeEntry((byte)4, 0x02));
        keyBindings.put("B", new KeyCodeEntry((byte)5, 0x02));
        keyBindings.put("C", new KeyCodeEntry((byte)6, 0x02));
        keyBindings.put("D", new KeyCodeEntry((byte)7, 0x02));
        keyBindings.put("E", new KeyCodeEntry((byte)8, 0x02));
        keyBindings.put("F", new KeyCodeEntry((byte)9, 0x02));
        keyBindings.put("G", new KeyCodeEntry((byte)10, 0x02));
        keyBindings.put("H", new KeyCodeEntry((byte)11, 0x02));
        keyBindings.put("I", new KeyCodeEntry((byte)12, 0x02));
        keyBindings.put("J", new KeyCodeEntry((byte)13, 0x02));
        keyBindings.put("K", new KeyCodeEntry((byte)14, 0x02));
        keyBindings.put("L", new KeyCodeEntry((byte)15, 0x02));
        keyBindings.put("M", new KeyCodeEntry((byte)16, 0x02));
        keyBindings.put("N", new KeyCodeEntry((byte)17, 0x02));
        keyBindings.put("O", new KeyCodeEntry((byte)18, 0x02));
        keyBindings.put("P", new KeyCodeEntry((byte)19, 0x02));
        keyBindings.put("Q", new KeyCodeEntry((byte)20, 0x02));
        keyBindings.put("R", new KeyCodeEntry((byte)21, 0x02));
        keyBindings.put("S", new KeyCodeEntry((byte)22, 0x02));
        keyBindings.put("T", new KeyCodeEntry((byte)23, 0x02));
        keyBindings.put("U", new KeyCodeEntry((byte)24, 0x02));
        keyBindings.put("V", new KeyCodeEntry((byte)25, 0x02));
        keyBindings.put("W", new KeyCodeEntry((byte)26, 0x02));
        keyBindings.put("X", new KeyCodeEntry((byte)27, 0x02));
        keyBindings.put("Y", new KeyCodeEntry((byte)28, 0x02));
        keyBindings.put("Z", new KeyCodeEntry((byte)29, 0x02));
        keyBindings.put("[", new KeyCodeEntry((byte)47, 0x00));
        keyBindings.put("\\", new KeyCodeEntry((byte)49, 0x00));
        keyBindings.put("]", new KeyCodeEntry((byte)48, 0x00));
        keyBindings.put("^", new KeyCodeEntry((byte)35, 0x02));
        keyBindings.put("_", new KeyCodeEntry((byte)45, 0x02));
        keyBindings.put("`", new KeyCodeEntry((byte)53, 0x00));
        keyBindings.put("a", new KeyCodeEntry((byte)4, 0x00));
        keyBindings.put("b", new KeyCodeEntry((byte)5, 0x00));
        keyBindings.put("c", new KeyCodeEntry((byte)6, 0x00));
        keyBindings.put("d", new KeyCodeEntry((byte)7, 0x00));
        keyBindings.put("e", new KeyCodeEntry((byte)8, 0x00));
        keyBindings.put("f", new KeyCodeEntry((byte)9, 0x00));
        keyBindings.put("g", new KeyCodeEntry((byte)10, 0x00));
        keyBindings.put("h", new KeyCodeEntry((byte)11, 0x00));
        keyBindings.put("i", new KeyCodeEntry((byte)12, 0x00));
        keyBindings.put("j", new KeyCodeEntry((byte)13, 0x00));
        keyBindings.put("k", new KeyCodeEntry((byte)14, 0x00));
        keyBindings.put("l", new KeyCodeEntry((byte)15, 0x00));
        keyBindings.put("m", new KeyCodeEntry((byte)16, 0x00));
        keyBindings.put("n", new KeyCodeEntry((byte)17, 0x00));
        keyBindings.put("o", new KeyCodeEntry((byte)18, 0x00));
        keyBindings.put("p", new KeyCodeEntry((byte)19, 0x00));
        keyBindings.put("q", new KeyCodeEntry((byte)20, 0x00));
        keyBindings.put("r", new KeyCodeEntry((byte)21, 0x00));
        keyBindings.put("s", new KeyCodeEntry((byte)22, 0x00));
        keyBindings.put("t", new KeyCodeEntry((byte)23, 0x00));
        keyBindings.put("u", new KeyCodeEntry((byte)24, 0x00));
        keyBindings.put("v", new KeyCodeEntry((byte)25, 0x00));
        keyBindings.put("w", new KeyCodeEntry((byte)26, 0x00));
        keyBindings.put("x", new KeyCodeEntry((byte)27, 0x00));
        keyBindings.put("y", new KeyCodeEntry((byte)28, 0x00));
        keyBindings.put("z", new KeyCodeEntry((byte)29, 0x00));
        keyBindings.put("{", new KeyCodeEntry((byte)47, 0x02));
        keyBindings.put("|", new KeyCodeEntry((byte)49, 0x02));
        keyBindings.put("}", new KeyCodeEntry((byte)48, 0x02));
        keyBindings.put("~", new KeyCodeEntry((byte)53, 0x02));
        //function keys
        keyBindings.put("F1", new KeyCodeEntry((byte)58, 0x00));
        keyBindings.put("F2", new KeyCodeEntry((byte)59, 0x00));
        keyBindings.put("F3", new KeyCodeEntry((byte)60, 0x00));
        keyBindings.put("F4", new KeyCodeEntry((byte)61, 0x00));
        keyBindings.put("F5", new KeyCodeEntry((byte)62, 0x00));
        keyBindings.put("F6", new KeyCodeEntry((byte)63, 0x00));
        keyBindings.put("F7", new KeyCodeEntry((byte)64, 0x00));
        keyBindings.put("F8", new KeyCodeEntry((byte)65, 0x00));
        keyBindings.put("F9", new KeyCodeEntry((byte)66, 0x00));
        keyBindings.put("F10", new KeyCodeEntry((byte)67, 0x00));
        keyBindings.put("F11", new KeyCodeEntry((byte)68, 0x00));
        keyBindings.put("F12", new KeyCodeEntry((byte)69, 0x00));
        keyBindings.put("PSR", new KeyCodeEntry((byte)70, 0x00));
        keyBindings.put("SCL", new KeyCodeEntry((byte)71, 0x00));
        keyBindings.put("CPL", new KeyCodeEntry((byte)57, 0x00));
        keyBindings.put("NML", new KeyCodeEntry((byte)83, 0x00));
        keyBindings.put("INS", new KeyCodeEntry((byte)73, 0x00));
        keyBindings.put("HME", new KeyCodeEntry((byte)74, 0x00));
        keyBindings.put("PUP", new KeyCodeEntry((byte)75, 0x00));
        keyBindings.put("DEL", new KeyCodeEntry((byte)76, 0x00));
        keyBindings.put("END", new KeyCodeEntry((byte)77, 0x00));
        keyBindings.put("PDW", new KeyCodeEntry((byte)78, 0x00));
        // RIG, LEF, DOW and UP, at 79 to 82, supply the codes reused by the arrow pairs below.
        keyBindings.put("RIG", new KeyCodeEntry((byte)79, 0x00));
        keyBindings.put("LEF", new KeyCodeEntry((byte)80, 0x00));
        keyBindings.put("DOW", new KeyCodeEntry((byte)81, 0x00));
        keyBindings.put("UP", new KeyCodeEntry((byte)82, 0x00));
    }

    /**
     * A single direction puts its code in the first slot and 0x00 in the second, while a diagonal
     * puts the vertical key first and the horizontal key second. The codes match "w" 26, "d" 7,
     * "s" 22 and "a" 4 in the map.
     */
    public static final byte[] wasdUpKeys = {(byte)26, (byte)0x00};
    public static final byte[] wasdRightKeys = {(byte)7, (byte)0x00};
    public static final byte[] wasdDownKeys = {(byte)22, (byte)0x00};
    public static final byte[] wasdLeftKeys = {(byte)4, (byte)0x00};
    public static final byte[] wasdUpLeftKeys = {(byte)26, (byte)4};
    public static final byte[] wasdUpRightKeys = {(byte)26, (byte)7};
    public static final byte[] wasdDownLeftKeys = {(byte)22, (byte)4};
    public static final byte[] wasdDownRightKeys = {(byte)22, (byte)7};

    /**
     * Arrow pairs follow the same layout, using the UP 82, RIG 79, DOW 81 and LEF 80 codes.
     */
    public static final byte[] arrowUpKeys = {(byte)82, (byte)0x00};
    public static final byte[] arrowRightKeys = {(byte)79, (byte)0x00};
    public static final byte[] arrowDownKeys = {(byte)81, (byte)0x00};
    public static final byte[] arrowLeftKeys = {(byte)80, (byte)0x00};
    public static final byte[] arrowUpLeftKeys = {(byte)82, (byte)80};
    public static final byte[] arrowUpRightKeys = {(byte)82, (byte)79};
    public static final byte[] arrowDownLeftKeys = {(byte)81, (byte)80};
    public static final byte[] arrowDownRightKeys = {(byte)81, (byte)79};

    /**
     * Both slots are 0x00; returned for a stick inside the dead zone or exactly on a sector
     * boundary.
     */
    public static final byte[] noDirectionKeys = {(byte)0x00, (byte)0x00};


    /*--------------------------------------------------------------------
      stickArrowKeys() - Converts a joypad stick movement to an arrow key pair.
     --------------------------------------------------------------------*/
    public static byte[] stickArrowKeys(int x, int y){

        // The squares are int arithmetic, so the length is exact only while x*x + y*y fits in an
        // int, which holds when both values lie between -32767 and 32767.
        double mag = Math.sqrt(x*x+y*y);
        // atan2 gives radians from -π to π, and positive y gives positive angles, which this code
        // maps to down: +1.57 is down and -1.57 is up.
        double angle = Math.atan2(y,x);

        // Dead zone: a length under 10 gives no keys. Example: x 5, y 5 has length 7.07 and
        // returns noDirectionKeys.
        if(mag < 10) return noDirectionKeys;
        // Sectors use strict bounds at ±0.35, ±1.05, ±1.85 and ±2.65, so an angle exactly on one
        // of them matches no branch and reaches the final else. Example: x 20, y 20 has length
        // 28.3 and angle 0.785, which lies between 0.35 and 1.05 and returns arrowDownRightKeys.
        if(angle > -.35 && angle < .35) {
            return arrowRightKeys;
        }
        else if(angle < -2.65 || angle > 2.65){
            return arrowLeftKeys;
        }
        else if(angle > 1.05 && angle < 1.85) {
            return arrowDownKeys;
        }
        else if(angle < -1.05 && angle > -1.85){
            // Example: x 0, y -30 gives -1.571 and returns arrowUpKeys.
            return arrowUpKeys;
        }
        else if(angle < -.35 && angle > -1.05){
            return arrowUpRightKeys;
        }
        else if(angle < -1.85 && angle > -2.65){
            return arrowUpLeftKeys;
        }
        else if(angle > .35 && angle < 1.05){
            return arrowDownRightKeys;
        }
        else if(angle > 1.85 && angle < 2.65){
            return arrowDownLeftKeys;
        }
        else return noDirectionKeys;

    }

    /*--------------------------------------------------------------------
      stickWasdKeys() - Converts a joypad stick movement to a WASD key pair.
     --------------------------------------------------------------------*/
    public static byte[] stickWasdKeys(int x, int y){

        // Same length and angle as stickArrowKeys, with the same int overflow limit on x and y.
        double mag = Math.sqrt(x*x+y*y);
        double angle = Math.atan2(y,x);

        // Same dead zone and sector bounds as stickArrowKeys, so a given stick position selects
        // the same direction in both tables.
        if(mag < 10){
            return noDirectionKeys;
        }
        // Example: x 30, y 5 gives angle 0.165, inside ±0.35, and returns wasdRightKeys.
        if(angle > -.35 && angle < .35) {
            return wasdRightKeys;
        }
        else if(angle < -2.65 || angle > 2.65){
            return wasdLeftKeys;
        }
        else if(angle > 1.05 && angle < 1.85) {
            return wasdDownKeys;
        }
        else if(angle < -1.05 && angle > -1.85){
            return wasdUpKeys;
        }
        else if(angle < -.35 && angle > -1.05){
            // Example: x 20, y -20 gives -0.785 and returns wasdUpRightKeys.
            return wasdUpRightKeys;
        }
        else if(angle < -1.85 && angle > -2.65){
            return wasdUpLeftKeys;
        }
        else if(angle > .35 && angle < 1.05){
            return wasdDownRightKeys;
        }
        else if(angle > 1.85 && angle < 2.65){
            return wasdDownLeftKeys;
        }
        else return noDirectionKeys;

    }
}
