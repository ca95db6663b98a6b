/*
 * Declares no methods, so implementing it only tags a type.
 */
package com.caltelix.maxjoypad_platform;

public interface MarkerInterface {

}
