/*
 * Translates integer message codes posted to this Handler into UI changes on one of two screens,
 * chosen by the mode fixed at construction. In mode 0 the target must be a MacroRecordActivity3D.
 * There, codes set the connect button's enabled state and background image, register the
 * accelerometer when the wheel option is on, and clear the activity's connection after some
 * failures. In any other mode the target must be a ConnectionManagerActivity. There, codes end a
 * server scan, with an optional toast, or add a newly found server to ethServersPrefs and to the
 * radio list. A target of the wrong class makes the casts throw ClassCastException when a message
 * arrives.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;
import android.app.Activity;
import state.PurchaseState;

/**
 * Messages run on the Looper of the thread that built this handler, because the implicit super
 * call is the no-argument Handler constructor. The view calls below therefore need that thread to
 * be the UI thread.
 */
public final class ConnectionStateHandler extends Handler {

    /**
     * Fixed for the handler's life, it decides which class target is cast to in handleMessage, so
     * it must agree with the activity passed in.
     */
    public final int mode;
    public final Activity target;

    public ConnectionStateHandler(Activity activity, int mode) {
        this.mode = mode;
        this.target = activity;
    }

    public final void handleMessage(Message msg) {
        //mode 0: macro record screen, otherwise: connection manager screen
        switch (this.mode) {
            case 0: {
                // Code 0 only disables the button. It matches no branch of the chain below, so the
                // final else returns right after this.
                if (msg.what == 0) {
                    ((MacroRecordActivity3D) target).connectButton.setEnabled(false);
                }

                /*--------------------------------------------------------------------
                  Handle success connection
                 --------------------------------------------------------------------*/
                if (msg.what == 1) {
                    int imId = 0;
                    // arg1 picks the image, and -1 always gives the plain connected image. For
                    // other values, a multiplayer or full pack purchase appends the number, so
                    // arg1 2 gives skin3_connect_connected_p2. Without either purchase, arg1 above
                    // 1 is refused, and any other arg1 up to 1 gets the plain image.
                    switch (msg.arg1) {
                        case -1:
                            imId = ((MacroRecordActivity3D) target).getResources().getIdentifier("skin3_connect_connected", "drawable", "com.caltelix.maxjoypad_platform");
                            break;
                        default:
                            if (PurchaseState.hasMultiplayer || PurchaseState.hasFullPack) {
                                imId = ((MacroRecordActivity3D) target).getResources().getIdentifier("skin3_connect_connected_p" + Integer.toString(msg.arg1), "drawable", "com.caltelix.maxjoypad_platform");
                            } else if (msg.arg1 > 1) {
                                // Refused case: calls Connect(null) on the activity and shows
                                // InfoDialogFragment(2), then returns before the button is
                                // re-enabled or its image changed.
                                MacroRecordActivity3D thisActivity = (MacroRecordActivity3D) target;
                                thisActivity.Connect(null);
                                FragmentManager fm = thisActivity.getFragmentManager();
                                FragmentTransaction ft = fm.beginTransaction();
                                DialogFragment infoDialog = new InfoDialogFragment(2);

                                try {
                                    // An exception thrown by show is caught and dropped, so the
                                    // return below runs either way.
                                    infoDialog.show(ft, "dialog");
                                } catch (Exception e) {
                                }
                                return;
                            } else {
                                imId = ((MacroRecordActivity3D) target).getResources().getIdentifier("skin3_connect_connected", "drawable", "com.caltelix.maxjoypad_platform");
                            }

                            break;
                    }

                    /*--------------------------------------------------------------------
                      Set client connect button
                     --------------------------------------------------------------------*/
                    MacroRecordActivity3D activity = (MacroRecordActivity3D) target;
                    activity.connectButton.setEnabled(true);
                    // getIdentifier returns 0 for an unknown name, so each name built above has to
                    // exist as a drawable for the decode to give a bitmap.
                    Bitmap connectImage = BitmapFactory.decodeResource(activity.getResources(), imId);
                    // The image is scaled to the button's current width and height, which
                    // createScaledBitmap requires to be above zero, so the button has to be laid
                    // out before a connect message arrives.
                    activity.connectButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(connectImage, activity.connectButton.getWidth(), activity.connectButton.getHeight(), true)));

                    // The activity itself is the sensor listener, and it is registered only when
                    // the current profile config has mWheel set.
                    if (activity.gamepadProfile.mProfileCurrentConfig.mWheel)
                        activity.sensorManager.registerListener(activity, activity.accelerometer, SensorManager.SENSOR_DELAY_UI);
                    return;
                }
                else if (msg.what == -1) {
                    // Code -1 shows a connection error, then falls past the chain to the shared
                    // reset that re-enables the button and clears connection.
                    Toast.makeText(((MacroRecordActivity3D) target).getApplicationContext(), R.string.server_conn_error, Toast.LENGTH_LONG).show();
                }
                else if (msg.what == -2) {
                    // Code -2 re-enables the button but returns before connection is cleared,
                    // unlike -1 and -4.
                    Toast.makeText(((MacroRecordActivity3D) target).getApplicationContext(), R.string.server_conn_error_version, Toast.LENGTH_LONG).show();

                    MacroRecordActivity3D activity = (MacroRecordActivity3D) target;
                    activity.connectButton.setEnabled(true);
                    return;
                }
                else if (msg.what == -3) {
                    MacroRecordActivity3D activity = (MacroRecordActivity3D) target;
                    // Code -3 only disables the button and leaves connection as it is.
                    activity.connectButton.setEnabled(false);
                    return;
                }
                else if (msg.what == -4) {
                    MacroRecordActivity3D activity = (MacroRecordActivity3D) target;
                    // Code -4 puts back the unconnected skin3_connect image, scaled the same way,
                    // and then falls through to the shared reset.
                    int imId = activity.getResources().getIdentifier("skin3_connect", "drawable", "com.caltelix.maxjoypad_platform");
                    Bitmap connectImage = BitmapFactory.decodeResource(activity.getResources(), imId);
                    activity.connectButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(connectImage, activity.connectButton.getWidth(), activity.connectButton.getHeight(), true)));
                }
                else {
                    // Any code not handled above, including 0, ends here with no further change.
                    return;
                }


                // Shared reset reached only by codes -1 and -4: the button is enabled and the
                // activity's connection reference dropped.
                MacroRecordActivity3D activity = (MacroRecordActivity3D) target;
                activity.connectButton.setEnabled(true);
                activity.connection = null;


            }
            break;

            default:
                // Scan results: 0, 2 and 3 all end the scan, and 0 and 3 also show a toast. 1 adds
                // a found server, and other codes are ignored. A search left by a switch to
                // Bluetooth (which clears ethScanning) has its results dropped.
                if (!((ConnectionManagerActivity) target).ethScanning)
                    return;
                switch (msg.what) {
                    case 3:
                    {
                        ConnectionManagerActivity activity = (ConnectionManagerActivity) target;

                        activity.onScanStopped();

                        Toast.makeText(activity.getApplicationContext(), R.string.check_wifi, Toast.LENGTH_SHORT).show();
                    }
                    break;
                    case 0:
                    {
                        ConnectionManagerActivity activity = (ConnectionManagerActivity) target;

                        activity.onScanStopped();

                        Toast.makeText(activity.getApplicationContext(), R.string.server_not_found, Toast.LENGTH_LONG).show();
                    }
                    break;

                    case 2:
                    {
                        ConnectionManagerActivity activity = (ConnectionManagerActivity) target;

                        activity.onScanStopped();

                    }

                    break;

                    case 1:
                    {

                        Bundle msgData = msg.getData();
                        // The array needs at least four entries. Index 2 is the server name used
                        // as key and button text, and indexes 0 and 3 are joined with a colon, so
                        // {"h", "x", "Desk", "p"} stores Desk mapped to h:p. Index 1 is not read
                        // here.
                        final String[] ServerInfo = msgData.getStringArray("server");
                        ConnectionManagerActivity activity = (ConnectionManagerActivity) target;

                        // A name already present in ethServersPrefs, from this scan or any earlier
                        // write, adds nothing, so repeated replies under one name give one entry
                        // and one button.
                        if (activity.ethServersPrefs.getString(ServerInfo[2], null) == null) {

                            SharedPreferences.Editor ServerEditor = activity.ethServersPrefs.edit();
                            ServerEditor.putString(ServerInfo[2], ServerInfo[0] + ":" + ServerInfo[3]);
                            // commit writes synchronously on this thread, and its boolean result
                            // is not checked.
                            ServerEditor.commit();

                            RadioGroup ServerRadiogroup = (RadioGroup) activity.findViewById(R.id.RadioServerList);
                            // Built with activity.activity as its context and no attribute set, so
                            // all styling is applied in code below.
                            RadioButton ServerRadiobutton = new RadioButton(activity.activity, null);

                            // Same white tint for checked and unchecked states; the minus sign on
                            // state_checked matches views that are not checked.
                            ServerRadiobutton.setButtonTintList(new ColorStateList(
                                    new int[][]{
                                            new int[]{-android.R.attr.state_checked}, // unchecked
                                            new int[]{android.R.attr.state_checked}  // checked
                                    },
                                    new int[]{
                                            Color.WHITE,
                                            Color.WHITE
                                    }
                            ));
                            ServerRadiobutton.setTypeface(activity.typeface);
                            ServerRadiobutton.setTextColor(activity.getResources().getColor(R.color.checkbox_white));
                            ServerRadiobutton.setText(ServerInfo[2]);
                            // The tag holds the same joined value stored in preferences, while the
                            // text shows only the name.
                            ServerRadiobutton.setTag(ServerInfo[0] + ":" + ServerInfo[3]);
                            ServerRadiogroup.addView(ServerRadiobutton);
                            // Runs after addView, so the list it scrolls already contains the new
                            // button.
                            activity.scrollToBottom();
                        }
                    }
                    break;
                }
                break;
        }
    }
}
