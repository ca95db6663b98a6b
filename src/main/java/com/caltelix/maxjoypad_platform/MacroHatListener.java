/*
 * Maps touches on one hat-direction view of the macro recording screen onto a bit in element 1 of
 * MacroRecordActivity3D.mouseState, with element 0 set to 2, and reaches the activity through the
 * LayoutRunnable. Each change records the whole shared array when the activity is recording and
 * writes it to the connection, then swaps the view background. In mode 0 a press is written before
 * it is recorded, while the un-press and both hold-mode paths record first. Directions share
 * element 1, so several can be set at once. No connection means no change and a false return.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for one hat direction in the macro recording screen. Its bit lives in element 1 of
 * the shared static MacroRecordActivity3D.mouseState array, and that whole array is sent separately
 * from the button report.
 */
public final class MacroHatListener implements View.OnTouchListener {

    public final int mode;
    public final LayoutRunnable activityRef;
    /**
     * Used directly as the shift count; 0 to 7 give masks 0x01 to 0x80, and 8 or more leaves
     * element 1 unchanged.
     */
    public final int bitIndex;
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
        int bitIndex = this.bitIndex;
        LayoutRunnable activityRef = this.activityRef;
        switch (mode) {
            case 0:
                // Each touch-down toggles the hat bit
                if (activityRef.activity.connection != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Element 0 is set to 2 before either branch below, so both the press and the
                    // un-press send it.
                    MacroRecordActivity3D.mouseState[0] = (byte) 2;
                    // bitIndex 7 gives (byte)0x80, which is -128; the comparison below still works
                    // because both sides are sign-extended alike.
                    byte mask = (byte) (1 << bitIndex);
                    byte current = MacroRecordActivity3D.mouseState[1];
                    MacroRecordActivity3D activity = activityRef.activity;
                    // True when the direction's bit is clear, so this touch presses it; otherwise
                    // it releases it.
                    if (mask != (mask & current)) {
                        MacroRecordActivity3D.mouseState[1] = (byte) (mask | current);
                        // Here the send happens before the recording; the recorder is handed the
                        // shared array itself.
                        activity.connection.write(MacroRecordActivity3D.mouseState);
                        if (activity.recording) {
                            activity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);
                        }

                        if (pressedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        return true;
                    }

                    // The bit is set here, so XOR clears it, e.g. 0b00000101 ^ 0b00000100 =
                    // 0b00000001.
                    MacroRecordActivity3D.mouseState[1] = (byte) (mask ^ current);
                    // On this path the state is recorded before it is sent.
                    if (activity.recording) {
                        activity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);
                    }

                    activity.connection.write(MacroRecordActivity3D.mouseState);
                    if (releasedBackground == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), releasedResId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                        targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    } else {
                        targetView.setBackground(releasedBackground);
                    }
                }

                // An un-press, a non-down action or a missing connection returns false.
                return false;
            default:
                // The hat bit is held while the view is touched
                if (activityRef.activity.connection != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        // Element 0 is rewritten as 2 on each down and again on each up or cancel.
                        MacroRecordActivity3D.mouseState[0] = (byte) 2;
                        // OR sets the bit whatever its old state, leaving the other directions in
                        // element 1 alone.
                        MacroRecordActivity3D.mouseState[1] = (byte) (MacroRecordActivity3D.mouseState[1] | 1 << bitIndex);
                        if (activityRef.activity.recording) {
                            activityRef.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);
                        }

                        activityRef.activity.connection.write(MacroRecordActivity3D.mouseState);
                        if (pressedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        return true;
                    }

                    // Move and other actions change nothing.
                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        MacroRecordActivity3D.mouseState[0] = (byte) 2;
                        // XOR flips the bit; after the down above set it, this clears it, e.g.
                        // 0b00000011 ^ 0b00000001 = 0b00000010.
                        MacroRecordActivity3D.mouseState[1] = (byte) (MacroRecordActivity3D.mouseState[1] ^ 1 << bitIndex);
                        if (activityRef.activity.recording) {
                            activityRef.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.mouseState);
                        }

                        activityRef.activity.connection.write(MacroRecordActivity3D.mouseState);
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
     * Stores the arguments unchecked; there is no byte index, because the byte is fixed at element
     * 1.
     */
    public MacroHatListener(LayoutRunnable activityRef, int bitIndex, Drawable pressedBackground, int pressedResId, View targetView, Drawable releasedBackground, int releasedResId, int mode) {

        this.mode = mode;
        this.activityRef = activityRef;
        this.bitIndex = bitIndex;
        this.pressedBackground = pressedBackground;
        this.pressedResId = pressedResId;
        this.targetView = targetView;
        this.releasedBackground = releasedBackground;
        this.releasedResId = releasedResId;
    }
}
