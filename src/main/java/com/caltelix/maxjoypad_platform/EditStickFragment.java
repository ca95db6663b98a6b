/*
 * Builds the stick editing screen from a button configuration and a profile. applyProfile stores
 * both and setupViews dereferences them, so applyProfile must run first. setupViews finds views
 * under rootView and checks the radio button matching mButtonMode. It loads or disables the
 * sensitivity and range seek bars and appends the current percentages to their labels. It then
 * hands the bars and the original label texts to the mode and setting listeners. Only the stick
 * named "PrimaryStick" keeps the wheel checkbox and gets a cancel click handler.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

//---------------------------------------------------
//EditStickFragment fragment
public class EditStickFragment extends ButtonEditBaseFragment implements ProfileConfigCallback {

    /**
     * Starts as the profile's wheel flag for the primary stick; other sticks never set it here.
     */
    public boolean wheelEnabled;

    @Override
    public final void setupViews() {
        SeekBar seekBarSens = (SeekBar) rootView.findViewById(R.id.seekBarSensitivity);
        SeekBar seekBarRange = (SeekBar) rootView.findViewById(R.id.seekBarRange);
        RadioButton radioMouseFree = (RadioButton) rootView.findViewById(R.id.radioMouseFree);
        radioMouseFree.setTypeface(typeface);
        // Mode 4 loads both bars, mode 3 loads range and disables sensitivity, and modes 1, 6 and
        // 7 disable both. Any other mode checks no button and leaves both bars enabled at their
        // layout progress.
        if (buttonConfig.mButtonMode == 4) {
            radioMouseFree.setChecked(true);
            seekBarRange.setProgress(buttonConfig.mMouseRange);
            seekBarSens.setProgress(buttonConfig.mMouseSensitivity);
        }
        RadioButton radioMouseSpring = (RadioButton) rootView.findViewById(R.id.radioMouseSpring);
        radioMouseSpring.setTypeface(typeface);
        if (buttonConfig.mButtonMode == 3) {
            radioMouseSpring.setChecked(true);
            seekBarSens.setEnabled(false);
            seekBarRange.setProgress(buttonConfig.mMouseRange);
        }
        RadioButton radioGamepad = (RadioButton) rootView.findViewById(R.id.radioGamepadAnalogic);
        radioGamepad.setTypeface(typeface);
        if (buttonConfig.mButtonMode == 1) {
            radioGamepad.setChecked(true);
            seekBarSens.setEnabled(false);
            seekBarRange.setEnabled(false);
        }
        RadioButton radioKeysWSAD = (RadioButton) rootView.findViewById(R.id.radioKeyWASD);
        radioKeysWSAD.setTypeface(typeface);
        if (buttonConfig.mButtonMode == 6) {
            radioKeysWSAD.setChecked(true);
            seekBarSens.setEnabled(false);
            seekBarRange.setEnabled(false);
        }
        RadioButton radioKeysArrows = (RadioButton) rootView.findViewById(R.id.radioKeyArrows);
        radioKeysArrows.setTypeface(typeface);
        if (buttonConfig.mButtonMode == 7) {
            radioKeysArrows.setChecked(true);
            seekBarSens.setEnabled(false);
            seekBarRange.setEnabled(false);
        }

        TextView textViewRange = (TextView) rootView.findViewById(R.id.textViewRange);
        textViewRange.setTypeface(typeface);
        CharSequence baseRange = textViewRange.getText();
        // The label keeps its layout text and gains the value, so text T with a range of 40 reads
        // "T (40%)"; the unsuffixed text is what the listeners below receive.
        textViewRange.setText(baseRange + " (" + Integer.toString(buttonConfig.mMouseRange) + "%)");
        TextView textViewSens = (TextView) rootView.findViewById(R.id.textViewSensitivity);
        textViewSens.setTypeface(typeface);
        CharSequence baseSens = textViewSens.getText();
        textViewSens.setText(baseSens + " (" + Integer.toString(buttonConfig.mMouseSensitivity) + "%)");

        RadioGroup stickmodes = (RadioGroup) rootView.findViewById(R.id.radioStickModes);
        stickmodes.setOnCheckedChangeListener(new MouseModeListener(this, seekBarSens, seekBarRange, baseSens, baseRange));

        // The two setting listeners differ only in label text and index: 0 for the sensitivity bar
        // and 1 for the range bar.
        seekBarSens.setOnSeekBarChangeListener(new MouseSettingListener(this, baseSens, 0));
        seekBarRange.setOnSeekBarChangeListener(new MouseSettingListener(this, baseRange, 1));

        if (buttonConfig.mName.equals("PrimaryStick")) {
            //check wheel
            wheelEnabled = profileConfig.mWheel;
            CheckBox checkWheel = (CheckBox) rootView.findViewById(R.id.checkWheel);
            checkWheel.setTypeface(typeface);
            checkWheel.setChecked(wheelEnabled);
            checkWheel.setOnCheckedChangeListener(new ToggleListener(this, 2));

            ((Button) rootView.findViewById(R.id.btCancel)).setOnClickListener(new DialogClickListener(1, this));
        } else {
            // For other sticks the wheel checkbox is removed from its row in mainLayout, and this
            // method attaches no cancel listener.
            LinearLayout ll = (LinearLayout) mainLayout.findViewById(R.id.linearEnableWheel);
            ll.removeView(ll.findViewById(R.id.checkWheel));
        }
    }

    @Override
    public final void inflateLayout(LayoutInflater inflater, ViewGroup parentLayout) {
        // With a non-null parent, inflate attaches the layout to that parent and returns the
        // parent, so rootView is parentLayout and lookups search the whole group.
        this.rootView = inflater.inflate(R.layout.fragment_edit_stick, parentLayout);
    }

    @Override
    public final void applyProfile(Context c, ButtonConfig config, GamepadProfileConfig gamepadConfig) {
        buttonConfig = config;
        profileConfig = gamepadConfig;
    }
}
