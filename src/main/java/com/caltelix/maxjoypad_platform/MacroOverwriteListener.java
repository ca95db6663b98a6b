/*
 * Click handler for the overwrite popup. Action 0 tells macroRecorder to overwrite the macro, sets
 * recording, swaps the record button to its active image and disables play. Any other action
 * clears recording. Both paths dismiss overwritePopup.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

public final class MacroOverwriteListener implements View.OnClickListener {

    public final int action;
    public final MacroRecordActivity3D activity;

    public MacroOverwriteListener(MacroRecordActivity3D activity, int action) {
        this.action = action;
        this.activity = activity;
    }


    public final void onClick(View view) {
        switch (action) {
            case 0: {
                activity.macroRecorder.overwriteMacro();
                activity.recording = true;

                int imId = activity.getResources().getIdentifier("skin3_rec_active", "drawable", "com.caltelix.maxjoypad_platform");
                Bitmap recImage = BitmapFactory.decodeResource(activity.getResources(), imId);
                // The active image is scaled to the record button's current size, which
                // createScaledBitmap requires to be above zero in both dimensions.
                activity.recordButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(recImage, activity.recordButton.getWidth(), activity.recordButton.getHeight(), true)));


                // Play stays disabled once this recording starts; nothing in this handler enables
                // it again.
                activity.playButton.setEnabled(false);
                activity.overwritePopup.dismiss();
                break;
            }
            default: {
                // Declining leaves the record button image and the play button unchanged.
                activity.recording = false;
                activity.overwritePopup.dismiss();
                return;
            }
        }
    }
}
