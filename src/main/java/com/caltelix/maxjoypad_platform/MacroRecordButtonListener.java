/*
 * Turns touches on one button of the macro recording screen into writes of the shared gamepadState
 * array from MacroRecordActivity3D over the owner's connection. While owner.activity.recording is
 * true, each changed state also goes to macroRecorder.addGamepadState. Mode 0 toggles the button
 * on each ACTION_DOWN, and mode 1 presses on ACTION_DOWN and releases on ACTION_UP or
 * ACTION_CANCEL. A press claims the first zero byte among indexes 2 to 7, writes slotValue there
 * and pressedValue at index 1, and stores the slot under key in the static keyStates map. The
 * release can then clear that same slot.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

public final class MacroRecordButtonListener implements View.OnTouchListener {
    /**
     * 0 for toggle, 1 for hold, set only by the constructors; they differ only in whether key
     * comes second or fourth.
     */
    public final int mode;
    public final LayoutRunnable owner;

    public final int pressedValue;
    public final int slotValue;
    /**
     * When a background Drawable is null, the matching bitmap resource is decoded and scaled to
     * the view on each change instead.
     */
    public MacroRecordButtonListener(LayoutRunnable owner, String key, int pressedValue, int slotValue, Drawable pressedBackground, int pressedBitmapResId, View view, Drawable releasedBackground, int releasedBitmapResId)
    {
    	this.mode=0;
    	this.owner=owner;
	    this.key=key;
    	this.pressedValue=pressedValue;
    	this.slotValue=slotValue;
    	this.pressedBackground=pressedBackground;
    	this.pressedBitmapResId=pressedBitmapResId;
		this.view=view;
    	this.releasedBackground=releasedBackground;
    	this.releasedBitmapResId=releasedBitmapResId;
    }
    public MacroRecordButtonListener(LayoutRunnable owner, int pressedValue, int slotValue, String key, Drawable pressedBackground, int pressedBitmapResId, View view, Drawable releasedBackground, int releasedBitmapResId)
    {
    	this.mode=1;
    	this.owner=owner;
    	this.pressedValue=pressedValue;
    	this.slotValue=slotValue;
    	this.key=key;
    	this.pressedBackground=pressedBackground;
    	this.pressedBitmapResId=pressedBitmapResId;
		this.view=view;
    	this.releasedBackground=releasedBackground;
    	this.releasedBitmapResId=releasedBitmapResId;
    }
    
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
    	switch (mode)
    	{
    	case 0:
    		// toggle mode: each press switches the button between pressed and released
    		if (this.owner.activity.connection!=null)
        	{
    			if (event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				boolean found=false;
    	    		int validhat=0;
    	    		// keyStates must already hold an entry for key, since the value is unboxed; a
    	    		// nonzero entry is the slot taken by this button's last press.
    	    		int ibutton=(Integer) MacroRecordActivity3D.keyStates.get(key);
    	    		if (ibutton==0)
    	    		{
    		    		// Example: gamepadState[2] nonzero and [3] zero gives slot 3; with indexes
    		    		// 2 to 7 all nonzero the touch is dropped, neither recorded nor written.
    		    		for (int i=2;i<8;i++)
    		    		{
    		    			if (MacroRecordActivity3D.gamepadState[i]==0)
    		    			{
    		    				found=true;
    		    				validhat=i;
    		    				break;
    		    			}
    		    		}
    		    		if (!found)
    		    		{
    		    			return false;
    		    		}
    		    		ibutton=validhat;
    	    		}
	            	// Set before the press or release choice; the release branch resets it to 0.
	            	MacroRecordActivity3D.gamepadState[1]=(byte) pressedValue;
    				
					// Zero in the slot means press; nonzero means this button holds it and is
					// released.
					if (MacroRecordActivity3D.gamepadState[ibutton]==0)
					{
		               	MacroRecordActivity3D.gamepadState[ibutton]=(byte) slotValue;
		               	// Recording comes before the write, so the recorder receives the array in
		               	// the state about to be sent.
		               	if (this.owner.activity.recording)
		               		this.owner.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);
		               	this.owner.activity.connection.write(MacroRecordActivity3D.gamepadState);
		               	//store button state
		               	MacroRecordActivity3D.keyStates.put(key,ibutton);
		               	//if it is too expensive, can preprocess this just once in a variable
		            	if (this.pressedBackground!=null)
		            		view.setBackground(this.pressedBackground);
		            	else 
		            	{
		            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.pressedBitmapResId);
		        	        // Scaling uses the view's current width and height, which
		        	        // createScaledBitmap needs to be above zero.
		        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
		        			
		            	}
					}
					else {
		               	MacroRecordActivity3D.gamepadState[1]=(byte) 0;
		               	MacroRecordActivity3D.gamepadState[ibutton]=(byte) 0;
		               	if (this.owner.activity.recording)
		               		this.owner.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);
		               	this.owner.activity.connection.write(MacroRecordActivity3D.gamepadState);
		               	//store button state
		               	MacroRecordActivity3D.keyStates.put(key, 0);
		               	//if it is too expensive, can preprocess this just once in a variable
		            	if (this.releasedBackground!=null)
		         			view.setBackground(this.releasedBackground);
		            	else 
		            	{
		            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.releasedBitmapResId);
		        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
		            	}
		            	
					}
            	}
	            }
    		// Toggle mode always returns false, so later events of the gesture are not delivered;
    		// only ACTION_DOWN matters here.
    		return false;
    		
    	default:
    	if (this.owner.activity.connection != null)
    	{
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
            	// Hold mode ignores keyStates on press and always claims a new free slot.
            	boolean found=false;
	    		int validhat=0;
	    		for (int i=2;i<8;i++)
	    		{
	    			if (MacroRecordActivity3D.gamepadState[i]==0)
	    			{
	    				found=true;
	    				validhat=i;
	    				break;
	    			}
	    		}
	    		if (!found)
	    		{
	    			return false;
	    		}
            	MacroRecordActivity3D.gamepadState[1]=(byte) pressedValue;
            	MacroRecordActivity3D.gamepadState[validhat]=(byte) slotValue;
               	if (this.owner.activity.recording)
               		this.owner.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);
               	this.owner.activity.connection.write(MacroRecordActivity3D.gamepadState);
               	//store button state
               	MacroRecordActivity3D.keyStates.put(key,validhat);
               	//if it is too expensive, can preprocess this just once in a variable
            	if (this.pressedBackground!=null)
            		view.setBackground(this.pressedBackground);
            	else 
            	{
            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.pressedBitmapResId);
        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
        			
            	}
                // True keeps ACTION_UP and ACTION_CANCEL of this gesture coming to the listener
                // for the release.
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
            	// 0 means no press was stored for key, so no state is recorded or written.
            	int ibutton=(Integer) MacroRecordActivity3D.keyStates.get(key);
            	if (ibutton!=0)
            	{
	            	MacroRecordActivity3D.gamepadState[1]=(byte) 0;
	               	MacroRecordActivity3D.gamepadState[ibutton]=(byte) 0;
	               	if (this.owner.activity.recording)
	               		this.owner.activity.macroRecorder.addGamepadState(MacroRecordActivity3D.gamepadState);
	               	this.owner.activity.connection.write(MacroRecordActivity3D.gamepadState);
	               	//store button state
	               	MacroRecordActivity3D.keyStates.put(key, 0);
	               	//if it is too expensive, can preprocess this just once in a variable
	            	if (this.releasedBackground!=null)
	         			view.setBackground(this.releasedBackground);
	            	else 
	            	{
	            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.releasedBitmapResId);
	        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
	            	}
            	}
            }
        	}
    	}
        // Also reached after a release and for moves and other actions.
        return false;
    	}
    }
    public final View view;
    public final Drawable pressedBackground;
	public final int pressedBitmapResId;
    public final Drawable releasedBackground;
	public final int releasedBitmapResId;
	public final String key;
}
