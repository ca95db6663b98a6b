/*
 * A static holder only: nothing here loads or clears the drawable, so callers must fill it.
 */
package skin;

import android.graphics.drawable.Drawable;

/** The skin3_background drawable, loaded once and shared by every screen. */
public final class SkinCache {
	public static Drawable background;

	private SkinCache() {
	}
}
