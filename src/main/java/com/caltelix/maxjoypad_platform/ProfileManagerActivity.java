/*
 * Lists stored profiles as radio buttons and lets the user create, edit and remove them. Profile
 * names are the keys of the profiles SharedPreferences file, and the config file's Profile entry
 * names the chosen profile, which is checked when the list is built. Creating or editing opens
 * ProfileEditorActivity3D with the name in the profile extra. Ads are loaded unless PurchaseState
 * reports the full pack or no-ads purchase. With either purchase the ad view is removed and the
 * main layout is placed under the header.
 */
package com.caltelix.maxjoypad_platform;

import android.app.Activity;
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
import android.view.ViewGroup;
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

import java.util.Iterator;
import java.util.Map;

import state.PurchaseState;

public class ProfileManagerActivity extends Activity {
	/**
	 * Keys are profile names; addProfileRadio stores a blank string value for a new one.
	 */
	public SharedPreferences profilePrefs;
	/**
	 * Holds the Profile entry naming the active profile.
	 */
	public SharedPreferences configPrefs;
	/**
	 * Created once by showPopupAddProfile and reused; addProfileRadio dismisses it, so that method
	 * needs the popup to exist first.
	 */
	public PopupWindow popupWindow=null;
	/**
	 * Content of the add-profile popup, inflated once in onCreate; the entered name is read from
	 * it.
	 */
	public View profileView;
	public Typeface typeface;
	public void addProfileRadio(View v) {
		String profileName=((EditText)profileView.findViewById(R.id.editProfileName)).getText().toString();
		// Empty names are refused; whitespace-only names pass this check.
		if (profileName.equals(""))
		{
			Toast.makeText(getApplicationContext(), R.string.profile_empty, Toast.LENGTH_SHORT).show();
			return;
		}
		// Only a missing key gives null, so any stored value, the blank one included, counts as an
		// existing profile.
		if (profilePrefs.getString(profileName, null)==null)
		{
			
			// Without either purchase flag nothing is saved, but the editor still opens and the
			// radio is still added below.
			if (PurchaseState.hasFullPack || PurchaseState.hasMacroProfile) {
	    		//place empty profile
	    		SharedPreferences.Editor editor=profilePrefs.edit();
	        	editor.putString(profileName,"");
	    		editor.commit();
	    	}
			popupWindow.dismiss();
			//go to profile edit , give the name of the profile	for the edit activity
			Intent i=new Intent(this,ProfileEditorActivity3D.class);
			i.putExtra("profile", profileName);
			startActivity(i);
			RadioGroup radioGroup=(RadioGroup)findViewById(R.id.RadioProfileList);
			//insert a new radio with profile name
			RadioButton newProfile=new RadioButton(this, null);
			// White in both unchecked and checked states, matching the radios built in onCreate.
			ColorStateList csl = new ColorStateList(
    				new int[][]{new int[]{-android.R.attr.state_checked},
        			new int[]{android.R.attr.state_checked}},
        			new int[]{Color.WHITE,Color.WHITE});
    	newProfile.setButtonTintList(csl);
			newProfile.setTypeface(typeface);
			newProfile.setText(profileName);
			newProfile.setTextColor(getResources().getColor(R.color.checkbox_white));
			radioGroup.addView(newProfile);
			// Checking it after addView selects the new profile in the group, unchecks the
			// previous one and reaches the group's RadioCheckedListener.
			newProfile.setChecked(true);
			final ScrollView scrollView = (ScrollView)findViewById(R.id.scrollView);
			scrollView.postDelayed(
					new BackgroundTask(this, 6, scrollView), 100L);
		}
		else //profile already exists
			Toast.makeText(getApplicationContext(), R.string.profile_exist, Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.activity_profile_manager);
		if (getActionBar()!=null)
			getActionBar().hide();
    	RelativeLayout rl=(RelativeLayout)findViewById(R.id.rootLayout);
    	//set background for high memory class devices
    	try
    	{
    		ActivityManager mgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE); 
    		// getMemoryClass is in megabytes, so the large background is set only when the app's
    		// heap limit exceeds 64 MB; any failure leaves the default background.
    		if (mgr.getMemoryClass()>64)
    			rl.setBackground(getResources().getDrawable(R.drawable.skin3_background));
    	}
    	catch (Exception e){}
    	//load preferences
    	Context context=getApplicationContext();
		profilePrefs = context.getSharedPreferences("com.caltelix.maxjoypad.profiles", Context.MODE_PRIVATE);
		configPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.config", Context.MODE_PRIVATE);
		//Load xolonium font
		typeface = Typeface.createFromAsset(getAssets(),"XoloniumRegular.otf");
		//Create new profile popup layout
		LayoutInflater layoutInflater = getLayoutInflater();
    	// Inflated without a parent because the PopupWindow later hosts it.
    	profileView = layoutInflater.inflate(R.layout.fragment_add_profile, null);
    	Button ok=(Button)profileView.findViewById(R.id.buttonOK);
    	ok.setTypeface(typeface);
		((TextView)profileView.findViewById(R.id.textView)).setTypeface(typeface);
		((EditText)profileView.findViewById(R.id.editProfileName)).setTypeface(typeface);
		//Change typeface for buttons
		Button button=(Button)findViewById(R.id.CreateButton);
		button.setTypeface(typeface);
		button=(Button)findViewById(R.id.EditButton);
		button.setTypeface(typeface);
		button=(Button)findViewById(R.id.RemoveButton);
		button.setTypeface(typeface);
    	TextView textView=(TextView)findViewById(R.id.textView);
    	textView.setTypeface(typeface);
    	textView=(TextView)findViewById(R.id.textViewMaxJoypad);
    	textView.setTypeface(typeface);
    	//Load the profile names
    	RadioGroup radioProfileList=(RadioGroup)findViewById(R.id.RadioProfileList);
    	radioProfileList.removeAllViews();
    	// Null when no profile is active, for example after the active one was removed.
    	String current=configPrefs.getString("Profile", null);
    	RadioButton newProfile;
    	// Radios appear in the map's iteration order; only keys are used, values are never read.
    	Map<String,?> all=profilePrefs.getAll();
    	Iterator<?> it=all.entrySet().iterator();
    	while (it.hasNext())
    	{
			@SuppressWarnings("unchecked")
			Map.Entry<String,String> pairs = (Map.Entry<String,String>)it.next();
			newProfile=new RadioButton(this, null);
			ColorStateList csl = new ColorStateList(
	    				new int[][]{new int[]{-android.R.attr.state_checked},
	        			new int[]{android.R.attr.state_checked}},
	        			new int[]{Color.WHITE,Color.WHITE});
    	newProfile.setButtonTintList(csl);
			newProfile.setTypeface(typeface);
			newProfile.setTextColor(getResources().getColor(R.color.checkbox_white));
			newProfile.setText(pairs.getKey());
			radioProfileList.addView(newProfile);
			//If the current profile is the same, set the radio to checked
			if (current!=null && current.equals(pairs.getKey()))
				newProfile.setChecked(true);
    	}
    	// Attached after the loop so the setChecked calls made while building the list do not
    	// reach it.
    	radioProfileList.setOnCheckedChangeListener(new RadioCheckedListener(2,this));
    	AdView adView = (AdView) findViewById(R.id.adView);
    	if (PurchaseState.hasFullPack || PurchaseState.hasNoAds)
		{
    		//Remove adView from layout
    		rl.removeView(adView);
    		LinearLayout linearLayout=(LinearLayout) findViewById(R.id.linearMain);
    		// The params object is changed in place, before the first layout, adding a rule that
    		// puts the main layout below the header.
    		RelativeLayout.LayoutParams layoutParams=(RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
    		layoutParams.addRule(RelativeLayout.BELOW,R.id.headerLinearLayout);
    		
		}
		else
		{
    		// Create an ad request.
    		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    		// Start loading the ad.
    		adView.loadAd(adRequestBuilder.build());
		}
	}
	public void editProfile(View v) {
		RadioGroup radioGroup=(RadioGroup)findViewById(R.id.RadioProfileList);
		int radioButtonID=radioGroup.getCheckedRadioButtonId();
		// -1 means no radio is checked, and a null lookup below likewise opens nothing.
		if (radioButtonID==-1)
			return;
		RadioButton radioButton=(RadioButton)findViewById(radioButtonID);
		if (radioButton==null)
			return;
		Intent i=new Intent(this,ProfileEditorActivity3D.class);
		i.putExtra("profile", radioButton.getText().toString());
		startActivity(i);
	}
	public void removeProfile(View v) {
		RadioGroup radioGroup=(RadioGroup)findViewById(R.id.RadioProfileList);
		int radioButtonID=radioGroup.getCheckedRadioButtonId();
		if (radioButtonID==-1)
			return;
		RadioButton radioButton=(RadioButton)findViewById(radioButtonID);
		if (radioButton==null)
			return;
		SharedPreferences.Editor editor=profilePrefs.edit();
    	// commit writes synchronously before the config check below.
    	editor.remove(radioButton.getText().toString());
		editor.commit();
		// If the removed profile was the active one, the Profile entry is dropped too, so config
		// no longer names it.
		String current=configPrefs.getString("Profile", null);
		if (current!=null && current.equals(radioButton.getText().toString()))
		{
			editor=configPrefs.edit();
	    	editor.remove("Profile");
			editor.commit();
		}
		radioGroup.removeView(radioButton);
	}
	public void showPopupAddProfile(View v) {
		// Built only on the first call; later calls reshow the same window and the same
		// profileView, so any typed name stays.
		if (popupWindow==null)
		{
	    	popupWindow = new PopupWindow(
	    			profileView, 
	    			ViewGroup.LayoutParams.WRAP_CONTENT,  
	    			ViewGroup.LayoutParams.WRAP_CONTENT	
    			);
	    	// Focusable so the name field inside can take keyboard input.
	    	popupWindow.setFocusable(true);
	    	popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(android.R.color.transparent)));
		}

		// display the popup in the center
          popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}
}
