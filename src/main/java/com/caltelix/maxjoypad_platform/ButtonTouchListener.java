/*
 * Swaps one editor button's image as it is touched and opens its edit dialog. On touch down it
 * decodes the pressed image, scales it to the button's current size, sets it as the background and
 * asks the activity to open the edit fragment. On touch up it draws the resting image. Returning
 * true on down keeps the following events, including the up, coming to this listener.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

public final class ButtonTouchListener implements View.OnTouchListener {

    public final ProfileEditorActivity3D activity;

    /**
     * Image shown while touched, and also at rest for press-and-hold buttons.
     */
    public final int                   pressedResId;

    public final View                  buttonView;

    /**
     * Button settings, read at release time so the resting image reflects any edits.
     */
    public final ButtonConfig          config;

    /**
     * Resting image for an enabled button that is not press-and-hold.
     */
    public final int                   enabledResId;

    /**
     * Resting image for a disabled button.
     */
    public final int                   disabledResId;

    public ButtonTouchListener ( final ProfileEditorActivity3D activity,
                                 final int pressedResId,
                                 final View buttonView,
                                 final ButtonConfig config,
                                 final int enabledResId,
                                 final int disabledResId ) {
        super();
        this.activity = activity;
        this.pressedResId = pressedResId;
        this.buttonView = buttonView;
        this.config = config;
        this.enabledResId = enabledResId;
        this.disabledResId = disabledResId;
    }

    @Override
    public boolean onTouch ( final View view, final MotionEvent event ) {
        // The image is decoded again on every touch; nothing is cached.
        if ( event.getAction ( ) == MotionEvent.ACTION_DOWN ) {
            final Bitmap bit = BitmapFactory.decodeResource (
                    this.activity.getResources ( ), this.pressedResId );
            this.buttonView.setBackground ( new BitmapDrawable (
                    this.activity.getResources ( ),
                    Bitmap.createScaledBitmap ( bit,
                            this.buttonView.getWidth ( ),
                            this.buttonView.getHeight ( ), true ) ) );
            // Opens the editor for the view this listener is attached to, which may differ from
            // buttonView.
            this.activity.openButtonEditFragment ( view );
            return true;
        }
        if ( event.getAction ( ) == MotionEvent.ACTION_UP ) {
            // The resting image follows config.mEnabled and mPressAndHold as they are at release
            // time, as BackgroundTask draws them, so a change made in the opened editor shows up
            // here.
            final Bitmap bit = BitmapFactory.decodeResource (
                    this.activity.getResources ( ), !this.config.mEnabled
                            ? this.disabledResId
                            : this.config.mPressAndHold ? this.pressedResId : this.enabledResId );
            this.buttonView.setBackground ( new BitmapDrawable (
                    this.activity.getResources ( ),
                    Bitmap.createScaledBitmap ( bit,
                            this.buttonView.getWidth ( ),
                            this.buttonView.getHeight ( ), true ) ) );
        }
        // Up and every other action return false, leaving the event unconsumed.
        return false;
    }
}
