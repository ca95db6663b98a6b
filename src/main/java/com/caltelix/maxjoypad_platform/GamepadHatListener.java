/*
 * Turns touches on one hat-direction view into a bit in element 1 of
 * GamepadActivity3D.mouseReport, and sets element 0 to 2 before every send. Each change writes
 * that whole shared array over the activity's connection. onTouch gets the activity through the
 * GamepadLayoutTask reference and chooses latch behaviour for mode 0 or hold behaviour for any
 * other mode. It vibrates on press if the config asks for it and swaps the view background. All
 * directions share element 1, so one report can carry several directions set together. Without a
 * connection a touch is ignored and false is returned.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for one hat direction of the live gamepad. Its bit lives in element 1 of the
 * shared static GamepadActivity3D.mouseReport array, which is sent whole. It never records, and it
 * vibrates on press when configured.
 */
public final class GamepadHatListener implements View.OnTouchListener {

    public final int mode;
    public final GamepadLayoutTask activityRef;
    /**
     * Used as the shift count with no % 8; 0 to 7 give masks 0x01 to 0x80, and 8 or more leaves
     * nothing in the low byte, so element 1 is not changed.
     */
    public final int bitIndex;
    public final ButtonConfig config;
    /**
     * When null, pressedResId is decoded and scaled on each press; the released pair works the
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
        ButtonConfig config = this.config;
        View targetView = this.targetView;
        int bitIndex = this.bitIndex;
        GamepadLayoutTask activityRef = this.activityRef;

        switch (mode) {
            case 0:
                // Each touch-down toggles the hat bit
                if (activityRef.activity.connection != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Element 0 is rewritten as 2 before every send from this listener, whatever
                    // another writer left there.
                    GamepadActivity3D.mouseReport[0] = (byte) 2;
                    // bitIndex 7 gives (byte)0x80, which is -128; the test below still holds
                    // because both sides widen to int with the same sign extension.
                    byte mask = (byte) (1 << bitIndex);
                    byte current = GamepadActivity3D.mouseReport[1];
                    GamepadActivity3D activity = activityRef.activity;
                    // True when this direction's bit is clear, so the touch presses it; otherwise
                    // the touch releases it.
                    if (mask != (mask & current)) {
                        GamepadActivity3D.mouseReport[1] = (byte) (mask | current);
                        // The report is sent before the vibration and the repaint.
                        activity.connection.write(GamepadActivity3D.mouseReport);
                        int intensity = config.mVibrateIntensity;
                        if (intensity > 0) {
                            try {
                                // Vibrates for intensity milliseconds with no delay and no repeat;
                                // any exception is ignored so the background still changes.
                                activity.vibrator.vibrate(new long[]{0, intensity}, -1);
                            } catch (Exception e) {
                            }
                        }

                        if (pressedBackground == null) {
                            // Decoded and scaled to the view's current size each time; a view with
                            // zero width or height makes createScaledBitmap throw.
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        return true;
                    }

                    // The bit is set here, so XOR clears it, e.g. 0b00001001 ^ 0b00000001 =
                    // 0b00001000.
                    GamepadActivity3D.mouseReport[1] = (byte) (current ^ mask);
                    activity.connection.write(GamepadActivity3D.mouseReport);
                    if (releasedBackground == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), releasedResId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                        targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    } else {
                        targetView.setBackground(releasedBackground);
                    }
                }

                // An un-press, a non-down action or a missing connection all return false.
                return false;
            default:
                // The hat bit is held while the view is touched
                if (activityRef.activity.connection != null) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        GamepadActivity3D.mouseReport[0] = (byte) 2;
                        // OR sets the bit even if it is already set, leaving the other directions
                        // in element 1 as they were.
                        GamepadActivity3D.mouseReport[1] = (byte) (GamepadActivity3D.mouseReport[1] | 1 << bitIndex);
                        activityRef.activity.connection.write(GamepadActivity3D.mouseReport);
                        int intensity = config.mVibrateIntensity;
                        if (intensity > 0) {
                            try {
                                activityRef.activity.vibrator.vibrate(new long[]{0, intensity}, -1);
                            } catch (Exception e) {
                            }
                        }

                        if (pressedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        return true;
                    }

                    if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        GamepadActivity3D.mouseReport[0] = (byte) 2;
                        // XOR flips the bit; after the down above set it, this clears it, e.g.
                        // 0b00000011 ^ 0b00000010 = 0b00000001.
                        GamepadActivity3D.mouseReport[1] = (byte) (GamepadActivity3D.mouseReport[1] ^ 1 << bitIndex);
                        activityRef.activity.connection.write(GamepadActivity3D.mouseReport);
                        if (releasedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), releasedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(releasedBackground);
                        }
                    }
                }

                // Move and other actions change nothing; up and cancel are not reported as
                // consumed.
                return false;
        }
    }

    /**
     * Stores the arguments unchecked; unlike the button listener there is no byte index, because
     * the byte is fixed at element 1.
     */
    public GamepadHatListener(GamepadLayoutTask activityRef, int bitIndex, ButtonConfig config, Drawable pressedBackground, int pressedResId, View targetView, Drawable releasedBackground, int releasedResId, int mode) {

        this.mode = mode;
        this.activityRef = activityRef;
        this.bitIndex = bitIndex;
        this.config = config;
        this.pressedBackground = pressedBackground;
        this.pressedResId = pressedResId;
        this.targetView = targetView;
        this.releasedBackground = releasedBackground;
        this.releasedResId = releasedResId;
    }
}
