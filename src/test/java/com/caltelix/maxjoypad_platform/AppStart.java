/*
 * Captures the start screen as an image and a text dump rather than asserting anything. It fakes
 * the end of the intro video, draws the decor view into a bitmap of the same size, and walks the
 * view tree for visible text. It then does the same for any dialog left on top.
 */
package com.caltelix.maxjoypad_platform;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app the way the launcher does (README: the start command): MainActivity created and resumed under
 * Robolectric, the intro video played to its end, then the screen saved as target/main-screen.png and its visible
 * texts printed. Not part of the test run (surefire picks only *Test classes); run it with -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	/**
	 * Has no assertions, so it fails only if startup, drawing or writing the file throws.
	 */
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		VideoView video = activity.findViewById(R.id.videoView);
		// Robolectric plays no video, so the completion callback is called by hand with no player.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		// Runs whatever the completion handler posted, so the screen is drawn in the state that
		// follows the video.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView();
		// Sized from the laid-out decor view. Under the w800dp-h480dp mdpi qualifiers, 1 dp is 1
		// px.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// The path is relative to the working directory, and FileOutputStream fails if target/
		// does not exist.
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved as target/main-screen.png; visible texts:");
		printTexts(root);
		if (ShadowDialog.getLatestDialog() != null) {
			System.out.println("Dialog on top:");
			printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
		}
	}

	private static void printTexts(View view) {
		// Returning here also skips every child of a hidden view.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// Empty texts are skipped, so blank labels do not print empty lines.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + ((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
