/*
 * Applies connection and server-search results to the GamepadActivity3D on the handler's thread.
 * In mode 0 it reacts to connection status codes in msg.what: it swaps the connect button's skin,
 * enables or disables the button, enforces the player limit and retries a failed network
 * connection with a broadcast search. Any other mode takes search results, stores the found server
 * in shared preferences and starts the connection. The activity fields searching and searchRetried
 * are shared by both modes, so a failure starts one search, and a second failure before a
 * successful connect gives up.
 */
package com.caltelix.maxjoypad_platform;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import state.PurchaseState;

public final class ConnectionHandler extends Handler {
    private final GamepadActivity3D activity;
    /**
     * 0 selects the connection-status branch of handleMessage, and any other value selects the
     * search-result branch.
     */
    private final int mode;

    public ConnectionHandler(GamepadActivity3D act, int handlerMode)
    {
        mode = handlerMode;
        activity = act;
    }

    @Override
    public void handleMessage(Message msg)
    {
        switch (mode)
        {
            case 0:
                switch (msg.what) {
                    // Codes 0 and -3 only disable the connect button, until a later code enables
                    // it again.
                    case 0:
                    case -3:
                        activity.connectButton.setEnabled(false);
                        break;
                    case 1: // Connected
                        int resource = activity.getResources().getIdentifier("skin3_connect_connected", "drawable", "com.caltelix.maxjoypad_platform");

                        boolean limit2Players = false;
                        // arg1 carries the player number. The value -1 means none was given, in
                        // which case the plain connected skin is kept and no limit applies.
                        int pnum = msg.arg1;
                        if(pnum != -1)
                        {
                            // Without an unlock only the first player may connect
                            if(!PurchaseState.hasMultiplayer && !PurchaseState.hasFullPack && pnum > 1)
                            {
                                limit2Players = true;
                            }
                            if(PurchaseState.hasMultiplayer || PurchaseState.hasFullPack)
                                resource = activity.getResources().getIdentifier("skin3_connect_connected_p" + Integer.toString(pnum), "drawable", "com.caltelix.maxjoypad_platform");
                        }

                        // Over the limit, the connection is dropped, an info dialog is shown and
                        // the method returns, so the button's state and skin are not touched.
                        if(limit2Players)
                        {
                            // Disconnect
                            activity.Connect(null);

                            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

                            DialogFragment newFragment = new InfoDialogFragment(2);
                            try {
                                // Any exception from showing the dialog is swallowed, so the
                                // disconnect still stands.
                                newFragment.show(ft, "dialog");
                            } catch (Exception e) {
                            }

                            return;
                        }

                        activity.connectButton.setEnabled(true);
                        Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), resource);
                        // The skin is scaled to the button's current pixel width and height.
                        activity.connectButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(icon, activity.connectButton.getWidth(), activity.connectButton.getHeight(), true)));
                        if(activity.currentProfile.mProfileCurrentConfig.mWheel) {
                            // register accelerometer listener for wheel mode
                            SensorManager sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
                            // The activity itself is the sensor listener, so accelerometer updates
                            // for the wheel go to it at the UI rate.
                            sensorManager.registerListener(activity, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
                        }
                        // Clearing the flag lets a later connection failure try one new search.
                        activity.searchRetried = false;
                        break;
                    case -1:

                        // Gives up when a search was already tried after a failure, or when the
                        // connection type is not ETH, since only network servers are found by
                        // searching.
                        if(activity.searchRetried || !activity.connectionType.equals("ETH"))
                        {
                            Toast.makeText(activity.getApplicationContext(), R.string.server_conn_error, Toast.LENGTH_LONG).show();
                            activity.connectButton.setEnabled(true);
                            return;
                        }

                        Toast.makeText(activity.getApplicationContext(), R.string.server_conn_reconf, Toast.LENGTH_SHORT).show();

                        // A search already in progress is not started twice, but searchRetried is
                        // still set so the next failure gives up.
                        if(!activity.searching) {
                            // The true argument puts the search in broadcast mode, in which
                            // DeviceSearchThread stops after the first server that answers.
                            new DeviceSearchThread(activity.searchListener, activity.getApplicationContext(), true).start();
                            activity.connectButton.setEnabled(false);
                            activity.searching = true;
                        }
                        activity.searchRetried = true;
                        break;
                    case -2:
                        Toast.makeText(activity.getApplicationContext(), R.string.server_conn_error_version, Toast.LENGTH_LONG).show();
                        activity.connectButton.setEnabled(true);
                        break;

                    case -4:
                        // Restores the disconnected skin. Clearing the connection field marks the
                        // activity as disconnected for code that checks it for null.
                        int disconnectedResource = activity.getResources().getIdentifier("skin3_connect", "drawable", "com.caltelix.maxjoypad_platform");
                        Bitmap disconnectedIcon = BitmapFactory.decodeResource(activity.getResources(), disconnectedResource);
                        activity.connectButton.setBackground(new BitmapDrawable(activity.getResources(), Bitmap.createScaledBitmap(disconnectedIcon, activity.connectButton.getWidth(), activity.connectButton.getHeight(), true)));

                        activity.connectButton.setEnabled(true);
                        activity.connection = null;
                        break;
                }
                break;
            // handle searching of server
            default:
                // Codes without a case here, such as 2 sent when a scan ends, change nothing.
                switch (msg.what) {

                    case 1:
                        // The array is the search reply split on colons, with index 0 replaced by
                        // the sender's address. Index 2 is stored as the device name and index 3
                        // as the port, so the reply needs at least four fields.
                        final String[] ipfound = msg.getData().getStringArray("server");
                        Context context = activity.getApplicationContext();
                        SharedPreferences prefs = context.getSharedPreferences("com.caltelix.maxjoypad.connection", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        // ConnectionType, DeviceName and DeviceAddr are overwritten, replacing any
                        // earlier choice of connection.
                        editor.putString("ConnectionType", "ETH");
                        editor.putString("DeviceName", ipfound[2]);
                        editor.putString("DeviceAddr", ipfound[0] + ":" + ipfound[3]);

                        // commit() writes synchronously, so the values are saved before
                        // startConnection runs.
                        editor.commit();

                        SharedPreferences serversPrefs = context.getSharedPreferences("com.caltelix.maxjoypad.ethservers", Context.MODE_PRIVATE);
                        SharedPreferences.Editor serversEditor = serversPrefs.edit();
                        // Known servers are kept by name in a separate file, so a server found
                        // again under the same name replaces its old address.
                        serversEditor.putString(ipfound[2], ipfound[0] + ":" + ipfound[3]);
                        serversEditor.commit();

                        activity.searching = false; // no longer searching

                        activity.connectButton.setEnabled(true); // enable back the connect button

                        Toast.makeText(activity.getApplicationContext(), activity.getString(R.string.computer_found, ipfound[2]), Toast.LENGTH_SHORT).show();
                        activity.startConnection();
                        break;

                    case 0:
                        activity.searching = false; // no longer searching

                        activity.connectButton.setEnabled(true); // enable back the connect button

                        Toast.makeText(activity.getApplicationContext(), R.string.server_not_found2, Toast.LENGTH_LONG).show();
                        break;

                    // Code 3 is sent when Wi-Fi is off or no IPv4 Wi-Fi address was found, so the
                    // user is asked to check Wi-Fi.
                    case 3:
                        activity.searching = false; // no longer searching

                        activity.connectButton.setEnabled(true); // enable back the connect button

                        Toast.makeText(activity.getApplicationContext(), R.string.check_wifi, Toast.LENGTH_SHORT).show();
                        break;

                }
                break;
        }
    }
}
