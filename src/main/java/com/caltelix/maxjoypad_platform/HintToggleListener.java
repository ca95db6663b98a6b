/*
 * When the linked button is checked, the text view is emptied, disabled and shows a fixed number
 * as its hint: 52016 for mode 0 and 52015 for any other mode. Unchecking clears the hint and
 * enables the view again.
 */
package com.caltelix.maxjoypad_platform;

import android.widget.CompoundButton;
import android.widget.TextView;

public final class HintToggleListener implements CompoundButton.OnCheckedChangeListener {

    public final int mode;
    public final TextView hintView;

    public HintToggleListener(TextView textView, int mode) {
        this.mode = mode;
        this.hintView = textView;
    }


    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (mode) {
            case 0:
                if (isChecked) {
                    // Text is cleared first because a TextView draws its hint only while it has no
                    // text.
                    hintView.setText("");
                    hintView.setHint(Integer.toString(52016));
                } else {
                    // Unchecking leaves the view empty; the text removed on check is not restored.
                    hintView.setHint("");
                }
                hintView.setEnabled(!isChecked);
                break;
            default:
                if (isChecked) {
                    hintView.setText("");
                    hintView.setHint(Integer.toString(52015));
                } else {
                    hintView.setHint("");
                }
                hintView.setEnabled(!isChecked);
                break;
        }
    }
}
