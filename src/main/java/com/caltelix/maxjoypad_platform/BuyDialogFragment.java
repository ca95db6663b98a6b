/*
 * Purchase prompt dialog with two modes, kept in its arguments, and both modes use an untitled
 * style. Mode 0 offers the macro pack and sends its buttons to MacroDialogClickListener. Any other
 * mode offers ad removal through GamepadStoreClickListener2. On stop, if the macro profile is
 * owned and the store was not just opened, it toasts the host's selected profile.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import state.PurchaseState;

public final class BuyDialogFragment extends DialogFragment {
    /**
     * 0 shows the macro offer; any other value shows the no-ads offer.
     */
    public int mode;
    /**
     * Set by the macro store button and cleared on every stop.
     */
    public boolean storeOpened = false;

    @Override
    public final void onCreate(Bundle bundle) {
        // Reading the mode back from arguments restores it on a recreated instance, where the
        // field itself starts at 0.
        mode = getArguments().getInt("mode");
        switch(mode) {
            case 0:
            {
                super.onCreate(bundle);
                setStyle(STYLE_NO_TITLE, 0);
                break;
            }
            case 1:
            default:
            {
                super.onCreate(bundle);
                setStyle(STYLE_NO_TITLE, 0);
                break;
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        switch(mode) {
            case 0:
            {
                View view = inflater.inflate(R.layout.fragment_buy_macro, container);
                ((Button) view.findViewById(R.id.btGetMacros)).setOnClickListener(new MacroDialogClickListener(this, 0));
                ((Button) view.findViewById(R.id.btOK)).setOnClickListener(new MacroDialogClickListener(this, 1));
                return view;
            }
            case 1:
            default:
            {
                View view = inflater.inflate(R.layout.fragment_buy_noads, container);
                ((Button) view.findViewById(R.id.btRemoveAds)).setOnClickListener(new GamepadStoreClickListener2(this, 0));
                ((Button) view.findViewById(R.id.btOK)).setOnClickListener(new GamepadStoreClickListener2(this, 1));
                return view;
            }
        }
    }

    @Override
    public final void onStop() {
        switch(mode) {
            case 0:
            {
                super.onStop();
                // The toast is skipped after a trip to the store. The host must be a
                // GamepadActivity3D for this cast.
                if (PurchaseState.hasMacroProfile && !storeOpened) {
                    final GamepadActivity3D c = (GamepadActivity3D) getActivity();
                    Toast.makeText(c, getResources().getString(R.string.gamepad_profile) + " " + c.selectedProfile, Toast.LENGTH_SHORT).show();
                }
                // Reset so the next stop toasts again unless the store is opened once more.
                storeOpened = false;
                break;
            }
            case 1:
            default:
            {
                super.onStop();
                if (PurchaseState.hasMacroProfile && !storeOpened) {
                    final GamepadActivity3D c = (GamepadActivity3D) getActivity();
                    Toast.makeText(c, getResources().getString(R.string.gamepad_profile) + " " + c.selectedProfile, Toast.LENGTH_SHORT).show();
                }
                storeOpened = false;
                break;
            }
        }
    }

    // The system recreates the dialog through this constructor and hands back its arguments.
    public BuyDialogFragment() {
    }

    /**
     * Stores the mode in the arguments bundle as well as the field, so onCreate can read it on
     * every creation.
     */
    public BuyDialogFragment(final int mode) {
        this.mode = mode;
        Bundle args = new Bundle();
        args.putInt("mode", mode);
        setArguments(args);
    }
}
