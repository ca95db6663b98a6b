/*
 * Maps touches on one view of the macro recording screen onto one bit of
 * MacroRecordActivity3D.wheelState, reaching the activity through the LayoutRunnable. On each
 * change the whole shared array goes to the activity's macroRecorder when recording is on, then to
 * the connection. After that the view's background is swapped for the pressed or released image.
 * Every button on that screen edits the same array, so each recorded or sent state includes the
 * other buttons' bits. There is no vibration here. With no connection a touch changes nothing and
 * returns false.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for one on-screen button in the macro recording screen. It sets or clears one bit
 * in the shared static MacroRecordActivity3D.wheelState array, sends the whole array and swaps
 * the view background. Mode 0 latches the button; any other mode holds it only while touched.
 */
public final class MacroButtonListener implements View.OnTouchListener {

    public final int mode;
    public final LayoutRunnable activityRef;
    /**
     * Only bitIndex % 8 is used; 13 gives 5, so the mask is 0b00100000.
     */
    public final int bitIndex;
    /**
     * Index into wheelState for this button; it must be in range for that array.
     */
    public final int byteIndex;
    /**
     * When null, pressedResId is decoded and scaled at each press; the released pair works the
     * same way.
     */
    public final Drawable pressedBackground;
    public final int pressedResId;
    public final View targetView;
    public final Drawable releasedBackground;
    public final int releasedResId;

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        int mode = this.mode;
        int pressedResId = this.pressedResId;
        int releasedResId = this.releasedResId;
        Drawable pressedBackground = this.pressedBackground;
        Drawable releasedBackground = this.releasedBackground;
        View targetView = this.targetView;
        int byteIndex = this.byteIndex;
        int bitIndex = this.bitIndex;
        LayoutRunnable activityRef = this.activityRef;

        switch (mode) {
            case 0:
                // Each touch-down toggles the button bit
                if (activityRef.activity.connection != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Worked example: bitIndex 9 gives 9 % 8 = 1, so the mask is 0b00000010.
                    byte mask = (byte)(1 << bitIndex % 8);
                    byte current = MacroRecordActivity3D.wheelState[byteIndex];
                    MacroRecordActivity3D activity = activityRef.activity;
                    // True when the bit is clear, so this touch presses; otherwise it releases.
                    if (mask != (mask & current)) {
                        MacroRecordActivity3D.wheelState[byteIndex] = (byte)(mask | current);
                        // Recording comes before the send, so the recorder sees exactly the state
                        // about to be written; it is handed the shared array itself, not a copy
                        // made here.
                        if (activity.recording) {
                            activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);
                        }

                        activity.connection.write(MacroRecordActivity3D.wheelState);
                        if (pressedBackground == null) {
                            // Decoded again and scaled to the view's current size; a view with
                            // zero width or height makes createScaledBitmap throw.
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        // Only a press reports the event as handled.
                        return true;
                    }

                    // The bit is set here, so XOR clears it, e.g. 0b00100001 ^ 0b00100000 =
                    // 0b00000001.
                    MacroRecordActivity3D.wheelState[byteIndex] = (byte)(current ^ mask);
                    if (activity.recording) {
                        activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);
                    }

                    activity.connection.write(MacroRecordActivity3D.wheelState);
                    if (releasedBackground == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), releasedResId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                        targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    } else {
                        targetView.setBackground(releasedBackground);
                    }
                }

                // An un-press, a non-down action or a missing connection falls through to false.
                return false;
            default:
                // The button bit is held while the view is touched
                if (activityRef.activity.connection != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // OR sets the bit whatever its old state; shift binds tighter than OR, and
                        // % tighter than shift.
                        MacroRecordActivity3D.wheelState[byteIndex] = (byte)(MacroRecordActivity3D.wheelState[byteIndex] | 1 << bitIndex % 8);
                        if (activityRef.activity.recording) {
                            activityRef.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);
                        }

                        activityRef.activity.connection.write(MacroRecordActivity3D.wheelState);
                        if (pressedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        return true;
                    }

                    // Move and other actions skip both branches and leave the array as it was.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // XOR flips the bit; after the down above set it, this clears it, e.g.
                        // 0b00000110 ^ 0b00000010 = 0b00000100.
                        MacroRecordActivity3D.wheelState[byteIndex] = (byte)(MacroRecordActivity3D.wheelState[byteIndex] ^ 1 << bitIndex % 8);
                        if (activityRef.activity.recording) {
                            activityRef.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.wheelState);
                        }

                        activityRef.activity.connection.write(MacroRecordActivity3D.wheelState);
                        if (releasedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), releasedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(releasedBackground);
                        }
                    }
                }

                // Up and cancel are processed but not reported as consumed.
                return false;
        }
    }

    /**
     * Stores every argument unchecked; a bad byteIndex only fails once a touch arrives.
     */
    public MacroButtonListener(LayoutRunnable activityRef, int bitIndex, int byteIndex, Drawable pressedBackground, int pressedResId, View targetView, Drawable releasedBackground, int releasedResId, int mode) {
        this.mode = mode;
        this.activityRef = activityRef;
        this.bitIndex = bitIndex;
        this.byteIndex = byteIndex;
        this.pressedBackground = pressedBackground;
        this.pressedResId = pressedResId;
        this.targetView = targetView;
        this.releasedBackground = releasedBackground;
        this.releasedResId = releasedResId;
    }
}
