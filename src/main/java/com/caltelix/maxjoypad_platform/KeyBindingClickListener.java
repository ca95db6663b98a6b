/*
 * Handles a click on one of the key-binding radio buttons in ButtonEditFragment and stores the
 * chosen binding in the fragment's editedConfig. The mode field picks the binding: 0 sets button
 * mode 1, 1 and 2 set mouse mode 2 with mouse button 0 or 1, and any other value sets keyboard
 * mode 5 with the key taken from the view's tag. Each branch keeps a single radio button checked
 * through the fragment's checkedId and updates the key label.
 */
package com.caltelix.maxjoypad_platform;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

public final class KeyBindingClickListener implements View.OnClickListener {
  /**
   * Fixed when the listener is created, so each radio button's listener always writes the same
   * binding kind.
   */
  public final int mode;
  /**
   * Its checkedId, rootView and editedConfig are shared across all listeners of the dialog.
   */
  public final ButtonEditFragment owner;

  public KeyBindingClickListener(ButtonEditFragment owner, int mode){
    
    this.mode = mode;
    this.owner = owner;
    
  }
  
  @Override
  public final void onClick(View upView) {

    switch(this.mode){
    default:          
      // Only one radio button stays checked across the groups. The previous id, -1 when none, is
      // unchecked by hand before the new id is stored; every mode then checks the clicked button,
      // which may be the one just unchecked.
      if(this.owner.checkedId > -1){
        
        RadioButton radioButton = (RadioButton) this.owner.rootView.findViewById(this.owner.checkedId);
        radioButton.setChecked(false);
        
      }

      RadioButton checkedRadioButton = (RadioButton) upView;
      checkedRadioButton.setChecked(true);
      ((TextView)this.owner.rootView.findViewById(R.id.textViewKEYValue)).setText("( "+checkedRadioButton.getText()+" )");
      this.owner.checkedId = checkedRadioButton.getId();
      
      // The view's tag must be a KeyCodeEntry and its text a String, or these casts throw.
      KeyCodeEntry keyInfo = (KeyCodeEntry)upView.getTag();
      
      // The key code and modifier come from the tag, and the description is the button's own text.
      this.owner.editedConfig.mButtonMode = 5;
      this.owner.editedConfig.mKeyboardKey = keyInfo.keyCode;
      this.owner.editedConfig.mKeyboardKeyDesc = (String) checkedRadioButton.getText();
      this.owner.editedConfig.mKeyboardKeyModifier = (byte) keyInfo.modifier;
      
      break;
      
    // The mouse and button modes clear the key label, because no keyboard key is bound.
    case 0:
      
      this.owner.editedConfig.mButtonMode = 1;
      if(this.owner.checkedId > -1){
          
          RadioButton radioButton = (RadioButton) this.owner.rootView.findViewById(this.owner.checkedId);
          radioButton.setChecked(false);
          
      }
      ((RadioButton) upView).setChecked(true);
      TextView textViewKEYValue = (TextView)this.owner.rootView.findViewById(R.id.textViewKEYValue);
      textViewKEYValue.setText("");
      this.owner.checkedId = upView.getId();
      break;
      
    case 1:
      
      this.owner.editedConfig.mButtonMode = 2;
      this.owner.editedConfig.mMouseButton = 0;
      if(this.owner.checkedId > -1){
          
          RadioButton radioButton = (RadioButton) this.owner.rootView.findViewById(this.owner.checkedId);
          radioButton.setChecked(false);
          
      }
      ((RadioButton) upView).setChecked(true);
      textViewKEYValue = (TextView)this.owner.rootView.findViewById(R.id.textViewKEYValue);
      textViewKEYValue.setText("");
      this.owner.checkedId = upView.getId();
      break;
      
    case 2:
      
      this.owner.editedConfig.mButtonMode = 2;
      this.owner.editedConfig.mMouseButton = 1;
      if(this.owner.checkedId > -1){
          
          RadioButton radioButton = (RadioButton) this.owner.rootView.findViewById(this.owner.checkedId);
          radioButton.setChecked(false);
          
      }
      ((RadioButton) upView).setChecked(true);
      textViewKEYValue = (TextView)this.owner.rootView.findViewById(R.id.textViewKEYValue);
      textViewKEYValue.setText("");
      this.owner.checkedId = upView.getId();
      break;
      
    }
    
  }

}
