package com.caltelix.maxjoypad_platform;

/**
 * Exceptions
 */
public final class VersionMismatchException extends Exception {}
