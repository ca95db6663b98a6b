/*
 * Plays a recorded macro when its button is touched, sending it through the owner activity's
 * connection along with the shared gamepadReport array from GamepadActivity3D. It also swaps the
 * button image between pressed and released bitmaps scaled to the view.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

public final class MacroPlayButtonListener implements View.OnTouchListener {
    public MacroPlayButtonListener(GamepadLayoutTask owner,
    		MacroRecorder recorder,int pressedBitmapResId, View view, int releasedBitmapResId) {
    	this.owner=owner;
    	this.recorder=recorder;
    	this.pressedBitmapResId=pressedBitmapResId;
		this.view=view;
    	this.releasedBitmapResId=releasedBitmapResId;
	}
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
    	switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        {
        	if (owner.activity.connection!=null)
        	{
    		recorder.playMacro(owner.activity.connection,GamepadActivity3D.gamepadReport);
    		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.pressedBitmapResId);
	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
	        // Returning true keeps the gesture's later events, ACTION_UP included, coming here;
	        // with no connection the break leads to false, so the released image is not set for
	        // that gesture.
	        return true;
        	}
        	break;
        }
        case MotionEvent.ACTION_UP:
    		// Only ACTION_UP restores the released image; ACTION_CANCEL and other actions return
    		// false without change.
    		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.releasedBitmapResId);
            view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
        }
        return false;
    }
	public final int pressedBitmapResId;
	public final int releasedBitmapResId;
    public final GamepadLayoutTask owner;
	public final MacroRecorder recorder;
	public final View view;
}
