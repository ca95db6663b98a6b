/*
 * Edit dialog for a regular button. It offers a press-and-hold toggle and one binding, chosen from
 * a gamepad button, the left or right mouse button, or a keyboard key picked from a grid, plus a
 * vibrate intensity slider. setupViews checks whichever radio matches the saved config and records
 * its id in checkedId. Slider changes reach editedConfig through VibrateIntensityListener.
 * applyProfile must run before the dialog is shown so that buttonConfig is set.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridLayout;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

public class ButtonEditFragment extends ButtonEditBaseFragment implements ProfileConfigCallback
{
    /**
     * Id of the radio that matches the saved binding, or -1 when none does.
     */
    public int checkedId = -1;

    @Override
    public final void inflateLayout(final LayoutInflater inflater, final ViewGroup container)
    {
        rootView = inflater.inflate(R.layout.fragment_edit_button, container);
    }
    @Override
    public final void setupViews()
    {
        final CheckBox pressHold = (CheckBox) rootView.findViewById(R.id.checkPressHold);
        pressHold.setTypeface(typeface);
        pressHold.setChecked(buttonConfig.mPressAndHold);
        pressHold.setOnCheckedChangeListener(new ToggleListener(this, 0));
        final RadioButton gamepadButton = (RadioButton) rootView.findViewById(R.id.radioGamepadButton);
        gamepadButton.setTypeface(typeface);
        // Mode 1 selects the gamepad button radio.
        if (buttonConfig.mButtonMode == 1)
        {
            gamepadButton.setChecked(true);
            checkedId = R.id.radioGamepadButton;
        }
        // Actions 0 to 3 tell the listener which control was clicked: gamepad, left mouse, right
        // mouse, or a grid key.
        gamepadButton.setOnClickListener(new KeyBindingClickListener(this, 0));
        final RadioButton mouseLButton = (RadioButton) rootView.findViewById(R.id.radioMouseLeft);
        mouseLButton.setTypeface(typeface);
        // Mode 2 is the mouse. mMouseButton 0 checks left, 1 checks right, and any other value
        // checks neither.
        if (buttonConfig.mButtonMode == 2 && buttonConfig.mMouseButton == 0)
        {
            mouseLButton.setChecked(true);
            checkedId = R.id.radioMouseLeft;
        }
        mouseLButton.setOnClickListener(new KeyBindingClickListener(this, 1));
        final RadioButton mouseRButton = (RadioButton) rootView.findViewById(R.id.radioMouseRight);
        mouseRButton.setTypeface(typeface);
        if (buttonConfig.mButtonMode == 2 && buttonConfig.mMouseButton == 1)
        {
            mouseRButton.setChecked(true);
            checkedId = R.id.radioMouseRight;
        }
        mouseRButton.setOnClickListener(new KeyBindingClickListener(this, 2));
        final TextView keyText = (TextView) rootView.findViewById(R.id.textViewKEY);
        keyText.setTypeface(typeface);
        final TextView keyBinding = (TextView) rootView.findViewById(R.id.textViewKEYValue);
        keyBinding.setTypeface(typeface);
        // For mode 5 the key description is shown in parentheses, so a description D appears as "(
        // D )".
        if (buttonConfig.mButtonMode == 5)
            keyBinding.setText("( " + buttonConfig.mKeyboardKeyDesc + " )");
        final GridLayout keyboardGrid = (GridLayout) rootView.findViewById(R.id.KeyboardGridLayout);
        // Every grid child is cast to RadioButton and gets bold text and the key listener before
        // the lookup, so both stay set even when the lookup fails.
        for (int i = 0; i < keyboardGrid.getChildCount(); i++)
        {
            final RadioButton child = (RadioButton) keyboardGrid.getChildAt(i);
            child.setTypeface(child.getTypeface(),Typeface.BOLD);
            child.setOnClickListener(new KeyBindingClickListener(this, 3));
            try
            {
                // Keys are looked up by the radio's label text, and the resulting KeyCodeEntry is
                // stored as the radio's tag.
                final KeyCodeEntry binding = (KeyCodeEntry) KeyTables.keyBindings.get(child.getText());
                child.setTag(binding);
                // A key is checked only in mode 5 when both key code and modifier match, so the
                // same key with another modifier stays unchecked. A null lookup in mode 5 throws
                // on the field read, the exception is caught, and that child is left unchecked.
                if (buttonConfig.mButtonMode == 5
                    && binding.keyCode == buttonConfig.mKeyboardKey &&
                    binding.modifier == buttonConfig.mKeyboardKeyModifier)
                {
                    child.setChecked(true);
                    checkedId = child.getId();
                }
            }
            catch (Exception e)
            {
            }
        }
        final TextView text = (TextView) rootView.findViewById(R.id.textViewVibrate);
        text.setTypeface(typeface);
        // The label is the string followed by the value in ms, so an intensity of 40 ends in "
        // 40ms".
        text.setText(getResources().getString(R.string.vibrate_intensity)+ ' ' + Integer.toString(buttonConfig.mVibrateIntensity) + "ms");
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.seekBarVibrateIntensity);
        seekBar.setProgress(buttonConfig.mVibrateIntensity);
        seekBar.setOnSeekBarChangeListener(new VibrateIntensityListener(this));
    }

    @Override
    public final void applyProfile(final Context context, final ButtonConfig buttonConfig, final GamepadProfileConfig profileConfig)
    {
        // Keeps references, not copies, so pressing OK writes the edited fields straight into the
        // caller's buttonConfig.
        this.buttonConfig = buttonConfig;
        this.profileConfig = profileConfig;
    }
}
