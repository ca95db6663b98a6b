package com.caltelix.maxjoypad_platform;

import android.content.Context;

/**
 * Callbacks for a closed dialog's result code and for applying a button config to a profile.
 */
public interface ProfileConfigCallback {
	
	public abstract void onDialogResult(android.app.FragmentTransaction dialog, int resultCode);
	
	public abstract void applyProfile(Context context, ButtonConfig config, GamepadProfileConfig profile);

}
