/*
 * Gives one of four on-screen buttons press feedback by swapping its background between two
 * drawable resources, each decoded and scaled to the button's current size. It also calls the
 * owning activity's action when the finger lifts. The mode chosen at construction decides which
 * button on the activity reached through target is redrawn and which action runs. ACTION_DOWN
 * returns true so this listener keeps receiving the gesture and later sees ACTION_UP. ACTION_UP
 * redraws, runs the action and returns false, as do all other actions such as MOVE or CANCEL,
 * which change nothing.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the pressed or released bitmap on a button and runs that button's action on release. Mode
 * picks the button: 0 is connect, 1 is record, 2 is play, and any other value is connectButton of the gamepad screen.
 * Modes 0 to 2 need a LayoutRunnable target, and the other modes need a GamepadLayoutTask, or the
 * cast throws.
 */
public final class BackgroundTouchListener implements View.OnTouchListener {
    /**
     * Fixed at construction and read on every touch to pick the switch branch, so one listener
     * instance serves exactly one button.
     */
    public final int mode;
    /**
     * onTouch never calls run on this object; it only casts it to reach its activity field.
     */
    public final Runnable target;
    /**
     * Drawable resource id decoded again on every ACTION_DOWN; no bitmap is cached between
     * touches.
     */
    public final int pressedImage;
    /**
     * Drawable resource id decoded again on every ACTION_UP, just before the button's action runs.
     */
    public final int releasedImage;

    /**
     * The argument order differs from the field order: mode comes last here.
     */
    public BackgroundTouchListener(Runnable target, int pressedImage, int releasedImage, int mode) {
        this.mode = mode;
        this.target = target;
        this.pressedImage = pressedImage;
        this.releasedImage = releasedImage;
    }

    /**
     * Each branch decodes a resource, scales it to the target button's current width and height
     * with filtering, and sets it as that button's background. For example, a 200x100 image on a
     * 150x75 button becomes a 150x75 bitmap. If the button has not been laid out yet, its size is
     * 0 and Bitmap.createScaledBitmap throws IllegalArgumentException.
     */
    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        switch(this.mode) {
            case 0:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    // decodeResource returns the bitmap at full resource size, so the next step
                    // stretches it to the view rather than keeping its aspect ratio.
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.pressedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.connectButton.getWidth(), runnable.activity.connectButton.getHeight(), true);
                    runnable.activity.connectButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));

                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.releasedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.connectButton.getWidth(), runnable.activity.connectButton.getHeight(), true);
                    runnable.activity.connectButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));
                    // The view passed on is the one that received the touch, which may differ from
                    // connectButton.
                    runnable.activity.Connect(view);
                }
                // Reached after ACTION_UP and after any other action. ACTION_MOVE and
                // ACTION_CANCEL leave the pressed image in place.
                return false;

            case 1:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.pressedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.recordButton.getWidth(), runnable.activity.recordButton.getHeight(), true);
                    runnable.activity.recordButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));

                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.releasedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.recordButton.getWidth(), runnable.activity.recordButton.getHeight(), true);
                    runnable.activity.recordButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));
                    // Runs after the released image is set, so the button shows its normal look
                    // while recordMacro works.
                    runnable.activity.recordMacro(view);
                }
                return false;

            case 2:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.pressedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.playButton.getWidth(), runnable.activity.playButton.getHeight(), true);
                    runnable.activity.playButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));

                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    LayoutRunnable runnable = (LayoutRunnable) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.releasedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.playButton.getWidth(), runnable.activity.playButton.getHeight(), true);
                    runnable.activity.playButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));
                    // Runs after the released image is set, so the button shows its normal look
                    // while playMacro works.
                    runnable.activity.playMacro(view);
                }
                return false;

            // Any mode other than 0, 1 or 2, negative values included, lands here.
            default:
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // This cast needs a GamepadLayoutTask target; a LayoutRunnable here throws
                    // ClassCastException on the first touch.
                    GamepadLayoutTask runnable = (GamepadLayoutTask) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.pressedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.connectButton.getWidth(), runnable.activity.connectButton.getHeight(), true);
                    runnable.activity.connectButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));

                    return true;
                }
                else if (event.getAction() == MotionEvent.ACTION_UP) {
                    GamepadLayoutTask runnable = (GamepadLayoutTask) this.target;

                    Bitmap scaledBitmap;
                    scaledBitmap = BitmapFactory.decodeResource(runnable.activity.getResources(), this.releasedImage);
                    scaledBitmap = Bitmap.createScaledBitmap(scaledBitmap, runnable.activity.connectButton.getWidth(), runnable.activity.connectButton.getHeight(), true);
                    runnable.activity.connectButton.setBackground(new BitmapDrawable(runnable.activity.getResources(), scaledBitmap));
                    runnable.activity.Connect(view);
                }
                return false;
        }
    }
}
