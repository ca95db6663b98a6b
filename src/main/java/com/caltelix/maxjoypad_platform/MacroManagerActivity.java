/*
 * Lists the saved macros and lets the user add, remove or open one in MacroRecordActivity3D. The
 * keys of the "com.caltelix.maxjoypad.macros" preference file are the macro names, and each radio
 * button's text is set to one key. removeMacro and testMacro rely on that to map the checked
 * button back to its entry. Adding a macro takes two steps: showPopupAddMacro shows the shared
 * popupContent, then addMacroRadio, wired to that popup's button, checks the name, launches the
 * recorder and appends a radio button. The PurchaseState flags decide whether the test and remove
 * buttons are enabled, whether new names are saved and whether ads load.
 */
package com.caltelix.maxjoypad_platform;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Map;

import android.app.Activity;
import state.PurchaseState;

public class MacroManagerActivity extends Activity {

	/**
	 * Opened in onCreate from the same preference file that MacroRecordActivity3D passes to
	 * MacroRecorder, so both screens see the same macro entries.
	 */
	public SharedPreferences macroPrefs;
	/**
	 * Inflated once in onCreate and reused for every showing of the popup; addMacroRadio reads the
	 * typed name from its editMacroName field.
	 */
	public View popupContent;
	/**
	 * Stays null until the first showPopupAddMacro call. addMacroRadio calls dismiss on it, so
	 * that method assumes the popup has already been shown.
	 */
	public PopupWindow addMacroPopup = null;
	public Typeface typeface;


	@Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        setContentView(R.layout.activity_macro_manager);
       	if (this.getActionBar() != null)
       		this.getActionBar().hide();
        RelativeLayout rootLayout = (RelativeLayout)findViewById(R.id.rootLayout);
        try {
        	ActivityManager activityManager = (ActivityManager)getSystemService( ACTIVITY_SERVICE );
	        int memoryClass = activityManager.getMemoryClass();
	        // getMemoryClass reports the per-app heap limit in megabytes, and the large skin
	        // background is set only when that limit is above 64. Any exception here is swallowed,
	        // so the screen still opens with the layout's own background.
	        if (memoryClass > 64)
	            rootLayout.setBackground(getResources().getDrawable(R.drawable.skin3_background));
        } catch (Exception e) {}

        macroPrefs = getApplicationContext().getSharedPreferences("com.caltelix.maxjoypad.macros", Context.MODE_PRIVATE);

        //-- Setup pop up for add macro
        LayoutInflater layoutInflater = getLayoutInflater();
        popupContent = layoutInflater.inflate(R.layout.fragment_add_macro, null);

        //assign custom typeface
        typeface = Typeface.createFromAsset(getAssets(), "XoloniumRegular.otf");
        ((Button)popupContent.findViewById(R.id.buttonOK)).setTypeface(typeface);
        ((TextView)popupContent.findViewById(R.id.textView)).setTypeface(typeface);
        ((EditText)popupContent.findViewById(R.id.editMacroName)).setTypeface(typeface);

        //Create new macro button
        Button btStartMacro = (Button) findViewById(R.id.CreateButton);
        btStartMacro.setTypeface(typeface);
          	
        //Test macro button
    	Button btTestMacro = (Button) findViewById(R.id.TestButton);
    	btTestMacro.setTypeface(typeface);
    	// Test and remove stay disabled unless hasFullPack or hasMacroProfile is set. The create
    	// button is never disabled here.
    	if (!PurchaseState.hasFullPack && !PurchaseState.hasMacroProfile) 
    		btTestMacro.setEnabled(false);
    		
        //Remove macro button
    	Button btRemoveMacro = (Button) findViewById(R.id.RemoveButton);
    	btRemoveMacro.setTypeface(typeface);
    	if (!PurchaseState.hasFullPack && !PurchaseState.hasMacroProfile) 
    		btRemoveMacro.setEnabled(false);
        
        //Set MAX Joypad title bar with custom typeface
    	((TextView)findViewById(R.id.textView)).setTypeface(typeface);
    	((TextView)findViewById(R.id.textViewMAXJoypad)).setTypeface(typeface);

        // Programmatically add radio buttons to the RadioGroup
    	RadioGroup radioGroupMacroList = (RadioGroup) findViewById(R.id.RadioMacroList);
    	// Cleared before the loop so every stored key appears exactly once, with no leftovers from
    	// the inflated layout.
    	radioGroupMacroList.removeAllViews();
    	// One radio button per key, listed in whatever order the map from getAll yields. The
    	// stored values are ignored here.
    	for (Map.Entry<String,?> entry : macroPrefs.getAll().entrySet()) {
    		RadioButton radioButton = new RadioButton(this, null);
    		// Both the unchecked and checked states use white, so the button circle is white
    		// whether or not it is selected.
    		radioButton.setButtonTintList(new ColorStateList(
    						new int[][] { 
    								new int[] { -android.R.attr.state_checked },
    								new int[] { android.R.attr.state_checked }
    						},
    						new int[] { 
    								Color.WHITE, 
    								Color.WHITE 
    						} 
    						)
    				);	
    		radioButton.setTypeface(typeface);
    		radioButton.setTextColor(getResources().getColor(R.color.checkbox_white));
    		// The button text is the preference key itself; removeMacro uses this text as the key
    		// to delete.
    		radioButton.setText(entry.getKey());
    		radioGroupMacroList.addView(radioButton);
    	}

