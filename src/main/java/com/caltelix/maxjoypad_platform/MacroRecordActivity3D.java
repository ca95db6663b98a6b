/*
 * Records and replays a named macro from an on-screen gamepad over a device connection. onCreate
 * loads the macro through MacroRecorder from the shared macros preference file, picks or creates a
 * GamepadProfile, and posts layout, ad and label runnables to rootLayout. Connect opens an
 * Ethernet or Bluetooth connection from saved preferences. While connected, accelerometer tilt is
 * turned into 8-byte reports in the static wheelState, mouseState and gamepadState arrays. Each
 * report is written to the connection and, while recording is true, also appended to the
 * MacroRecorder. recordMacro toggles recording and persists the macro on stop, and playMacro
 * replays it through the open connection.
 */
package com.caltelix.maxjoypad_platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.HashMap;
import java.util.Map;

import android.app.Activity;
import state.PurchaseState;
import skin.SkinCache;

public class MacroRecordActivity3D extends Activity implements SensorEventListener {

    public FrameLayout rootLayout;
    public View overlayView;
    public View connectButton;
    /**
     * Receives connection state callbacks for whichever DeviceConnection Connect creates.
     */
    public final ConnectionStateHandler connectionListener = new ConnectionStateHandler(this, 0);
    /**
     * Null until Connect succeeds in building one, and set back to null on disconnect.
     * recordMacro, playMacro and onSensorChanged all check it before sending anything.
     */
    public DeviceConnection connection = null;
    public View hatButton;
    public View recordButton;
	/**
	 * Set only when recording actually starts, with no existing macro. While it is true, each
	 * report sent from onSensorChanged or resetStickState is also passed to
	 * macroRecorder.addGamepadState.
	 */
	public boolean recording = false;
    public View playButton;
    public String macroName;
    public String profileName;
    public GamepadProfile gamepadProfile;
    public GamepadProfileConfig profileConfig;
    public JoystickView primaryStick;
    public ButtonConfig primaryConfig;
    public JoystickListener primaryOverlay;
    public View overwriteView;
    public ButtonConfig secondaryConfig;
    public PopupWindow overwritePopup = null;
    public MacroRecorder macroRecorder;
    public float hatWidth;
    public SensorManager sensorManager;
    public Sensor accelerometer;
    public float displayDensity;
    /**
     * All three report buffers are static, so every instance of the activity shares them. onCreate
     * sets each one's first byte to a fixed value; mouse mode later overwrites mouseState[0] with
     * the button mode.
     */
    public static final byte[] wheelState = {0,0,0,0,0,0,0,0};
    public static final byte[] mouseState = {0,0,0,0,0,0,0,0};
    public static final byte[] gamepadState = {0,0,0,0,0,0,0,0};
    /**
     * The two key bytes most recently placed into gamepadState slots 2 to 7 by stick emulation,
     * with 0 meaning none. They let a later tilt find and replace the same slot instead of filling
     * a new one.
     */
    public final byte[] lastStickBytes = {0, 0};
    /**
     * Last accelerometer value acted on. Smaller changes are dropped, using a threshold that
     * depends on the mode.
     */
    public double lastSensorValue = 0;
    public JoystickView secondaryStick;
    public JoystickListener secondaryOverlay;

    /**
     * Static and refilled on every onCreate. Neither map is read anywhere in this class.
     */
    public static final HashMap buttonCodes = new HashMap();
    public static final HashMap keyStates = new HashMap();

