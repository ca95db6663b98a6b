/*
 * One radio group listener shared by three screens, chosen by mode, with target cast to that
 * screen's type. Mode 0 sets the hat mode on a HatModeFragment's profile config. Mode 1 sets the
 * macro on a MacroEditorFragment's edited config. Any other mode saves the chosen profile name to
 * the activity's shared preferences.
 */
package com.caltelix.maxjoypad_platform;

import android.content.SharedPreferences;
import android.util.Log;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public final class RadioCheckedListener implements RadioGroup.OnCheckedChangeListener {
    /**
     * Its runtime type must match mode, or the cast in onCheckedChanged throws.
     */
    public final Object target;

    @Override
    public final void onCheckedChanged(RadioGroup group, int checkedId) {
        switch(mode) {
            case 0:
            {
                final HatModeFragment f = (HatModeFragment) target;

                // Ids map to hat modes 1 dpad, 2 stick, 3 WASD and 4 arrows; any other id leaves
                // mHatMode unchanged. The value goes straight into profileConfig.
                if (checkedId == R.id.radioDpad)
                    f.profileConfig.mHatMode = 1;
                else if (checkedId == R.id.radioStickMode)
                    f.profileConfig.mHatMode = 2;
                else if (checkedId == R.id.radioKeyWASD)
                    f.profileConfig.mHatMode = 3;
                else if (checkedId == R.id.radioKeyArrows)
                    f.profileConfig.mHatMode = 4;

                break;
            }
            case 1:
            {
                final MacroEditorFragment fragment = (MacroEditorFragment)target;
                final RadioButton radioButton = (RadioButton) fragment.rootView.findViewById(checkedId);
                // The label equal to the nomacro string is stored as an empty macro name; any
                // other label is stored as is.
                final boolean noMacro = radioButton.getText().toString().equals(fragment.getResources().getString(R.string.nomacro));
                fragment.editedConfig.mMacro = noMacro ? "" : radioButton.getText().toString();
                break;
            }
            case 2:
            default:
            {
                final ProfileManagerActivity activity = (ProfileManagerActivity)target;
                final RadioButton radioButton = (RadioButton) activity.findViewById(checkedId);
                final SharedPreferences.Editor editor = activity.configPrefs.edit();
                editor.putString("Profile", radioButton.getText().toString());
                Log.v("ProfileManager", radioButton.getText().toString());
                // commit writes the preference synchronously before returning.
                editor.commit();
                break;
            }
        }
    }

    public RadioCheckedListener(final int action, final Object target) {
        mode = action;
        this.target = target;
    }


    /**
     * 0 is hat mode, 1 is macro, and anything else is the profile choice.
     */
    public final int mode;
}