        AdView adView = (AdView)findViewById(R.id.adView);
        // Ads load only when neither hasFullPack nor hasNoAds is set. Otherwise the ad view is
        // removed from rootLayout.
        if (!PurchaseState.hasFullPack && !PurchaseState.hasNoAds) {
        	//Load Ads
        	AdRequest.Builder builder = new AdRequest.Builder();
             	AdRequest adRequest = builder.build();
        		adView.loadAd(adRequest);
        }
        else {
        	rootLayout.removeView(adView);
        	LinearLayout linearMain = (LinearLayout)findViewById(R.id.linearMain);
        	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)linearMain.getLayoutParams();
        	// Once the ad view is gone, linearMain gets a rule placing it below
        	// headerLinearLayout.
        	params.addRule(RelativeLayout.BELOW, R.id.headerLinearLayout);
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

	public void removeMacro(View v) {
		RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioMacroList);
		// getCheckedRadioButtonId returns -1 when no button in the group is checked, so the method
		// returns without changes.
		int id = radioGroup.getCheckedRadioButtonId();
		if (id == -1)
			return; //nothing selected
		
		RadioButton radioButton = (RadioButton) findViewById(id);
		if (radioButton == null)
			return;
		
		// The checked button's text is the preference key to delete. commit writes synchronously
		// before the button is removed from the group.
		SharedPreferences.Editor macroEditor = macroPrefs.edit();
		macroEditor.remove(radioButton.getText().toString());
		macroEditor.commit();
		radioGroup.removeView(radioButton);
	}

    public void testMacro(View v) {
    	RadioGroup radioGroup = (RadioGroup) findViewById(R.id.RadioMacroList);
    	int id = radioGroup.getCheckedRadioButtonId();
    	if (id == -1)
    		return; //nothing selected
			
    	// Looks the button up by its generated id, then passes its text as the macroName extra to
    	// the recorder screen.
    	RadioButton radioButton = (RadioButton) findViewById(id);
    	if (radioButton == null)
    		return;	
			
    	//initiate macro
        Intent newIntent = new Intent(this, MacroRecordActivity3D.class);
        newIntent.putExtra("macroName", radioButton.getText());
        startActivity(newIntent);
    }
    
    public void showPopupAddMacro(View view) {
    	// The PopupWindow is built only once and reused afterwards. Making it focusable lets the
    	// name EditText take keyboard input.
    	if (addMacroPopup == null) {
    		// create the popup window
    		addMacroPopup = new PopupWindow(popupContent, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        	addMacroPopup.setFocusable(true);   
           	addMacroPopup.setBackgroundDrawable(new ColorDrawable(this.getResources().getColor(android.R.color.transparent)));    		
    	}
        
       	// show the popup at the center (we only specified position of popup, not its anchor view)
    	addMacroPopup.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
    }   
    
    //called by add button
    public void addMacroRadio(View view) {
    	// The name is read exactly as typed, with no trimming, so " a" and "a" are treated as
    	// different macros.
    	String newMacroName = ((EditText)popupContent.findViewById(R.id.editMacroName)).getText().toString();
    	if (newMacroName.equals("")) {
    		Toast toast = Toast.makeText(getApplicationContext(), R.string.macro_name_empty, Toast.LENGTH_SHORT);
    		toast.show();
    		return;    		
    	}
    	
    	// A null result means no entry exists under this name. Any stored value, including the
    	// empty placeholder written below, counts as an existing macro and triggers the
    	// macro_exist toast.
    	String macroListStr = macroPrefs.getString(newMacroName, null);
    	if (macroListStr == null) {
    		
        	// The empty-string placeholder is saved only when hasFullPack or hasMacroProfile is
        	// set. Otherwise the radio button below is still added, but the name is not stored and
        	// is missing from the list the next time onCreate rebuilds it.
        	if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile) {
        		//Save the macro name in shared preferences
	      		SharedPreferences.Editor macroEditor = macroPrefs.edit();
	           	macroEditor.putString(newMacroName, "");
	           	macroEditor.commit();
        	}
    		
    		addMacroPopup.dismiss();
           	// The recorder screen receives the name as a String extra, which it reads with
           	// getString("macroName").
           	Intent newIntent = new Intent(this, MacroRecordActivity3D.class);
           	newIntent.putExtra("macroName", newMacroName);
           	startActivity(newIntent);
           	
           	//add a radio button for the new macro
           	RadioGroup radioGroupMacroList = (RadioGroup) findViewById(R.id.RadioMacroList);
           	// Styled the same way as the buttons built in onCreate, so new entries look identical
           	// to the stored ones.
           	RadioButton radioButton = new RadioButton(this, null);
			radioButton.setButtonTintList(new ColorStateList(
							new int[][] { 
									new int[] { -android.R.attr.state_checked },
									new int[] { android.R.attr.state_checked }
							},
							new int[] { 
									Color.WHITE, 
									Color.WHITE 
							} 
							)
					);	
			radioButton.setTypeface(typeface);
			radioButton.setTextColor(getResources().getColor(R.color.checkbox_white));
			radioButton.setText(newMacroName);
			radioGroupMacroList.addView(radioButton);
			ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
            // Scrolling is deferred by 100 ms through a posted BackgroundTask rather than done
            // right away.
            scrollView.postDelayed(new BackgroundTask(this,4,scrollView), 100);
        		
    	}
    	else {
    		Toast toast = Toast.makeText(getApplicationContext(), R.string.macro_exist, Toast.LENGTH_SHORT);
    		toast.show();
    	}    	
    	
    }
}
