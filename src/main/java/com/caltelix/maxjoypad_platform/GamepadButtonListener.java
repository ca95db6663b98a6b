/*
 * Turns touches on one on-screen button into writes of the shared keyboardReport byte array over
 * the owner activity's connection. The mode field is fixed by which constructor is used. In toggle
 * mode each ACTION_DOWN flips the button. In hold mode ACTION_DOWN presses it, and ACTION_UP or
 * ACTION_CANCEL releases it. A press claims the first zero slot, stores that slot under key so the
 * release can find it, writes the report, optionally vibrates and swaps the view background.
 * keyboardReport and buttonStateMap are static on GamepadActivity3D, so every listener shares
 * them, and no touch is acted on while the connection is null.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

/**
 * Touch handler for one gamepad button. It writes the shared keyboardReport array over the connection.
 * Index 1 holds the pressed value, and indexes 2 to 7 are slots each holding one button's value.
 * buttonStateMap maps each key to the slot it holds, or 0 when released.
 */
public final class GamepadButtonListener implements View.OnTouchListener {
    /**
     * 0 for toggle, 1 for hold; set only by the constructors, which differ just in where the key
     * parameter sits.
     */
    public final int mode;
    public final GamepadLayoutTask owner;

    public final int pressedValue;
    /**
     * Cast to byte on write, so only its low 8 bits reach the report.
     */
    public final int slotValue;
    /**
     * Toggle-mode constructor, with key second. When pressedBackground or releasedBackground is
     * null, the matching bitmap resource id is decoded and scaled instead on each state change.
     */
    public GamepadButtonListener(GamepadLayoutTask activity, String key, int pressedValue, int slotValue, ButtonConfig config, Drawable pressedBackground, int pressedBitmapResId, View view, Drawable releasedBackground, int releasedBitmapResId)
    {
    	this.mode=0;
    	this.owner=activity;
	    this.key=key;
    	this.pressedValue=pressedValue;
    	this.slotValue=slotValue;
    	this.config=config;
    	this.pressedBackground=pressedBackground;
    	this.pressedBitmapResId=pressedBitmapResId;
		this.view=view;
    	this.releasedBackground=releasedBackground;
    	this.releasedBitmapResId=releasedBitmapResId;
    }
    /**
     * Same fields as the toggle constructor, but key comes after config; that parameter order
     * alone selects mode 1.
     */
    public GamepadButtonListener(GamepadLayoutTask activity, int pressedValue, int slotValue, ButtonConfig config, String key, Drawable pressedBackground, int pressedBitmapResId, View view, Drawable releasedBackground, int releasedBitmapResId)
    {
    	// Mode 1: held while touched, released on ACTION_UP or ACTION_CANCEL.
    	this.mode=1;
    	this.owner=activity;
    	this.pressedValue=pressedValue;
    	this.slotValue=slotValue;
    	this.config=config;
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
    			// Only ACTION_DOWN flips the state; returning false below means Android delivers
    			// no further events of this gesture to the listener, which toggle mode does not
    			// need.
    			if (event.getAction() == MotionEvent.ACTION_DOWN)
    			{
    				boolean found=false;
    	    		int validhat=0;
    	    		// Unboxing requires buttonStateMap to hold an entry for key already; a nonzero
    	    		// value is the slot this button claimed on its last press.
    	    		int ibutton=(Integer) GamepadActivity3D.buttonStateMap.get(key);
    	    		if (ibutton==0)
    	    		{
    		    		// Example: slots 2 and 3 nonzero and 4 zero gives validhat 4. If all six
    		    		// slots from 2 to 7 are taken, the press is dropped without writing
    		    		// anything.
    		    		for (int i=2;i<8;i++)
    		    		{
    		    			if (GamepadActivity3D.keyboardReport[i]==0)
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
	            	// Set before the branch below decides press or release; the release branch
	            	// overwrites it with 0.
	            	GamepadActivity3D.keyboardReport[1]=(byte) pressedValue;
    				
					// A zero in the stored slot means press; nonzero means this button is down and
					// gets released. If the slot was cleared elsewhere while the map still names
					// it, the press reuses that slot.
					if (GamepadActivity3D.keyboardReport[ibutton]==0)
					{
		               	GamepadActivity3D.keyboardReport[ibutton]=(byte) slotValue;
		               	this.owner.activity.connection.write(GamepadActivity3D.keyboardReport);
		               	// The intensity is used as the vibration length: the pattern waits 0 ms,
		               	// then vibrates for mVibrateIntensity ms, and -1 plays it once. Vibrator
		               	// failures are swallowed so the report already written stands.
		               	if (config.mVibrateIntensity>0)
		        		{
							try {
								long pattern[]={0,(long) config.mVibrateIntensity};
								owner.activity.vibrator.vibrate(pattern, -1); //-1 para no loop
							}
							catch (Exception e)
							{
								
							}
		        		}	
		               	//store button state
		               	GamepadActivity3D.buttonStateMap.put(key,ibutton);
		               	//if it is too expensive, can preprocess this just once in a variable
		            	if (this.pressedBackground!=null)
		            		view.setBackground(this.pressedBackground);
		            	else 
		            	{
		            		// Decoded and scaled on every state change to the view's current size;
		            		// createScaledBitmap needs that width and height above zero, so the
		            		// view must be laid out.
		            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.pressedBitmapResId);
		        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
		            	}
					}
					else {
		               	// Release clears both the pressed value and this button's slot before the
		               	// write, so the written report shows the slot free.
		               	GamepadActivity3D.keyboardReport[1]=(byte) 0;
		               	GamepadActivity3D.keyboardReport[ibutton]=(byte) 0;
		               	this.owner.activity.connection.write(GamepadActivity3D.keyboardReport);
		               	if (config.mVibrateIntensity>0)
		        		{
							try {
								long pattern[]={0,(long) config.mVibrateIntensity};
		               	    	this.owner.activity.vibrator.vibrate(pattern, -1); //-1 para no loop
							}
							catch (Exception e)
							{
							}
		        		}
		               	//store button state
		               	GamepadActivity3D.buttonStateMap.put(key, 0);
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
    		return false;
    		
    	// Hold mode: any mode other than 0 lands here.
    	default:
    	if (this.owner.activity.connection != null)
    	{
        	switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            {
            	// Unlike toggle mode, the map is not read on press: a fresh free slot is claimed
            	// on each ACTION_DOWN.
            	boolean found=false;
	    		int validhat=0;
	    		for (int i=2;i<8;i++)
	    		{
	    			if (GamepadActivity3D.keyboardReport[i]==0)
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
            	GamepadActivity3D.keyboardReport[1]=(byte) pressedValue;
            	GamepadActivity3D.keyboardReport[validhat]=(byte) slotValue;
            	
               	this.owner.activity.connection.write(GamepadActivity3D.keyboardReport);
               	if (config.mVibrateIntensity>0)
        		{
					try {
						long pattern[]={0,(long) config.mVibrateIntensity};
	               	    this.owner.activity.vibrator.vibrate(pattern, -1); //-1 para no loop
					}
					catch (Exception e)
					{
					}
        		}	
               	//store button state
               	GamepadActivity3D.buttonStateMap.put(key,validhat);
               	//if it is too expensive, can preprocess this just once in a variable
            	if (this.pressedBackground!=null)
            		view.setBackground(this.pressedBackground);
            	else 
            	{
            		Bitmap src = BitmapFactory.decodeResource(this.owner.activity.getResources(), this.pressedBitmapResId);
        	        view.setBackground(new BitmapDrawable(this.owner.activity.getResources(),Bitmap.createScaledBitmap(src, view.getWidth(), view.getHeight(), true)));
            	}
                // Returning true keeps the rest of this gesture coming to the listener, which the
                // ACTION_UP or ACTION_CANCEL release depends on.
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
            {
            	// The slot stored at press time; 0 means no press was recorded, so nothing is
            	// written. Release does not vibrate.
            	int ibutton=(Integer) GamepadActivity3D.buttonStateMap.get(key);
            	if (ibutton!=0)
            	{
	            	GamepadActivity3D.keyboardReport[1]=(byte) 0;
	               	GamepadActivity3D.keyboardReport[ibutton]=(byte) 0;
	               	this.owner.activity.connection.write(GamepadActivity3D.keyboardReport);
	               	//store button state
	               	GamepadActivity3D.buttonStateMap.put(key, 0);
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
        // Reached after a release, for other actions such as ACTION_MOVE, and when the connection
        // is null.
        return false;
    	}
    }
    /**
     * onTouch changes this view's background, not the v it is passed.
     */
    public final View view;
    public final Drawable pressedBackground;
	public final int pressedBitmapResId;
    public final Drawable releasedBackground;
	public final int releasedBitmapResId;
	public final String key;
	public final ButtonConfig config;
}
