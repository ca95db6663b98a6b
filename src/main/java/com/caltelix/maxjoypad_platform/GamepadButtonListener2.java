/*
 * Turns touches on one view into changes of a single bit in GamepadActivity3D.gamepadReport, then
 * writes that whole array to the activity's connection. Every button on the live screen edits this
 * same array, so each write also carries the bits of every other button. onTouch reaches the
 * activity through the GamepadLayoutTask reference and picks latch or hold behaviour from mode. It
 * may vibrate on press, and it repaints the view with a pressed or released background. While the
 * activity has no connection, a touch changes nothing and returns false.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for one on-screen button of the live gamepad. It flips one bit in the shared
 * static GamepadActivity3D.gamepadReport and sends the whole array. It never records, and it
 * vibrates on press when configured. Mode 0 latches; any other mode holds only while touched.
 */
public final class GamepadButtonListener2 implements View.OnTouchListener {

    public final int mode;
    public final GamepadLayoutTask activityRef;
    /**
     * Only bitIndex % 8 is used, so 10 and 2 both pick mask 0b00000100 inside the byte chosen by
     * byteIndex.
     */
    public final int bitIndex;
    /**
     * Index into gamepadReport for this button; it must be in range for that array or the touch
     * throws.
     */
    public final int byteIndex;
    public final ButtonConfig config;
    /**
     * When null, pressedResId is decoded and scaled on every press instead; releasedBackground and
     * releasedResId pair up the same way.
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
        int byteIndex = this.byteIndex;
        int bitIndex = this.bitIndex;
        GamepadLayoutTask activityRef = this.activityRef;

        switch (mode) {
            case 0:
                // Each touch-down toggles the button bit
                if (activityRef.activity.connection != null && event.getAction() == MotionEvent.ACTION_DOWN) {
                    // Worked example: bitIndex 10 gives 10 % 8 = 2, so the mask is 1 << 2 =
                    // 0b00000100.
                    byte mask = (byte)(1 << bitIndex % 8);
                    byte current = GamepadActivity3D.gamepadReport[byteIndex];
                    GamepadActivity3D activity = activityRef.activity;
                    // True when the bit is clear in the current byte, so this touch presses the
                    // button; otherwise it releases it.
                    if (mask != (mask & current)) {
                        GamepadActivity3D.gamepadReport[byteIndex] = (byte)(mask | current);
                        // The report goes out before the vibration and the repaint, so the host is
                        // updated first.
                        activity.connection.write(GamepadActivity3D.gamepadReport);
                        int intensity = config.mVibrateIntensity;
                        if (intensity > 0) {
                            try {
                                // Pattern {0, intensity} means no delay, then vibrate for
                                // intensity milliseconds, and repeat index -1 plays it once; an
                                // exception is swallowed so the press still gets drawn.
                                activity.vibrator.vibrate(new long[]{0, intensity}, -1);
                            } catch (Exception e) {
                            }
                        }

                        if (pressedBackground == null) {
                            // The resource is decoded again and scaled to the view's current size;
                            // createScaledBitmap throws when width or height is 0, so the view
                            // must already be laid out.
                            Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), pressedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(pressedBackground);
                        }

                        // Only a press reports the event as handled; an un-press, any other
                        // action, or a missing connection falls through to false.
                        return true;
                    }

                    // The bit is known to be set here, so XOR clears it, e.g. 0b00000110 ^
                    // 0b00000100 = 0b00000010.
                    GamepadActivity3D.gamepadReport[byteIndex] = (byte)(current ^ mask);
                    activity.connection.write(GamepadActivity3D.gamepadReport);
                    if (releasedBackground == null) {
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), releasedResId);
                        bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                        targetView.setBackground(new BitmapDrawable(activity.getResources(), bitmap));
                    } else {
                        targetView.setBackground(releasedBackground);
                    }
                }

                return false;
            default:
                // The button bit is held while the view is touched
                if (activityRef.activity.connection != null) {
                    int action = event.getAction();
                    GamepadActivity3D context = activityRef.activity;
                    if (action == MotionEvent.ACTION_DOWN) {
                        byte currentValue = GamepadActivity3D.gamepadReport[byteIndex];
                        // OR sets the bit whatever its old state, so a repeated down keeps it set.
                        byte newValue = (byte) (currentValue | (1 << bitIndex % 8));
                        GamepadActivity3D.gamepadReport[byteIndex] = newValue;
                        context.connection.write(GamepadActivity3D.gamepadReport);
                        int config_intensity = config.mVibrateIntensity;
                        if (config_intensity > 0) {
                            try {
                                context.vibrator.vibrate(new long[]{0, config_intensity}, -1);
                            } catch (Exception e) {
                            }
                        }
                        if (pressedBackground == null) {
                            Bitmap with_bg = BitmapFactory.decodeResource(context.getResources(), pressedResId);
                            with_bg = Bitmap.createScaledBitmap(with_bg,
                                    targetView.getWidth(),
                                    targetView.getHeight(),
                                    true);
                            targetView.setBackground(new BitmapDrawable(context.getResources(), with_bg));
                        } else
                            targetView.setBackground(pressedBackground);
                        return (true);
                    }
                    else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // Shift binds tighter than XOR and % tighter than shift, so this is byte ^
                        // (1 << bitIndex % 8); after the matching down set the bit this clears it,
                        // e.g. 0b00000101 ^ 0b00000001 = 0b00000100.
                        GamepadActivity3D.gamepadReport[byteIndex] = (byte)(GamepadActivity3D.gamepadReport[byteIndex] ^ 1 << bitIndex % 8);
                        activityRef.activity.connection.write(GamepadActivity3D.gamepadReport);
                        if (releasedBackground == null) {
                            Bitmap bitmap = BitmapFactory.decodeResource(activityRef.activity.getResources(), releasedResId);
                            bitmap = Bitmap.createScaledBitmap(bitmap, targetView.getWidth(), targetView.getHeight(), true);
                            targetView.setBackground(new BitmapDrawable(activityRef.activity.getResources(), bitmap));
                        } else {
                            targetView.setBackground(releasedBackground);
                        }
                    }
                }

                // Up and cancel are handled above but not reported as consumed.
                return false;
        }
    }

    /**
     * Stores every argument as given; nothing is checked, so a bad byteIndex or a null view only
     * fails when a touch arrives.
     */
    public GamepadButtonListener2(GamepadLayoutTask activityRef, int bitIndex, int byteIndex, ButtonConfig config, Drawable pressedBackground, int pressedResId, View targetView, Drawable releasedBackground, int releasedResId, int mode) {
        this.mode = mode;
        this.activityRef = activityRef;
        this.bitIndex = bitIndex;
        this.byteIndex = byteIndex;
        this.config = config;
        this.pressedBackground = pressedBackground;
        this.pressedResId = pressedResId;
        this.targetView = targetView;
        this.releasedBackground = releasedBackground;
        this.releasedResId = releasedResId;
    }
}
