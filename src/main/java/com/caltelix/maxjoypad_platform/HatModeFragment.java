package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * Editor panel for the hat's mode. Radio choices edit profileConfig directly, and Cancel restores
 * the saved value.
 */
public class HatModeFragment extends ButtonEditBaseFragment implements ProfileConfigCallback {

    public int savedHatMode;

    /**
     * Only stores references. Views read them later, in setupViews.
     */
    @Override
    public void applyProfile ( final Context context,
                               final ButtonConfig btConfig,
                               final GamepadProfileConfig profileConfig ) {
        this.buttonConfig = btConfig;
        this.profileConfig = profileConfig;
    }

    @Override
    public final void inflateLayout ( final LayoutInflater inflater, final ViewGroup container ) {
        this.rootView = inflater.inflate ( R.layout.fragment_edit_hat, container );
    }

    @Override
    public final void setupViews ( ) {
        final RadioButton radHatMode1 = (RadioButton) this.rootView
                .findViewById ( R.id.radioStickMode );
        radHatMode1.setTypeface ( this.typeface );
        // mHatMode 2 checks the stick option, 3 WASD keys, 4 arrow keys and 1 d-pad. Any other
        // value leaves nothing checked.
        if ( this.profileConfig.mHatMode == 2 ) {
            radHatMode1.setChecked ( true );
        }
        final RadioButton radHatMode2 = (RadioButton) this.rootView
                .findViewById ( R.id.radioKeyWASD );
        radHatMode2.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 3 ) {
            radHatMode2.setChecked ( true );
        }
        final RadioButton radHatMode3 = (RadioButton) this.rootView
                .findViewById ( R.id.radioKeyArrows );
        radHatMode3.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 4 ) {
            radHatMode3.setChecked ( true );
        }
        final RadioButton radHatMode4 = (RadioButton) this.rootView.findViewById ( R.id.radioDpad );
        radHatMode4.setTypeface ( this.typeface );
        if ( this.profileConfig.mHatMode == 1 ) {
            radHatMode4.setChecked ( true );
        }
        // Captured before any change so Cancel (DialogClickListener action 0) can restore it.
        this.savedHatMode = this.profileConfig.mHatMode;
        final RadioGroup grupo = (RadioGroup) this.rootView
                .findViewById ( R.id.radioGrouHATMode );
        // Attached after the initial setChecked calls, so setting the starting state does not fire
        // the listener.
        grupo.setOnCheckedChangeListener ( new RadioCheckedListener ( 0, this ) );
        final Button close = (Button) this.rootView.findViewById ( R.id.btCancel );
        close.setOnClickListener ( new DialogClickListener ( 0, this ) );
    }
}
