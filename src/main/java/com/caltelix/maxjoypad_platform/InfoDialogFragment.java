/*
 * Shows one of five title-less info dialogs picked by an int type: Bluetooth instructions,
 * connection accessory, multiplayer, profiles, or welcome for any other value. The type travels in
 * the fragment arguments so onCreate can restore it. onCreateView inflates the matching layout and
 * wires its buttons to listener classes, each given this fragment and an index that tells the
 * buttons apart.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

public final class InfoDialogFragment extends DialogFragment 
{
	/**
	 * Reset from the arguments in onCreate, so onCreateView relies on the bundle value, not the
	 * constructor's.
	 */
	public int type;
	// The system recreates the dialog through this constructor and hands back its arguments.
	public InfoDialogFragment()
	{
		super();
	}
	public InfoDialogFragment(int type)
	{
		super();
		// Kept in the arguments as well, so a recreated dialog gets the same type back.
		this.type=type;
		Bundle args = new Bundle();
		args.putInt("type", type);
		setArguments(args);
	}
	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is null when only the no-argument constructor ran and nothing set
        // arguments, so a bundle with type must be supplied before the dialog is created.
        type = getArguments().getInt("type");

        // Every dialog type is shown without a title.
        int style = DialogFragment.STYLE_NO_TITLE, theme = 0;
        switch (type)
        {
        case 0: //bluetooth instructions
        	style=STYLE_NO_TITLE;
	        break;
        case 1: //connection accessory
        	style=STYLE_NO_TITLE;
	        break;
        case 2: //multiplayer
        	style=STYLE_NO_TITLE;
	        break;
        case 3: //profiles
        	style=STYLE_NO_TITLE;
	        break;
        default: //welcome
        	style=STYLE_NO_TITLE;
	        break;
        }
        
        // A theme of 0 lets DialogFragment pick the default theme for the style.
        setStyle(style, theme);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        // Any type outside 0 to 3 falls to the welcome layout; listing default first does not
        // change which case matches.
        switch (type)
        {
        default: //welcome
        	View v = inflater.inflate(R.layout.fragment_welcome, container);
            Button button = (Button)v.findViewById(R.id.btOK);
            // Both buttons get the same listener class; the int argument, 0 or 1, is the only
            // thing that differs between them.
            button.setOnClickListener(new DismissSetupInfoListener(this,0));
            button = (Button)v.findViewById(R.id.btDisableWelcome);
            button.setOnClickListener(new DismissSetupInfoListener(this,1));
	        return v;
        case 3: //profiles
        	View buyView = inflater.inflate(R.layout.fragment_buy_profile, container);
        	Button buttonProfile = (Button)buyView.findViewById(R.id.btGetProfiles);
        	buttonProfile.setOnClickListener(new ProfileStoreClickListener(this,0));
        	buttonProfile = (Button)buyView.findViewById(R.id.btOK);
        	buttonProfile.setOnClickListener(new ProfileStoreClickListener(this,1));
	        return buyView;
        case 2: //multiplayer
        	// buyView and buttonProfile are declared under case 3 but scoped to the whole switch
        	// block, so case 2 may assign and reuse them.
        	buyView = inflater.inflate(R.layout.fragment_buy_mplayer, container);
        	buttonProfile = (Button)buyView.findViewById(R.id.btGetMultiplayer);
        	buttonProfile.setOnClickListener(new GamepadStoreClickListener(this,0));
        	buttonProfile = (Button)buyView.findViewById(R.id.btOK);
        	buttonProfile.setOnClickListener(new GamepadStoreClickListener(this,1));
	        return buyView;
        case 1: //connection accessory
        	View connectionView = inflater.inflate(R.layout.fragment_buy_connection, container);
        	Button buyConnection = (Button)connectionView.findViewById(R.id.btGetConnection);
        	buyConnection.setOnClickListener(new ConnectionStoreClickListener(this,0));
        	buyConnection = (Button)connectionView.findViewById(R.id.btOK);
        	buyConnection.setOnClickListener(new ConnectionStoreClickListener(this,1));
	        return connectionView;
        case 0: //bluetooth instructions
        	View instructionsView = inflater.inflate(R.layout.fragment_bluetooth_instructions, container);
        	Button btButton = (Button)instructionsView.findViewById(R.id.btOK);
        	// Here the index comes first and the fragment second, the reverse of the other
        	// listeners.
        	btButton.setOnClickListener(new DialogClickListener(2,this));
	        return instructionsView;
        }
    }
}
