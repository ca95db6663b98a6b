package com.caltelix.maxjoypad_platform;

/**
 * Immutable pair of a keyboard report key code and its modifier.
 */
public final class KeyCodeEntry {
    public final byte keyCode;
    public final int modifier;

    public KeyCodeEntry(byte keyCode, int modifier) {
        this.keyCode = keyCode;
        this.modifier = modifier;
    }
}
