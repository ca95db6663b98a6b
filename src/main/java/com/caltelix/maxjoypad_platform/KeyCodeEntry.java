package com.caltelix.maxjoypad_platform;

/**
 * Immutable pair of a key type tag and its value.
 */
public final class KeyCodeEntry {
    public final byte type;
    public final int value;

    public KeyCodeEntry(byte type, int value) {
        this.type = type;
        this.value = value;
    }
}
