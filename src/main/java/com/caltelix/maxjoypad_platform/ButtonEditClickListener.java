/*
 * Handles the OK and Cancel buttons of a button edit dialog. OK (action 0) copies the working
 * config back and persists the profile when the full pack or macro profile is owned. It then
 * redraws the editor's selected control: the handle state for sticks, a skin bitmap for other
 * controls, and the matching mode label when one exists. Any other action only dismisses, so the
 * edits left in editedConfig are dropped.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.TextView;

import state.PurchaseState;

public final class ButtonEditClickListener implements View.OnClickListener {
    public final ButtonEditBaseFragment fragment;

    @Override
    public final void onClick(View v) {
        switch(action) {
            // Any action other than 0 closes without copying, discarding editedConfig.
            default:
            {
                fragment.dismiss();
                break;
            }
            case 0:
            {
                // The cast throws unless the dialog's host is a ProfileEditorActivity3D.
                final ProfileEditorActivity3D c = (ProfileEditorActivity3D) fragment.getActivity();
                // Copies the edited fields into the original config, so the change stays in memory
                // even when it is not persisted below.
                ButtonConfig.CopyTo(fragment.editedConfig, fragment.buttonConfig);
                if(PurchaseState.hasFullPack || PurchaseState.hasMacroProfile)
                {
                    c.profile.persist();
                }
                // Type 2 is treated as a stick: the name PrimaryStick picks the primary stick, any
                // other name picks the secondary, and only the handle's disabled state changes.
                if(c.selectedButtonConfig.mType == 2)
                {
                    (c.selectedButtonConfig.mName.equals("PrimaryStick") ? c.primaryStick : c.secondaryStick)
                            .setHandleDisabled(!c.selectedButtonConfig.mEnabled);
                }
                else
                {
                    // Drawable names come from the lowercased button name. A button named A gives
                    // skin3_a_dis when disabled, skin3_a when enabled without press-and-hold, and
                    // skin3_a_pressed with press-and-hold. Each bitmap is scaled to the view's
                    // current width and height.
                    if (!c.selectedButtonConfig.mEnabled) {
                        final Bitmap bitmapDisabled = BitmapFactory.decodeResource(c.getResources(), c.getResources().getIdentifier("skin3_" + c.selectedButtonConfig.mName.toLowerCase() + "_dis", "drawable", "com.caltelix.maxjoypad_platform"));
                        c.selectedView.setBackground(new BitmapDrawable(c.getResources(), Bitmap.createScaledBitmap(bitmapDisabled, c.selectedView.getWidth(), c.selectedView.getHeight(), true)));
                    }
                    else if(!c.selectedButtonConfig.mPressAndHold)
                    {
                        final Bitmap bitmapIdle = BitmapFactory.decodeResource(c.getResources(), c.getResources().getIdentifier("skin3_" + c.selectedButtonConfig.mName.toLowerCase(), "drawable", "com.caltelix.maxjoypad_platform"));
                        c.selectedView.setBackground(new BitmapDrawable(c.getResources(), Bitmap.createScaledBitmap(bitmapIdle, c.selectedView.getWidth(), c.selectedView.getHeight(), true)));
                    }
                    else
                    {
                        final Bitmap bitmapPressed = BitmapFactory.decodeResource(c.getResources(), c.getResources().getIdentifier("skin3_" + c.selectedButtonConfig.mName.toLowerCase() + "_pressed", "drawable", "com.caltelix.maxjoypad_platform"));
                        c.selectedView.setBackground(new BitmapDrawable(c.getResources(), Bitmap.createScaledBitmap(bitmapPressed, c.selectedView.getWidth(), c.selectedView.getHeight(), true)));
                    }
                }
                // Builds the label's id name from the button name, so A gives btAMode.
                // getIdentifier returns 0 when no such id exists, which skips the label update.
                final int id = c.getResources().getIdentifier("bt" + c.selectedButtonConfig.mName + "Mode", "id", "com.caltelix.maxjoypad_platform");
                if(id > 0)
                {
                    final TextView modeText = (TextView) c.findViewById(id);
                    modeText.setTypeface(c.typeface);
                    // Type 3 labels follow the profile-wide hat mode: 3 shows WASD, 4 shows
                    // arrows, and any other value blanks the label.
                    if(c.selectedButtonConfig.mType == 3)
                    {
                        switch(c.profile.mProfileCurrentConfig.mHatMode)
                        {
                            case 3:
                            {
                                modeText.setText(R.string.key_wasd_mode);
                                break;
                            }
                            case 4:
                            {
                                modeText.setText(R.string.key_arrows_mode);
                                break;
                            }
                            default:
                            {
                                modeText.setText("");
                                break;
                            }
                        }
                    }
                    else if(c.selectedButtonConfig.mType != 1)
                    {
                        // Type 1 controls keep their label unchanged. For other types, mButtonMode
                        // 5 shows the key with its description, 6 WASD, 7 arrows, 2 the mouse
                        // button, 3 mouse spring and 4 mouse free; any other value blanks the
                        // label.
                        switch(c.selectedButtonConfig.mButtonMode)
                        {
                            case 5:
                            {
                                modeText.setText(c.getResources().getString(R.string.key_) + ": " + c.selectedButtonConfig.mKeyboardKeyDesc);
                                break;
                            }
                            case 6:
                            {
                                modeText.setText(R.string.key_wasd_mode);
                                break;
                            }
                            case 7:
                            {
                                modeText.setText(R.string.key_arrows_mode);
                                break;
                            }
                            case 2:
                            {
                                // mMouseButton 0 reads left; any other value reads right.
                                modeText.setText("Mouse" + ": " + c.getResources().getString(c.selectedButtonConfig.mMouseButton == 0 ? R.string.left : R.string.right));
                                break;
                            }
                            case 3:
                            {
                                modeText.setText(c.getResources().getString(R.string.mouse_spring));
                                break;
                            }
                            case 4:
                            {
                                modeText.setText(c.getResources().getString(R.string.mouse_free));
                                break;
                            }
                            default:
                            {
                                modeText.setText("");
                                break;
                            }
                        }
                    }
                }
                // The dialog closes only after the editor view and label have been refreshed.
                fragment.dismiss();
                break;
            }
        }
    }

    public ButtonEditClickListener(final ButtonEditBaseFragment buttonEditBaseFragment, final int action) {
        this.action = action;
        fragment = buttonEditBaseFragment;
    }


    /**
     * 0 commits the edit; any other value cancels.
     */
    public final int action;
}
