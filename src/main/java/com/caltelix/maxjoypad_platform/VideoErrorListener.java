/*
 * On a playback error it runs the same steps as the completion listener. It hides videoFrame and
 * resets the system UI flags, then migrates preferences and shows the version and setup info.
 */
package com.caltelix.maxjoypad_platform;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.FrameLayout;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final MainActivity activity;

    @Override
    public final boolean onError(final MediaPlayer mp, final int what, final int extra) {
        final FrameLayout videoFrame = (FrameLayout) activity.findViewById(R.id.videoFrame);
        videoFrame.setVisibility(View.GONE);
        final int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        activity.migratePreferences();
        activity.showVersion();
        activity.showSetupInfo();
        // Returning true marks the error handled, so MediaPlayer does not go on to call its
        // OnCompletionListener.
        return true;
    }

    public VideoErrorListener(final MainActivity mainActivity) {
        activity = mainActivity;
    }
}
