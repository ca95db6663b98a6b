/*
 * Shares the stick fragment's editedConfig and root view with MouseSettingListener and writes mode
 * numbers and defaults straight into them. Each recognised radio id picks a mode and decides which
 * bars stay enabled. After that, resetDefaults rewrites both values, both labels and both bar
 * positions.
 */
package com.caltelix.maxjoypad_platform;

import android.view.View;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

// Sets the button mode chosen for a stick, enables the mouse seek bars that apply to that mode
// and resets the mouse sensitivity and range to their defaults
public final class MouseModeListener implements RadioGroup.OnCheckedChangeListener
{
    public final SeekBar sensitivityBar;
    public final SeekBar rangeBar;
    public final EditStickFragment owner;
    public final CharSequence sensitivityLabel;
    public final CharSequence rangeLabel;

    public MouseModeListener(EditStickFragment owner, SeekBar sensitivityBar, SeekBar rangeBar, CharSequence sensitivityLabel, CharSequence rangeLabel)
    {
        this.owner = owner;
        this.sensitivityBar = sensitivityBar;
        this.rangeBar = rangeBar;
        this.sensitivityLabel = sensitivityLabel;
        this.rangeLabel = rangeLabel;
    }

    /**
     * Writes 50 and 100 to the config before moving the bars, and formats each label as the label
     * text followed by the percent in parentheses, so a label "Range" reads "Range (100%)".
     */
    public void resetDefaults()
    {
        ButtonEditBaseFragment owner = this.owner;
        ButtonConfig editedConfig = owner.editedConfig;
        editedConfig.mMouseSensitivity = 50;
        editedConfig.mMouseRange = 100;

        TextView desc = (TextView)owner.rootView.findViewById(R.id.textViewSensitivity);
        desc.setText(this.sensitivityLabel + " (" + Integer.toString(50) + "%)");

        desc = (TextView)owner.rootView.findViewById(R.id.textViewRange);
        desc.setText(this.rangeLabel + " (" + Integer.toString(100) + "%)");

        // Disabled bars still take the new progress, so a mode that later enables them starts from
        // 50 and 100.
        this.sensitivityBar.setProgress(50);
        this.rangeBar.setProgress(100);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int i)
    {
        View rBar = this.rangeBar;
        View sBar = this.sensitivityBar;
        ButtonEditBaseFragment owner = this.owner;

        // radioMouseFree gives 4 with both bars enabled and radioMouseSpring gives 3 with only the
        // range bar. radioGamepadAnalogic (1), radioKeyWASD (6) and radioKeyArrows (7) disable
        // both bars.
        if (i == R.id.radioMouseFree) {
            owner.editedConfig.mButtonMode = 4;

            sBar.setEnabled(true);
            rBar.setEnabled(true);
        } else if (i == R.id.radioMouseSpring) {
            owner.editedConfig.mButtonMode = 3;

            sBar.setEnabled(false);
            rBar.setEnabled(true);
        } else if (i == R.id.radioGamepadAnalogic) {
            owner.editedConfig.mButtonMode = 1;

            sBar.setEnabled(false);
            rBar.setEnabled(false);
        } else if (i == R.id.radioKeyWASD) {
            owner.editedConfig.mButtonMode = 6;

            sBar.setEnabled(false);
            rBar.setEnabled(false);
        } else if (i == R.id.radioKeyArrows) {
            owner.editedConfig.mButtonMode = 7;

            sBar.setEnabled(false);
            rBar.setEnabled(false);
        } else {
            // Any other id leaves the mode and the current sensitivity and range untouched.
            return;
        }

        this.resetDefaults();
    }
}
