/*
 * When the video in videoFrame finishes, it hides the frame and resets the system UI flags. It
 * then migrates preferences, shows the version and shows setup info, in that order.
 */
package com.caltelix.maxjoypad_platform;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

public final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    public final MainActivity activity;

    @Override
    public final void onCompletion(final MediaPlayer mediaPlayer) {
        final FrameLayout videoFrame = (FrameLayout) activity.findViewById(R.id.videoFrame);
        videoFrame.setVisibility(View.GONE);
        // Passing only this flag replaces the whole visibility flag set, clearing any hide or
        // fullscreen flags set earlier.
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.migratePreferences();
        activity.showVersion();
        activity.showSetupInfo();
    }

    public VideoCompletionListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }
}
