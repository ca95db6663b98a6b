package com.caltelix.maxjoypad_platform;

import android.content.Context;

/**
 * An edit dialog: shown with a theme, and given the button config and profile it edits.
 */
public interface ProfileConfigCallback {
	
	public abstract void showWithTheme(android.app.FragmentTransaction transaction, int theme);
	
	public abstract void applyProfile(Context context, ButtonConfig config, GamepadProfileConfig profile);

}
