/*
 * Stand-in for the support library's CompoundButtonCompat: hands on to the framework's button tint.
 */
package compat;

import android.content.res.ColorStateList;
import android.widget.CompoundButton;

public final class ButtonTintHelper {

	private ButtonTintHelper() {
	}

	public static void setButtonTintList(CompoundButton button, ColorStateList tint) {
		button.setButtonTintList(tint);
	}
}
