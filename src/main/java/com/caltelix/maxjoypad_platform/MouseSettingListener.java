/*
 * Copies a seek bar's progress into the edited stick config and its label; mode 0 writes mouse
 * sensitivity and any other mode writes mouse range. The touch flag is ignored, so programmatic
 * setProgress calls update the config just as a drag does.
 */
package com.caltelix.maxjoypad_platform;

import android.widget.SeekBar;
import android.widget.TextView;

public final class MouseSettingListener implements SeekBar.OnSeekBarChangeListener
{
    public final CharSequence label;
    public final int mode;
    public final EditStickFragment owner;

    @Override
    public void onStartTrackingTouch(SeekBar sb)
    {
    }

    @Override
    public void onStopTrackingTouch(SeekBar sb)
    {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean touch)
    {
        int mode = this.mode;
        CharSequence label = this.label;

        ButtonEditBaseFragment owner = this.owner;

        switch (mode) {
            case 0: {
                owner.editedConfig.mMouseSensitivity = progress;

                TextView desc = (TextView)owner.rootView.findViewById(R.id.textViewSensitivity);
                // Progress 75 with the label "Sensitivity" shows "Sensitivity (75%)".
                desc.setText(label + " (" + Integer.toString(progress) + "%)");
                break;
            }
            // Every nonzero mode lands here, so mode 1 and mode 2 both edit the range.
            default: {
                owner.editedConfig.mMouseRange = progress;

                TextView desc = (TextView)owner.rootView.findViewById(R.id.textViewRange);
                desc.setText(label + " (" + Integer.toString(progress) + "%)");
            }
        }
    }

    public MouseSettingListener(EditStickFragment owner, CharSequence label, int mode)
    {
        this.mode = mode;
        this.owner = owner;
        this.label = label;
    }
}
