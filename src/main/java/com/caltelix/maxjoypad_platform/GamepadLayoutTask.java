/*
 * Runs one of three setup steps on a GamepadActivity3D, chosen by taskId. Step 1 sizes and places
 * each control from the profile's base sizes and the root layout's size in dp, and gives it a
 * scaled skin. Step 0 attaches touch or joystick listeners by each control's type and mode. Any
 * other id disables the M1, M2 and L2 views that overlap the ad banner and swaps in their
 * "_disdis" backgrounds. All state passes through public fields of the activity, and steps 0 and 1
 * both walk the profile's mButtonsMap and skip entries of type 5 or 6.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.Map;

import state.PurchaseState;

/**
 * Each instance carries out a single step, so a full setup needs one task per taskId.
 */
public final class GamepadLayoutTask implements Runnable{
    /**
     * Selects the branch in run: 0 wires listeners, 1 lays out and skins controls, and any other
     * value runs the ad banner check.
     */
    public final int taskId;
    /**
     * The activity whose views and public fields every step reads and writes.
     */
    public final GamepadActivity3D activity;

      public GamepadLayoutTask(GamepadActivity3D activity, int taskId) {
        this.taskId = taskId;
        this.activity = activity;
      }
      
      @Override
      public final void run() {
          // Case 1 assigns stickView, hatView and actionView (M1, M2, L2) and the face button skins, which the
          // other steps read. It has to run before case 0 and the banner step for their values to
          // be there.
          switch(this.taskId){
              // The banner step does anything only when the user owns neither the no-ads purchase
              // nor the full pack; otherwise it leaves all controls as they are.
              default:
                  if(!PurchaseState.hasNoAds && !PurchaseState.hasFullPack){
            		  AdView mAdView = (AdView) activity.findViewById(R.id.adView);
            		  
            		  if(mAdView!=null){
            		      
            		      
            		    // These three fields are set in step 1 only when controls named M1, M2 and
            		    // L2 exist in the profile, so without them the banner check is skipped.
            		    if(activity.actionView != null && activity.stickView != null && activity.hatView != null){
            		      
                          // disable the buttons that lie under the ad banner
                          Rect adViewRect = new Rect();
                          // The global visible rect is in screen coordinates and is only
                          // meaningful once the views have been laid out, so the overlap test
                          // compares both views in the same space.
                          mAdView.getGlobalVisibleRect(adViewRect);
                          
                          // One Rect is reused for all three views; each getGlobalVisibleRect call
                          // overwrites it before the next intersects test.
                          Rect buttonRect = new Rect();
                          activity.stickView.getGlobalVisibleRect(buttonRect);
                          if (Rect.intersects(adViewRect, buttonRect)) {
                              activity.stickView.setEnabled(false);
                              int bgResourceID = activity.getResources().getIdentifier("skin3_m1_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                              Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), bgResourceID);
                              // The disabled skin is scaled to the view's current pixel size, so
                              // it matches whatever size step 1 gave the view.
                              activity.stickView.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, activity.stickView.getWidth(), activity.stickView.getHeight(), true)));
                          }
                          activity.hatView.getGlobalVisibleRect(buttonRect);
                          if (Rect.intersects(adViewRect, buttonRect)) {
                              activity.hatView.setEnabled(false);
                              int bgResourceID = activity.getResources().getIdentifier("skin3_m2_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                              Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), bgResourceID);
                              activity.hatView.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, activity.hatView.getWidth(), activity.hatView.getHeight(), true)));
                          }
                          activity.actionView.getGlobalVisibleRect(buttonRect);
                          if (Rect.intersects(adViewRect, buttonRect)) {
                              activity.actionView.setEnabled(false);
                              int bgResourceID = activity.getResources().getIdentifier("skin3_l2_disdis", "drawable", "com.caltelix.maxjoypad_platform");
                              Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), bgResourceID);
                              activity.actionView.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, activity.actionView.getWidth(), activity.actionView.getHeight(), true)));
                          }
            		    }
            		  }
                  }
                  break;

              // Listener wiring; it reads the skins and fields that step 1 stored on the activity.
              case 0: {
            	  // attach the touch and movement listeners to every enabled control
            	  for (Map.Entry<String, ButtonConfig> entry : activity.currentConfig.mButtonsMap.entrySet()) {

            	      ButtonConfig buttonConf = entry.getValue();
            	      // This assignment comes before the type and enabled filter, so
            	      // currentButtonConfig points at the PrimaryStick config even when that stick
            	      // is disabled.
            	      if(buttonConf.mName.equals("PrimaryStick")) activity.currentButtonConfig = buttonConf;

            	      if(buttonConf.mType == 5 || buttonConf.mType == 6 || !buttonConf.mEnabled) {

            	          continue;
            	      }

            	      // The view id is looked up by name as "bt" plus the config name;
            	      // getIdentifier returns 0 when no such id exists, and that control is
            	      // skipped with a log line.
            	      int viewID = activity.getResources().getIdentifier("bt"+buttonConf.mName, "id", "com.caltelix.maxjoypad_platform");
            	      if(viewID==0) {
            	          Log.v("GamepadActivity", "viewID 0, " + buttonConf.mName);
            	          continue;
            	      }

            	      View button = activity.findViewById(viewID);
            	      if(button==null) {
            	          Log.v("GamepadActivity", "bt 0, " + buttonConf.mName);
            	          continue;
            	      }

            	      // The vibrator service is fetched once, at the first config with a positive
            	      // intensity, and kept on the activity for later configs and listeners.
            	      if(buttonConf.mVibrateIntensity > 0 && activity.vibrator == null) {
            	          activity.vibrator = (Vibrator) activity.getSystemService("vibrator");
            	      }

            	      if(buttonConf.mType == 0) {

            	          // The config name must be a key in buttonIndexMap, or unboxing the null
            	          // result throws a NullPointerException.
            	          int buttonIndex = (Integer) GamepadActivity3D.buttonIndexMap.get(buttonConf.mName);
            	          int buttonGroup;
            	          // Indexes 0 to 7 go to group 1 and every index from 8 up to group 2; for
            	          // example, index 9 gives group 2.
            	          if(buttonIndex < 8) {
            	              buttonGroup = 1;
            	          } else {
            	              buttonGroup = 2;
            	          }

            	          byte mouseButton = buttonConf.mMouseButton;
            	          byte keyboardKey = buttonConf.mKeyboardKey;
            	          byte keyboardKeyModifier = buttonConf.mKeyboardKeyModifier;
            	          String name = buttonConf.mName;

            	          // Each listener gets either drawables or resource IDs: face buttons A,
            	          // B, X and Y pass the prebuilt skins and keep both IDs at -1, while
            	          // every other button passes null skins and looked-up IDs.
            	          int normalResID = -1;
            	          int pressedResID = -1;
            	          Drawable normalSkin = null;
            	          Drawable pressedSkin = null;

            	          // face buttons reuse the skins scaled in the layout step
            	          switch(name){
            	          case "A":
            	              normalSkin = activity.skinA;
            	              pressedSkin = activity.skinAPressed;
            	              break;
            	          case "B":
            	              normalSkin = activity.skinB;
            	              pressedSkin = activity.skinBPressed;
            	              break;
            	          case "X":
            	              normalSkin = activity.skinX;
            	              pressedSkin = activity.skinXPressed;
            	              break;
            	          case "Y":
            	              normalSkin = activity.skinY;
            	              pressedSkin = activity.skinYPressed;
            	              break;
            	          default:
            	              // Drawable names are lowercased, so a button named "R1" would look
            	              // up "skin3_r1_pressed" and "skin3_r1".
            	              pressedResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
            	              normalResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");
            	              break;
            	          }

            	          View.OnTouchListener listener;
            	          // Press-and-hold only changes the last argument passed to the button and
            	          // hat listeners (0 here, 1 below) and which GamepadButtonListener
            	          // constructor is used. Any mode other than 1, 2 or 5 hits continue, so
            	          // no listener is attached.
            	          if(buttonConf.mPressAndHold) {

            	              if(buttonConf.mButtonMode == 1) {
            	                  listener = new GamepadButtonListener2(this, buttonIndex, buttonGroup, buttonConf, pressedSkin, pressedResID, button, normalSkin, normalResID, 0);
            	              } else if(buttonConf.mButtonMode == 2) {
            	                  listener = new GamepadHatListener(this, mouseButton, buttonConf, pressedSkin, pressedResID, button, normalSkin, normalResID, 0);
            	              } else if(buttonConf.mButtonMode == 5) {
            	                  listener = new GamepadButtonListener(this, name, keyboardKeyModifier, keyboardKey, buttonConf, pressedSkin, pressedResID, button, normalSkin, normalResID);
            	              } else continue;

            	          } else {

            	              if(buttonConf.mButtonMode == 1) {
            	                  listener = new GamepadButtonListener2(this, buttonIndex, buttonGroup, buttonConf, pressedSkin, pressedResID, button, normalSkin, normalResID, 1);
            	              } else if(buttonConf.mButtonMode == 2) {
            	                  listener = new GamepadHatListener(this, mouseButton, buttonConf, pressedSkin, pressedResID, button, normalSkin, normalResID, 1);
            	              } else if(buttonConf.mButtonMode == 5) {
            	                  listener = new GamepadButtonListener(this, keyboardKeyModifier, keyboardKey, buttonConf, name, pressedSkin, pressedResID, button, normalSkin, normalResID);
            	              } else continue;

            	          }

            	          // The listener replaces any touch listener the view already had.
            	          button.setOnTouchListener(listener);

            	      } else if(buttonConf.mType == 1) {

            	          // Macro buttons with an empty macro name get no listener at all.
            	          if(!buttonConf.mMacro.equals("")) {

            	              int pressedResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
            	              int normalResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");

            	              // A new recorder is created for each macro button, reading the
            	              // shared preferences file "com.caltelix.maxjoypad.macros" in mode 0
            	              // (private), and then loads the macro that mMacro names.
            	              MacroRecorder recorder = new MacroRecorder(activity.getApplicationContext(),
            	                      activity.getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.macros", 0));
            	              recorder.loadCurrentMacro(buttonConf.mMacro);
            	              button.setOnTouchListener(new MacroPlayButtonListener(this, recorder, pressedResID, button, normalResID));

            	          }

            	      } else if(buttonConf.mType == 2) {

            	          // For sticks, mButtonMode selects the listener: 1 GamepadMouseSender,
            	          // 3 or 4 MouseStateListener, 6 or 7 PadTouchHandler. Any other mode
            	          // leaves the activity's listener field as it was, and that value is
            	          // still attached.
            	          int stickMode = buttonConf.mButtonMode;

            	          // The primary and secondary sticks get opposite flag values: the primary
            	          // passes 1 to GamepadMouseSender and PadTouchHandler and 0 to
            	          // MouseStateListener, and the secondary passes the reverse.
            	          if(buttonConf.mName.equals("PrimaryStick")) {

            	              activity.primaryStick.setMovementConstraint(1);
            	              activity.primaryStick.setMovementRange(127.0F);

            	              if(stickMode == 1) {
            	                  activity.primaryStickListener = new GamepadMouseSender(1, this);
            	              } else if(stickMode == 3 || stickMode == 4) {
            	                  activity.primaryStickListener = new MouseStateListener(this, (byte) stickMode, 0);
            	              } else if(stickMode == 6 || stickMode == 7) {
            	                  activity.primaryStickListener = new PadTouchHandler(this, buttonConf, 1);
            	              }

            	              activity.primaryStick.setOnJoystickMovedListener(activity.primaryStickListener);

            	          } else if(buttonConf.mName.equals("SecondaryStick")) {

            	              activity.secondaryStick.setMovementConstraint(1);
            	              activity.secondaryStick.setMovementRange(127.0F);
            	              // Only the secondary stick's config is kept in stickButtonConfig;
            	              // the primary one was stored in currentButtonConfig above.
            	              activity.stickButtonConfig = buttonConf;

            	              if(stickMode == 1) {
            	                  activity.secondaryStickListener = new GamepadMouseSender(0, this);
            	              } else if(stickMode == 3 || stickMode == 4) {
            	                  activity.secondaryStickListener = new MouseStateListener(this, (byte) stickMode, 1);
            	              } else if(stickMode == 6 || stickMode == 7) {
            	                  activity.secondaryStickListener = new PadTouchHandler(this, buttonConf, 0);
            	              }

            	              activity.secondaryStick.setOnJoystickMovedListener(activity.secondaryStickListener);

            	          }

            	      } else if(buttonConf.mType == 3) {

            	          // The hat skin is scaled to the hat view's current width and height,
            	          // taken from the view found by id, while the listener is attached to
            	          // activity.hatButton.
            	          String hatResourceName = "skin3_" + buttonConf.mName.toLowerCase();
            	          int hatResourceID = activity.getResources().getIdentifier(hatResourceName, "drawable", "com.caltelix.maxjoypad_platform");
            	          Bitmap hatBitmap = BitmapFactory.decodeResource(activity.getResources(), hatResourceID);
            	          BitmapDrawable hatSkin = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(hatBitmap, button.getWidth(), button.getHeight(), true));

            	          // The hat's behaviour comes from the profile-wide mHatMode, not from the
            	          // button config. Modes 1 and 2 pass the mode to the listener, 3 and 4
            	          // share the other constructor, and any other mode attaches nothing.
            	          int hatMode = activity.currentConfig.mHatMode;
            	          if(hatMode == 1) {
            	              activity.hatButton.setOnTouchListener(new DpadTouchListener2(this, hatResourceName, hatSkin, 1));
            	          } else if(hatMode == 2) {
            	              activity.hatButton.setOnTouchListener(new DpadTouchListener2(this, hatResourceName, hatSkin, 2));
            	          } else if(hatMode == 3 || hatMode == 4) {
            	              activity.hatButton.setOnTouchListener(new DpadTouchListener2(this, hatSkin, hatResourceName));
            	          }

            	      } else if(buttonConf.mType == 4) {

            	          int pressedResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform");
            	          int normalResID = activity.getResources().getIdentifier("skin3_" + buttonConf.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform");
            	          // The connect control always goes on activity.connectButton, whatever
            	          // view the id lookup found; the last argument is 3 for this button.
            	          activity.connectButton.setOnTouchListener(new BackgroundTouchListener(this, pressedResID, normalResID, 3));

            	      }

            	  }
            	  break;
              }
              
              // Layout step. The scale factors are the root layout's size in dp, found by dividing
              // its pixel size by the display density.
              case 1:
            	  // Example: a root 1196 px wide at density 2.0 gives scaleFactorX = 598.
            	  int scaleFactorX = Math.round(activity.rootLayout.getWidth() / activity.displayDensity);
            	  int scaleFactorY = Math.round(activity.rootLayout.getHeight() / activity.displayDensity);

            	  int resourceID;
            	  int resourceID2;
            	  FrameLayout.LayoutParams buttonLayout;
            	  View button;
            	  Bitmap bitmap;

            	  for (Map.Entry<String, ButtonConfig> entry : activity.currentConfig.mButtonsMap.entrySet()) {

            	      ButtonConfig buttonConf = entry.getValue();

            	      if(buttonConf.mType == 5 || buttonConf.mType == 6) {

            	          continue; //nothing to do
            	      }

            	      // Plain and macro buttons are found by their "bt" id. Sticks, the hat and
            	      // the connect button come from activity fields, and a type-2 entry with any
            	      // other name, or any unhandled type, is skipped.
            	      if(buttonConf.mType == 0 || buttonConf.mType == 1){

            	          resourceID = activity.getResources().getIdentifier("bt"+buttonConf.mName, "id", "com.caltelix.maxjoypad_platform");
            	          if(resourceID==0) continue;

            	          button = activity.findViewById(resourceID);
            	          if(button==null) continue;

            	      } else {

            	          if(buttonConf.mType == 2) {

            	              if(buttonConf.mName.equals("PrimaryStick")) {

            	                  button = activity.primaryStick;

            	              } else if(buttonConf.mName.equals("SecondaryStick")) {

            	                  button = activity.secondaryStick;

            	              } else continue;

            	          } else if(buttonConf.mType == 3) {

            	              button = activity.hatButton;

            	          } else if(buttonConf.mType == 4) {

            	              button = activity.connectButton;

            	          } else continue;

            	      }

            	      // The cast requires each control's parent to be a FrameLayout.
            	      buttonLayout = (FrameLayout.LayoutParams)button.getLayoutParams();

            	      // Size in dp is mBaseSize * scaleFactorX / 598, then converted to pixels.
            	      // With scaleFactorX 598 and mBaseSize 100 that is 100 dp, or 200 px when the
            	      // display metrics density is 2.0.
            	      int neededWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConf.mBaseSize*scaleFactorX/598), activity.getResources().getDisplayMetrics());
            	      // The height uses the same formula and the same X factor as the width, so
            	      // every control laid out here is square.
            	      int neededHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConf.mBaseSize*scaleFactorX/598), activity.getResources().getDisplayMetrics());

            	      buttonLayout.width = neededWidth;
            	      buttonLayout.height = neededHeight;

            	      // The left margin scales with scaleFactorX over 598 and the top margin with
            	      // scaleFactorY over 360. Example: mBaseDistanceFromTop 180 with scaleFactorY
            	      // 360 gives 180 dp.
            	      int marginLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConf.mBaseDistanceFromLeft*scaleFactorX/598), activity.getResources().getDisplayMetrics());
            	      int marginTop = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, Math.round(buttonConf.mBaseDistanceFromTop*scaleFactorY/360), activity.getResources().getDisplayMetrics());

            	      // Right and bottom margins are 0, so each control is placed only by its
            	      // offset from the top-left corner.
            	      buttonLayout.setMargins(marginLeft, marginTop, 0, 0);
            	      
            	      if(buttonConf.mName.equals("M1")) {
            	          
            	          activity.stickView = button;
            	          
            	      } else if(buttonConf.mName.equals("M2")) {
            	        
            	        activity.hatView = button;
            	        
            	      } else if(buttonConf.mName.equals("L2")) {
            	          
            	          activity.actionView = button;
            	          
            	      }

            	      String bgResourceName;
            	      // All sticks share one base image. Other controls use their lowercased name,
            	      // with "_dis" appended when disabled; a disabled "A" loads "skin3_a_dis".
            	      if(buttonConf.mType == 2) {
            	          bgResourceName = "skin3_stick_base";
            	      } else {

            	          bgResourceName = "skin3_" + buttonConf.mName.toLowerCase() + (!buttonConf.mEnabled ? "_dis" : "");
            	          
            	      }

            	      resourceID = activity.getResources().getIdentifier(bgResourceName, "drawable","com.caltelix.maxjoypad_platform");

            	      Drawable buttonSkin = null;
            	      // On OutOfMemoryError a garbage collection is requested and the decode is
            	      // retried once. If the retry also fails, a toast is shown and the activity
            	      // is finished, but the loop still goes on, and buttonSkin stays null, which
            	      // clears this control's background.
            	      try {
            	    	  
        	              bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID);
        	              buttonSkin = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight, true));
            	    	  
            	      } catch(OutOfMemoryError e) {
            	    	  
            	    	  System.gc();
            	    	  
            	    	  try {
            	    	  
            	    		  bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID);
                              buttonSkin = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight, true));
                              
            	    	  } catch(OutOfMemoryError e2) {
            	    		  
            	    		  Toast.makeText(activity.getApplicationContext(),
                                      activity.getResources().
                                      getString(R.string.out_of_memory_msg), Toast.LENGTH_SHORT).show();
            	    		  
            	    		  activity.finish();
            	    		  
            	    	  }
            	    	  
            	      }

            	      button.setBackground(buttonSkin);

            	      // Only enabled face buttons keep their skins. Step 0 skips disabled
            	      // controls, so it never reads skins for them. The pressed image is decoded
            	      // at the same size as the normal one.
            	      if(buttonConf.mType == 0 && buttonConf.mEnabled) {

                          //keep the normal and pressed skins of the face buttons
                          switch(buttonConf.mName){
                          case "X":
                        	  activity.skinX = buttonSkin;
                            // The name variable is reused, so "X" now looks up "skin3_x_pressed".
                            bgResourceName = "skin3_";
                            bgResourceName += buttonConf.mName.toLowerCase();
                            bgResourceName += "_pressed";
                            resourceID2 = activity.getResources().getIdentifier(bgResourceName, "drawable",	"com.caltelix.maxjoypad_platform");
                            
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID2);
                            activity.skinXPressed = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight, true));
                            
                            break;
                          case "Y":
                            
                        	  activity.skinY = buttonSkin;
                            bgResourceName = "skin3_";
                            bgResourceName += buttonConf.mName.toLowerCase();
                            bgResourceName += "_pressed";
                            resourceID2 = activity.getResources().getIdentifier(bgResourceName, "drawable","com.caltelix.maxjoypad_platform");
                            
                            bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID2);
                            activity.skinYPressed = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight, true));
                            
                            break;
                          case "A":
                        	  activity.skinA = buttonSkin;
                              bgResourceName = "skin3_";
                              bgResourceName += buttonConf.mName.toLowerCase();
                              bgResourceName += "_pressed";
                              resourceID2 = activity.getResources().getIdentifier(bgResourceName, "drawable","com.caltelix.maxjoypad_platform");
                              
                              bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID2);
                              activity.skinAPressed = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight,true));
                              
                              break;
                          case "B": 
                        	  activity.skinB = buttonSkin;
                              bgResourceName = "skin3_";
                              bgResourceName += buttonConf.mName.toLowerCase();
                              bgResourceName += "_pressed";
                              resourceID2 = activity.getResources().getIdentifier(bgResourceName, "drawable","com.caltelix.maxjoypad_platform");
                              
                              bitmap = BitmapFactory.decodeResource(activity.getResources(), resourceID2);
                              activity.skinBPressed = new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(bitmap, neededWidth, neededHeight,true));
                              
                              break;
                          }
                            
                      }

            	      // hatWidth holds the hat's width in pixels.
            	      if(buttonConf.mType == 3) {
            	        
            	        activity.hatWidth = neededWidth;
            	        
            	      }

            	  }

            	  // Once every control has its size and skin, the loading panel is removed and
            	  // both sticks and the hat are made visible.
            	  activity.findViewById(R.id.loadingPanel).setVisibility(View.GONE);
            	  activity.findViewById(R.id.btPrimaryStick).setVisibility(View.VISIBLE);
            	  activity.findViewById(R.id.btSecondaryStick).setVisibility(View.VISIBLE);
            	  activity.findViewById(R.id.btHat).setVisibility(View.VISIBLE);
            	  break;
          }
      }
      
    }
