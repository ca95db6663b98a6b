/*
 * Slider listener for the vibrate intensity in ButtonEditFragment. Each progress change, whether
 * or not fromUser, is written to editedConfig and shown in the label with an ms suffix. Only the
 * OK path in ButtonEditClickListener copies it into the saved config.
 */
package com.caltelix.maxjoypad_platform;

import android.widget.SeekBar;
import android.widget.TextView;

public final class VibrateIntensityListener implements SeekBar.OnSeekBarChangeListener {
    public final ButtonEditFragment fragment;

    public VibrateIntensityListener(final ButtonEditFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress is stored unscaled, so a progress of 25 is saved as 25 and shown as 25ms.
        fragment.editedConfig.mVibrateIntensity = progress;
        ((TextView) fragment.rootView.findViewById(R.id.textViewVibrate)).setText(fragment.getResources().getString(R.string.vibrate_intensity) + ' ' + Integer.toString(progress) + "ms");
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {

    }
}
