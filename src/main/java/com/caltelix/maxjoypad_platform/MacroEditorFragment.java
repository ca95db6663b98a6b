/*
 * Shows the saved macros as a radio list so that the edited button can be bound to one of them.
 * applyProfile has to run before setupViews, because setupViews reads the macro preferences and
 * the button config that applyProfile stores. setupViews rebuilds the group as a no-macro entry
 * followed by one entry per stored key, checks the entry equal to the button's current macro, and
 * hands later selections to a RadioCheckedListener in mode 1.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import java.util.Map;

public class MacroEditorFragment extends ButtonEditBaseFragment implements ProfileConfigCallback
{
    public SharedPreferences macroPrefs;

    @Override
    public final void setupViews()
    {
        TextView macroList = (TextView)this.rootView.findViewById(R.id.textMacros);
        macroList.setTypeface(this.typeface);

        RadioGroup macroContainer = (RadioGroup)this.rootView.findViewById(R.id.RadioMacroList);
        // Cleared first so that rebuilding the list does not duplicate entries.
        macroContainer.removeAllViews();

        Map<String, ?> macros = this.macroPrefs.getAll();

        // With no saved macros the group stays empty and no listener is attached.
        if (macros.entrySet().isEmpty())
            return;

        Context context = getActivity();

        RadioButton emptyBtn = new RadioButton(context, null);
        // Both the unchecked and the checked state use -1, which is opaque white as an ARGB int.
        emptyBtn.setButtonTintList(new ColorStateList(new int[][] { new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked } },
                        new int[] { -1, -1 }));
        emptyBtn.setTypeface(this.typeface);
        emptyBtn.setTextColor(this.getResources().getColor(R.color.checkbox_white));
        emptyBtn.setText(R.string.nomacro);
        macroContainer.addView(emptyBtn);

        // Entries follow the iteration order of the map returned by getAll.
        for (Map.Entry<String, ?> entry : macros.entrySet()) {
            final RadioButton btn = new RadioButton(context, null);
            btn.setButtonTintList(new ColorStateList(new int[][] { new int[] { -android.R.attr.state_checked }, new int[] { android.R.attr.state_checked } },
                            new int[] { -1, -1 }));
            btn.setTypeface(this.typeface);
            btn.setTextColor(this.getResources().getColor(R.color.checkbox_white));
            btn.setText(entry.getKey());
            macroContainer.addView(btn);

            // mMacro must not be null; when no key matches, nothing is checked, not even the
            // no-macro entry.
            if (this.buttonConfig.mMacro.equals(entry.getKey())) {
                btn.setChecked(true);
            }
        }

        // Attached after the loop so that the setChecked call above does not reach the listener.
        macroContainer.setOnCheckedChangeListener(new RadioCheckedListener(1, this));
    }

    @Override
    public final void inflateLayout(LayoutInflater inflater, ViewGroup container)
    {
        this.rootView = inflater.inflate(R.layout.fragment_edit_macro, container);
    }

    @Override
    public final void applyProfile(Context context, ButtonConfig button, GamepadProfileConfig profile)
    {
        this.macroPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.macros", Context.MODE_PRIVATE);

        this.buttonConfig = button;
        this.profileConfig = profile;
    }
}
