/*
 * Edit dialog for the profile's hat mode. applyProfile must run before setupViews, because
 * setupViews reads profileConfig to check the radio button matching mHatMode: 1 radioDpad, 2
 * radioStickMode, 3 radioKeyWASD, 4 radioKeyArrows, and any other value leaves none checked.
 * setupViews then saves that mode for cancel and attaches the listeners.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class HatModeFragment extends ButtonEditBaseFragment implements ProfileConfigCallback {

    /**
     * Hat mode at setup time; the cancel button's DialogClickListener writes it back into the
     * profile.
     */
    public int savedHatMode;

    @Override
    public void applyProfile ( final Context context,
                               final ButtonConfig btConfig,
                               final GamepadProfileConfig profileConfig ) {
        // Only stores the references; nothing reads them until setupViews.
        this.buttonConfig = btConfig;
        this.profileConfig = profileConfig;
    }

    @Override
    public final void inflateLayout ( final LayoutInflater inflater, final ViewGroup container ) {
        this.rootView = inflater.inflate ( R.layout.fragment_edit_hat, container );
    }

    @Override
    public final void setupViews ( ) {
        final RadioButton radioStick = (RadioButton) this.rootView
                .findViewById ( R.id.radioStickMode );
        radioStick.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 2 ) {
            radioStick.setChecked ( true );
        }
        final RadioButton radioWasd = (RadioButton) this.rootView
                .findViewById ( R.id.radioKeyWASD );
        radioWasd.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 3 ) {
            radioWasd.setChecked ( true );
        }
        final RadioButton radioArrows = (RadioButton) this.rootView
                .findViewById ( R.id.radioKeyArrows );
        radioArrows.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 4 ) {
            radioArrows.setChecked ( true );
        }
        final RadioButton radioDpad = (RadioButton) this.rootView.findViewById ( R.id.radioDpad );
        radioDpad.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 1 ) {
            radioDpad.setChecked ( true );
        }
        // The mode is saved from the profile, not from a radio button, so a mode with no matching
        // button is restored unchanged on cancel.
        this.savedHatMode = this.profileConfig.mHatMode;
        final RadioGroup grupo = (RadioGroup) this.rootView
                .findViewById ( R.id.radioGrouHATMode );
        // The listener is attached after the initial setChecked calls, so setting up the checked
        // state does not reach it.
        grupo.setOnCheckedChangeListener ( new RadioCheckedListener ( 0, this ) );
        final Button close = (Button) this.rootView.findViewById ( R.id.btCancel );
        // Action 0 restores savedHatMode and dismisses.
        close.setOnClickListener ( new DialogClickListener ( 0, this ) );
    }
}