    public Drawable aIdleDrawable;
    public Drawable aPressedDrawable;
    public Drawable bIdleDrawable;
    public Drawable bPressedDrawable;
    public Drawable xIdleDrawable;
    public Drawable xPressedDrawable;
    public Drawable yIdleDrawable;
    public Drawable yPressedDrawable;
    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gamepad_macro_record3d);

        // get density for use in positionView
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Scale from dp to pixels; positionView divides the root size by it to get dp.
        displayDensity = metrics.density;
        
        buttonCodes.put("Y", 0x00);
        buttonCodes.put("A", 0x01);
        buttonCodes.put("B", 0x02);
        buttonCodes.put("X", 0x03);
        buttonCodes.put("L1", 0x04);
        buttonCodes.put("R1", 0x05);      
        buttonCodes.put("L2", 0x06);
        buttonCodes.put("R2", 0x07);
        buttonCodes.put("MENU", 0x08);
        buttonCodes.put("BACK", 0x09);

        //button state
        keyStates.put("Y", 0);
        keyStates.put("A", 0);
        keyStates.put("B", 0);
        keyStates.put("X", 0);
        keyStates.put("L1", 0);
        keyStates.put("R1", 0);
        keyStates.put("L2", 0);
        keyStates.put("R2", 0);
        keyStates.put("W", 0);
        keyStates.put("S", 0);
        keyStates.put("a", 0);
        keyStates.put("S", 0);
        keyStates.put("D", 0);
        keyStates.put("MENU", 0);
        keyStates.put("BACK", 0);

      //begin get macro name
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
        	macroName = extras.getString("macroName");
        }
        //end get macro name 

        //begin declare macro recorder
        macroRecorder = new MacroRecorder(getApplicationContext(), getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.macros", Context.MODE_PRIVATE));
    	// Loads any existing recording for macroName. recordMacro later asks
    	// macroRecorder.hasMacro() to decide whether to show the overwrite prompt.
    	macroRecorder.loadCurrentMacro(macroName);        
        //end declare macro recorder
        
        //begin set macro name        
        Typeface typeface = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");
        TextView textMacroName = (TextView) findViewById(R.id.textMacroName);
        textMacroName.setTypeface(typeface);
        textMacroName.setText(macroName);
    	//end set macro name

        rootLayout = (FrameLayout) findViewById(R.id.rootLayout);
        
        //set skin background        
        try {
        	ActivityManager activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
	        int memoryClass = activityManager.getMemoryClass();
	        // The shared skin background is decoded at most once into SkinCache, and only when the
	        // heap limit is above 64 MB. Failures are ignored so the screen still opens.
	        if (memoryClass > 64) {
	        	if (SkinCache.background == null)
	        		SkinCache.background = getResources().getDrawable(R.drawable.skin3_background);
	            rootLayout.setBackground(SkinCache.background);
	        }
        } catch (Exception e) {}
        
        
        rootLayout.post(new BackgroundTask(this, 5, textMacroName));
        
		// Find sticks and buttons
		primaryStick = (JoystickView) findViewById(R.id.btPrimaryStick);
		secondaryStick = (JoystickView) findViewById(R.id.btSecondaryStick);
		connectButton = findViewById(R.id.btConnect);
		playButton = findViewById(R.id.btPlay);
		recordButton = findViewById(R.id.btRec);
		hatButton = findViewById(R.id.btHat);

		// Begin retrieve profile config
		SharedPreferences semiPrefs = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
		profileName = semiPrefs.getString("Profile", null);

		SharedPreferences profilePrefs = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.profiles", Context.MODE_PRIVATE);
		// With hasFullPack or hasMacroProfile, the saved profile is used if its entry exists.
		// Otherwise the screen falls back to "Keyboard", creating and persisting it if absent, and
		// also makes sure a default "Gamepad" profile exists.
		if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile) {

			String profileStr = profilePrefs.getString(profileName, null);
			if (profileName != null && profileStr != null) {
				gamepadProfile = new GamepadProfile(profileName, getApplicationContext());
				gamepadProfile.loadProfile();
				profileConfig = gamepadProfile.getProfileCurrentConfig();
			}
			else {
				profileName = "Keyboard";
				//fall back to the keyboard profile
				profileStr = profilePrefs.getString("Keyboard", null);
				
				//create default profile
				gamepadProfile =  new GamepadProfile(profileName, getApplicationContext());
				// No stored Keyboard entry, so a default config is created and written out instead
				// of loaded.
				if (profileStr == null) {
					gamepadProfile.createProfileConfig(profileName);
					gamepadProfile.persist();				
				}
				else
					gamepadProfile.loadProfile();

				profileConfig = gamepadProfile.getProfileCurrentConfig();
				
				//create default gamepad profile if it doesn't exist 
				profileStr = profilePrefs.getString("Gamepad", null);				
				if (profileStr == null) {
					GamepadProfile gamepadProfileDefault =  new GamepadProfile("Gamepad", getApplicationContext());
					gamepadProfileDefault.createProfileConfig("Gamepad");
					gamepadProfileDefault.persist();				
				}
			}
			
		}
		else {			

			//delete all profiles
			SharedPreferences.Editor profileEditor = profilePrefs.edit();
			profileEditor.clear();
			profileEditor.commit();
		
			//create keyboard and gamepad profile
			GamepadProfile keyboardProfileDefault =  new GamepadProfile("Keyboard", getApplicationContext());
			keyboardProfileDefault.createProfileConfig("Keyboard");
			keyboardProfileDefault.persist();

			GamepadProfile gamepadProfileDefault =  new GamepadProfile("Gamepad", getApplicationContext());
			gamepadProfileDefault.createProfileConfig("Gamepad");
			gamepadProfileDefault.persist();

			//if gamepad profile saved then move to gamepad
			if (profileName != null && profileName.equals("Gamepad"))
				gamepadProfile = gamepadProfileDefault;
			else {
				//Set keyboard as selected profile
				profileName = "Keyboard";
				gamepadProfile = keyboardProfileDefault;
			}
			profileConfig = gamepadProfile.getProfileCurrentConfig();
			
			//save the selected profile
			SharedPreferences.Editor semiEditor = semiPrefs.edit();
			semiEditor.putString("Profile", profileName);
			semiEditor.commit();
		}		
		
		// Runnables posted to rootLayout run after it has been laid out, which positionView needs
		// since it reads rootLayout's width and height.
		if (profileConfig != null)
			rootLayout.post(new LayoutRunnable(this, 1));
		
		// End retrieve profile config

		Map<String, ButtonConfig> map = profileConfig.mButtonsMap;
		if (map != null && !map.isEmpty())
			rootLayout.post(new LayoutRunnable(this, 0));

		wheelState[0] = (byte) 0x01;
		mouseState[0] = (byte) 0x02;
		gamepadState[0] = (byte) 0x05;
		
        //setup accelerometer
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        //-- Setup overwrite alert 
        LayoutInflater layoutInflater = getLayoutInflater(); 
        overwriteView = layoutInflater.inflate(R.layout.fragment_overwrite_macro, null);
    	TextView overwriteText = (TextView) overwriteView.findViewById(R.id.textOverwriteMacro);
		overwriteText.setTypeface(typeface);

		//-- Setup OK button click listeners 
		Button btOk = (Button) overwriteView.findViewById(R.id.btOk);
		btOk.setTypeface(typeface);
		btOk.setOnClickListener(new MacroOverwriteListener(this, 0));
		
		//-- Setup Cancel button click listeners 
		Button btCancel = (Button) overwriteView.findViewById(R.id.btCancel);
		btCancel.setTypeface(typeface);
		btCancel.setOnClickListener(new MacroOverwriteListener(this, 1));
		
		rootLayout.post(new MacroAdRunnable(this));
		
		// A further layout pass, code 2, is scheduled 2000 ms after onCreate.
		rootLayout.postDelayed(new LayoutRunnable(this,2), 2000);		
    }    

    public void recordMacro(View v) {
    	// Pressing the button while recording stops it. The macro is persisted only when
    	// hasFullPack or hasMacroProfile is set; either way play is re-enabled.
    	if (recording) {//stop recording
    		if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile) {
    			macroRecorder.persistCurrentMacro(macroName);
    		}
    		recording = false;
    		playButton.setEnabled(true); 
    	}
    	else { //start recording
    		if (connection == null ) {
    			Toast toast = Toast.makeText(getApplicationContext(), R.string.press_connect , Toast.LENGTH_LONG);
    			toast.show();
    		}
    		else {
    			
    	    	//if already have macro / recorded before
    	    	if (macroRecorder.hasMacro()) {
    	    		if (overwritePopup == null) {
    		    		// create the popup window
    	        		overwritePopup = new PopupWindow(overwriteView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    	        		overwritePopup.setFocusable(true);
    	               	overwritePopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));
    	    		}
    	            
    	           	// show the popup at the center (we only specified position of popup, not its anchor view)
    	        	overwritePopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    	    	}
    	    	else{
    				// The active-record image is scaled to the button's current pixel size. This
    				// relies on the button having been laid out, because createScaledBitmap
    				// rejects a width or height of zero.
    				int id = getResources().getIdentifier("skin3_rec_active", "drawable", "com.caltelix.maxjoypad_platform");
    				Bitmap b = BitmapFactory.decodeResource(getResources(), id);
    				int targetWidth = recordButton.getWidth();
    				int targetHeight = recordButton.getHeight();
    				b = Bitmap.createScaledBitmap(b, targetWidth, targetHeight, true);
    				recordButton.setBackground(new BitmapDrawable(getResources(), b));
    	    		// Play is disabled for as long as recording is on.
    	    		playButton.setEnabled(false); 
    	    		recording = true;
    	    	}
    		}
    	}
    }    
    
    public void overWriteMacroCancel(View v) {
    	recording = false;
    }    
    
    public void playMacro(View v) {
    	if (connection == null ) {
			Toast toast = Toast.makeText(getApplicationContext(), R.string.press_connect , Toast.LENGTH_LONG);
			toast.show();
    		
    	}
    	else
    		macroRecorder.playMacro(connection, new byte[] {0,0,0,0,0,0,0,0});
    }

    @Override
    public final void onDestroy() {

    	if (connection != null)
    		connection.close();  
		// The accelerometer listener is unregistered only when the current config has mWheel set,
		// the same condition Connect uses on disconnect.
		if (gamepadProfile.mProfileCurrentConfig.mWheel) {
			sensorManager.unregisterListener(this);
		}
    	    	
        super.onDestroy();
    }
    
    @Override
    public final void onResume() {
    	super.onResume();
        if (PurchaseState.hasFullPack || PurchaseState.hasNoAds) {
	        //ensure ad is removed
			try {
				 AdView adView = (AdView)rootLayout.findViewById(R.id.adView);
				 rootLayout.removeView(adView);	
			}
			catch (Exception e) {
				//don't do anything
			}        
        }
    }

    
    public void Connect(View v) {
    	// Acts as a toggle. With no connection, or one that is not connected, it builds a new
    	// connection from the "ConnectionType" and "DeviceAddr" preferences. Otherwise it closes
    	// the current connection and clears it.
    	if (connection == null || !connection.isConnected()) {
	    	Context appContext = getApplicationContext();
	    	SharedPreferences prefs = appContext.getSharedPreferences("com.caltelix.maxjoypad.connection", MODE_PRIVATE);
            String connType = prefs.getString("ConnectionType", null);
            String devAddr = prefs.getString("DeviceAddr", null);
            if (devAddr != null && connType != null) {
            	

            	// "ETH" creates an EthernetConnection and "BTH" a BluetoothClientThread. Any other
            	// type leaves connection unchanged and shows no message.
            	if (connType.equals("ETH")) 
            		connection = new EthernetConnection(devAddr, connectionListener, getApplicationContext());
                else {
                	if (connType.equals("BTH"))
                		connection = new BluetoothClientThread(connectionListener, devAddr);
                }
            }
            else{
            	Toast toast = Toast.makeText(appContext, R.string.no_server_selected, Toast.LENGTH_SHORT);
                toast.show();
            }	
    	}
    	else {
    		connection.close();
    		connection = null;
    		if (gamepadProfile.mProfileCurrentConfig.mWheel)
    			sensorManager.unregisterListener(this);
    	}
    }
    
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
    
	@Override
	public final void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			if (connection != null) {
				// values[1] is the accelerometer's y axis in m/s², clamped to ±9. Example: 12.3
				// becomes 9, which maps to a full-scale 127 below.
				double val = event.values[1];
			    if (val < -9)
			    	val = -9;
			    if (val > 9)
			    	val = 9;

				// primaryConfig.mButtonMode picks the report. Modes 3 and 4 send mouse reports, 1
				// sends a wheel report, and 6 and 7 send key presses from the WASD or arrow key
				// table. Mode 8 and any other value send nothing.
				switch (primaryConfig.mButtonMode) {
				    case 3: //Case 3 immediately continue to case 4
					case 4:
						 // Changes of 0.25 or less are ignored. Inside the ±1.5 dead zone,
						 // mouseState[2] and [3] are zeroed. Otherwise byte 2 = round(val·127/9);
						 // for example val 4.5 gives 63.5, which rounds to 64.
						 if (!(Math.abs(lastSensorValue - val) > 0.25))
							 return;
					     lastSensorValue = val;
					 
					 if (val > -1.5 && val < 1.5) {
					    	mouseState[2] = 0;
					    	mouseState[3] = 0;
					    }
					    else
					    	mouseState[2] = (byte) Math.round((val * 127) / 9);	
					 // Byte 0 carries the mode, and bytes 5 and 6 carry the configured mouse range
					 // and sensitivity, so each report describes its own settings.
					 mouseState[0] = (byte) primaryConfig.mButtonMode;
					 mouseState[5] = (byte) primaryConfig.mMouseRange;
					 mouseState[6] = (byte) primaryConfig.mMouseSensitivity;
					 if (recording)
						macroRecorder.addGamepadState( mouseState );
					 connection.write(mouseState);
					 break;
					case 1:
						     // Wheel mode reacts to changes above 0.02 and has a ±0.2 dead zone.
						     // Outside it, byte 3 = round(val·127/9); for example val -9 gives
						     // -127.
						     if (!(Math.abs(lastSensorValue - val) > 0.02))
						    	 return;
						     lastSensorValue = val;
							 
							if (val > -0.2 && val < 0.2) {
							    wheelState[3] = 0;
							    wheelState[4] = 0;
							}
							else
							    wheelState[3] = (byte) Math.round((val * 0x7F) / 9);	
							if (recording)
								macroRecorder.addGamepadState( wheelState );
							connection.write(wheelState);
							break;
					case 6:
					case 7:
						   // Key mode reacts to changes above 0.2. Inside ±1.7 any held stick keys
						   // are released. Outside it, the tilt is scaled to an axis of -127 to
						   // 127 and converted to two key bytes by the WASD table (mode 6) or the
						   // arrow key table.
						   if (!(Math.abs(lastSensorValue - val) > 0.2))
							   return;
					       lastSensorValue = val;
						
						   if (val > -1.7 && val < 1.7) {
								resetStickState();
						   }
						   else {
							
							   int mode = primaryConfig.mButtonMode;
							   int axis = (int) Math.round(val * 127.0 / 9.0);
							   byte[] buffer;
							   if (mode == 6)
							   	   	buffer = KeyTables.stickWasdKeys(axis, 0);
							   else
								   buffer = KeyTables.stickArrowKeys(axis, 0);
							                                
							   // A report is sent only when either key byte differs from what is
							   // already held, so a steady tilt does not resend.
							   if (buffer[0] != lastStickBytes[0] || buffer[1] != lastStickBytes[1]) {
								  
								   if (buffer[0] != lastStickBytes[0]) {
									   // Finds the slot from 2 to 7 that still holds the old key
									   // byte, or an empty 0 slot when none was held, and swaps in
									   // the new byte. If no slot matches, lastStickBytes is left
									   // as it was.
									   for (int i = 2; i < 8; i++) {
										   if (lastStickBytes[0] == gamepadState[i]) {
											   lastStickBytes[0] = buffer[0]; //update last stick byte
											   gamepadState[i] = buffer[0]; 
											   break;
									  	   }
									   }
								   }							
							   		
								   if (buffer[1] != lastStickBytes[1]) {								   	              
									   for (int i = 2; i < 8; i++) {
										   if (lastStickBytes[1] == gamepadState[i]) {
											   lastStickBytes[1] = buffer[1]; //update last stick byte   
											   gamepadState[i] = buffer[1]; 
											   break;
									       }
									   }                                
								   }
										                            
							   
						   
								if (recording)
									macroRecorder.addGamepadState( gamepadState );	                            

								connection.write(gamepadState);
							}
						   }
						   
					// Modes 6 and 7 fall through into this case, which only returns, after their
					// own work is done.
					case 8:
						return;					
						
					default:
						return;
			
				} //end switch
			}
		}
	}    

    // Sets the top-left margins of a view, scaling x,y from a 598x360 layout model to the root layout size in dp
    public final void positionView(View view, int x, int y){
    	// Converts the root size to dp and scales the model coordinates, with integer division
    	// before rounding. Example: a root 600 dp wide and x = 100 gives 60000/598 = 100 dp, then
    	// converted back to pixels.
    	int width = Math.round(rootLayout.getWidth() / displayDensity);
        int height = Math.round(rootLayout.getHeight() / displayDensity);

        int pixelX = Math.round((width * x) / 598);
        int pixelY = Math.round((height * y) / 360);
        
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        pixelX = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelX, getResources().getDisplayMetrics());
        pixelY = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelY, getResources().getDisplayMetrics());
        
        
        
        // Only the left and top margins are set. The view has to be in a FrameLayout for the cast
        // above to succeed.
        params.setMargins(pixelX, pixelY, 0, 0);
        
        
    }  
    
    public final void resetStickState() {
		// Does nothing when no stick key is held. Otherwise it zeroes each slot from 2 to 7
		// holding either held byte, records and sends the report, then clears lastStickBytes.
		// connection must be non-null, as it is on the onSensorChanged path.
		if (lastStickBytes[0] != 0 || lastStickBytes[1] != 0) {
            for (int i = 2; i < 8; i++) {
            	if(lastStickBytes[0] == gamepadState[i])
            		gamepadState[i] = (byte) 0x00;
            	else 
            		if (lastStickBytes[1] == gamepadState[i])
            			gamepadState[i] = (byte) 0x00;
            }
			if (recording)
				macroRecorder.addGamepadState( gamepadState );
			lastStickBytes[0] = 0;
			lastStickBytes[1] = 0;
			connection.write(gamepadState);
        }
    }    
}
