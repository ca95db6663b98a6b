/*
 * Base for the button edit dialogs. It builds the header label, the enabled check box and the OK
 * and Cancel buttons, and has the subclass inflate its layout and wire its own controls. Edits go
 * into editedConfig, a fresh copy of buttonConfig made each time the view is created. Only the OK
 * listener copies them back, and Cancel drops them. buttonConfig must be set before the view is
 * created, because its fields are read here.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

public abstract class ButtonEditBaseFragment extends DialogFragment {
    public LinearLayout mainLayout;
    public GamepadProfileConfig profileConfig;
    /**
     * Working copy that the subclass controls write into while the dialog is open.
     */
    public ButtonConfig editedConfig;
    /**
     * Config being edited; pressing OK overwrites its fields from editedConfig.
     */
    public ButtonConfig buttonConfig;
    public View rootView;
    public Typeface typeface;


    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        editedConfig = ButtonConfig.newCopyInstance(buttonConfig);
        // The subclass must assign rootView here, since every lookup below reads from it.
        inflateLayout(inflater, container);
        typeface = Typeface.createFromAsset(getActivity().getAssets(), "XoloniumRegular.otf");
        mainLayout = (LinearLayout) rootView.findViewById(R.id.mainLinearLayout);

        final TextView properties = (TextView) rootView.findViewById(R.id.textProperties);
        properties.setTypeface(typeface);

        final CheckBox enabledCheck = (CheckBox) rootView.findViewById(R.id.checkEnabled);
        enabledCheck.setTypeface(typeface);

        final TextView propText = (TextView) rootView.findViewById(R.id.textProperties);
        // Appends a space and the button's mName to the label's layout text, so a button named A
        // ends the label with " A".
        propText.setText(propText.getText() + " " + buttonConfig.mName);

        final Button okButton = (Button) rootView.findViewById(R.id.btOkButton);
        okButton.setTypeface(typeface);
        // Action 0 is OK, which commits the copy, and action 1 is Cancel, which only dismisses.
        okButton.setOnClickListener(new ButtonEditClickListener(this, 0));

        final Button cancelButton = (Button) rootView.findViewById(R.id.btCancel);
        cancelButton.setTypeface(typeface);
        cancelButton.setOnClickListener(new ButtonEditClickListener(this, 1));

        // The box starts from the saved value; at this point it is identical to the fresh copy.
        enabledCheck.setChecked(buttonConfig.mEnabled);
        enabledCheck.setOnCheckedChangeListener(new ToggleListener(this, 1));
        // Runs after typeface and mainLayout are set, so subclass controls can use both.
        setupViews();

        // Clears the default dialog window background so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        return rootView;
    }

    public abstract void inflateLayout(LayoutInflater inflater, ViewGroup container);
    public abstract void setupViews();

    /**
     * Unlike the final showDialog, this entry point can be overridden by subclasses.
     */
    public void showWithTheme(final FragmentTransaction transaction, final int theme) {
        showDialog(transaction, theme);
    }

    // Applies the dialog style with the given theme and adds this fragment to the transaction under the "dialog" tag.
    public final void showDialog(final FragmentTransaction transaction, final int theme) {
        setStyle(STYLE_NORMAL, theme);
        try {
            show(transaction, "dialog");
        } catch (Exception e) {
        }
    }
}
