/*
 * Runs one of several jobs picked by taskType, with target and payload cast to whatever that job
 * needs, so the caller must pair each type code with matching objects or the cast throws
 * ClassCastException. Type 0 sizes, places and skins the profile editor's controls from a
 * GamepadProfileConfig. Types 1, 4 and 6 scroll a ScrollView to its end, and type 5 asks a
 * MacroRecordActivity3D to position a TextView. Types 2 and 3 send a UDP discovery probe and pass
 * any reply to DeviceSearchThread.handleReply, calling onScanFinished instead when sending or
 * receiving fails. Any other code runs the disconnect handshake and shuts an EthernetConnection
 * down.
 */
package com.caltelix.maxjoypad_platform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Map;

public final class BackgroundTask implements Runnable {

    /**
     * Selects the job in run(); 0 to 6 name specific jobs, and every other value runs the
     * disconnect branch.
     */
    public final int    taskType;

    /**
     * Object the job acts on, depending on taskType: the editor activity, DeviceSearchThread,
     * MacroRecordActivity3D or EthernetConnection. The scroll jobs do not read it.
     */
    public final Object target;

    /**
     * Job input, depending on taskType: the profile config, a ScrollView, a TextView, raw address
     * bytes, an InetAddress or the connection whose sender looper is stopped.
     */
    public final Object payload;

    /**
     * Only stores the three values; no work happens until run() is called.
     */
    public BackgroundTask ( final Object target, final int taskType, final Object payload ) {
        super();
        this.taskType = taskType;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public void run ( ) {
        switch ( this.taskType ) {
            case 0 :
                // Lays out the editor's controls, scaled from a 598x360 dp reference layout
                final float scale = ( (ProfileEditorActivity3D) this.target ).getResources ( )
                        .getDisplayMetrics ( ).density;
                // Root size is converted from pixels to dp; for example, a 1920 x 1080 px root at
                // density 3 gives widthDp 640 and heightDp 360. A root that reports 0 here makes
                // every size and margin below 0.
                final int widthDp = Math.round ( ( (ProfileEditorActivity3D) this.target ).rootLayout
                        .getWidth ( ) / scale );
                final int heightDp = Math
                        .round ( ( (ProfileEditorActivity3D) this.target ).rootLayout
                                .getHeight ( ) / scale );
                // Each button entry is handled on its own, and a skipped entry leaves its view as
                // the layout file defined it.
                for ( final Map.Entry<String, ButtonConfig> entry : ( (GamepadProfileConfig) this.payload ).mButtonsMap
                        .entrySet ( ) ) {
                    final ButtonConfig btConfig = entry.getValue ( );
                    // Types 4, 5 and 6 get no view placement here.
                    if ( btConfig.mType == 4 || btConfig.mType == 5
                            || btConfig.mType == 6 ) {
                        continue;
                    }
                    View view = null;
                    JoystickView joyView = null;
                    if ( btConfig.mType == 0 || btConfig.mType == 1
                            || btConfig.mType == 7 ) {
                        // Types 0, 1 and 7 find their view by the id named "bt" plus the button
                        // name, e.g. "btA" for name "A". getIdentifier returns 0 when no such id
                        // exists, and the entry is then skipped.
                        final int resId = ( (ProfileEditorActivity3D) this.target ).getResources ( )
                                .getIdentifier ( "bt" + btConfig.mName,
                                        "id", "com.caltelix.maxjoypad_platform" );
                        if ( resId == 0 ) {
                            continue;
                        }
                        view = ( (ProfileEditorActivity3D) this.target ).findViewById ( resId );
                        if ( view == null ) {
                            continue;
                        }
                    }
                    else if ( btConfig.mType == 2 ) {
                        // Only these two stick names map to a view. joyView is set here because
                        // the handle state is applied to it further down.
                        if ( btConfig.mName.equals ( "PrimaryStick" ) ) {
                            joyView = ( (ProfileEditorActivity3D) this.target ).primaryStick;
                            view = ( (ProfileEditorActivity3D) this.target ).primaryStick;
                        }
                        else if ( btConfig.mName.equals ( "SecondaryStick" ) ) {
                            joyView = ( (ProfileEditorActivity3D) this.target ).secondaryStick;
                            view = ( (ProfileEditorActivity3D) this.target ).secondaryStick;
                        }
                        else {
                            continue;
                        }
                    }
                    else if ( btConfig.mType == 3 ) {
                        // Type 3 uses the hat view; joyView stays null, and only type 2 reads it.
                        view = ( (ProfileEditorActivity3D) this.target ).hatView;
                    }
                    else {
                        continue;
                    }
                    // The cast requires the view to sit in a FrameLayout.
                    final FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view
                            .getLayoutParams ( );
                    // Size scales with the root width against the 598 dp reference. For example,
                    // mBaseSize 60 at widthDp 640 gives 60 * 640 / 598, about 64.2, rounded to 64
                    // dp, which is 192 px at density 3.
                    final int width = (int) TypedValue.applyDimension (
                            TypedValue.COMPLEX_UNIT_DIP,
                            Math.round ( btConfig.mBaseSize * widthDp / 598 ),
                            ( (ProfileEditorActivity3D) this.target ).getResources ( ).getDisplayMetrics ( ) );
                    // Height uses the same width-based formula, so every control is square
                    // whatever the screen's aspect ratio.
                    final int height = (int) TypedValue.applyDimension (
                            TypedValue.COMPLEX_UNIT_DIP,
                            Math.round ( btConfig.mBaseSize * widthDp / 598 ),
                            ( (ProfileEditorActivity3D) this.target ).getResources ( ).getDisplayMetrics ( ) );
                    params.width = width;
                    params.height = height;
                    // Left margin scales with the root width against 598 dp, the same way as the
                    // size.
                    final int left = (int) TypedValue
                            .applyDimension (
                                    TypedValue.COMPLEX_UNIT_DIP,
                                    Math.round ( btConfig.mBaseDistanceFromLeft
                                            * widthDp / 598 ),
                                    ( (ProfileEditorActivity3D) this.target ).getResources ( )
                                            .getDisplayMetrics ( ) );
                    // Top margin scales with the root height against the 360 dp reference. For
                    // example, mBaseDistanceFromTop 180 stays 180 dp at heightDp 360 and becomes
                    // 200 dp at heightDp 400.
                    final int top = (int) TypedValue.applyDimension (
                            TypedValue.COMPLEX_UNIT_DIP,
                            Math.round ( btConfig.mBaseDistanceFromTop * heightDp / 360 ),
                            ( (ProfileEditorActivity3D) this.target ).getResources ( ).getDisplayMetrics ( ) );
                    params.setMargins ( left, top, 0, 0 );
                    // The views for M1, M2 and L2 are also stored in these activity fields.
                    if ( btConfig.mName.equals ( "M1" ) ) {
                        ( (ProfileEditorActivity3D) this.target ).leftPanel = view;
                    }
                    else if ( btConfig.mName.equals ( "M2" ) ) {
                        ( (ProfileEditorActivity3D) this.target ).rightPanel = view;
                    }
                    else if ( btConfig.mName.equals ( "L2" ) ) {
                        ( (ProfileEditorActivity3D) this.target ).hatDpadView = view;
                    }
                    // The skin name is "skin3_" plus the lower-cased name, e.g. "skin3_a" for "A".
                    // Sticks always use "skin3_stick_base", a disabled button adds "_dis", and an
                    // enabled press-and-hold button adds "_pressed"; disabled takes precedence
                    // over press-and-hold.
                    String btDrawableName = "skin3_" + btConfig.mName.toLowerCase ( );
                    if ( btConfig.mType == 2 ) {
                        btDrawableName = "skin3_stick_base";
                    }
                    else if ( !btConfig.mEnabled ) {
                        btDrawableName += "_dis";
                    }
                    else if ( btConfig.mPressAndHold ) {
                        btDrawableName += "_pressed";
                    }
                    final int drawableId = ( (ProfileEditorActivity3D) this.target ).getResources ( )
                            .getIdentifier ( btDrawableName, "drawable",
                                    "com.caltelix.maxjoypad_platform" );
                    // When no drawable has that name, the view keeps its current background.
                    if ( drawableId > 0 ) {
                        BitmapDrawable bd = null;
                        try {
                            final Bitmap bit = BitmapFactory.decodeResource (
                                    ( (ProfileEditorActivity3D) this.target ).getResources ( ), drawableId );
                            bd = new BitmapDrawable ( ( (ProfileEditorActivity3D) this.target ).getResources ( ),
                                    Bitmap.createScaledBitmap ( bit, width, height, true ) );
                        }
                        catch ( final OutOfMemoryError e ) {
                            // On OutOfMemoryError a collection is requested and the decode is
                            // tried once more. A second failure shows a toast, finishes the
                            // activity and returns, so later entries are not laid out and the
                            // loading panel stays visible.
                            System.gc ( );
                            try {
                                final Bitmap bit = BitmapFactory.decodeResource (
                                        ( (ProfileEditorActivity3D) this.target ).getResources ( ), drawableId );
                                bd = new BitmapDrawable ( ( (ProfileEditorActivity3D) this.target ).getResources ( ),
                                        Bitmap.createScaledBitmap ( bit, width, height, true ) );
                            }
                            catch ( final OutOfMemoryError retryError ) {
                                Toast .makeText ( ( (ProfileEditorActivity3D) this.target ).getApplicationContext ( ),
                                        ( (ProfileEditorActivity3D) this.target ).getResources ( ).getString (
                                                R.string.out_of_memory_msg ),
                                        Toast.LENGTH_SHORT ).show ( );
                                ( (ProfileEditorActivity3D) this.target ).finish ( );
                                return;
                            }
                        }
                        // The bitmap was scaled to the computed pixel size, so it fills the view
                        // exactly.
                        view.setBackground ( bd );
                    }
                    // Both branches pass !mEnabled, so the handle is disabled exactly when the
                    // stick is disabled.
                    if ( btConfig.mType == 2 ) {
                        if ( btConfig.mEnabled ) {
                            joyView.setHandleDisabled ( !btConfig.mEnabled );
                        }
                        else {
                            joyView.setHandleDisabled ( !btConfig.mEnabled );
                        }
                    }
                    // An optional "bt" + name + "Mode" label gets the same top-left margins as its
                    // button, placing it at the button's corner. Buttons without such an id skip
                    // this step.
                    final int modeId = ( (ProfileEditorActivity3D) this.target ).getResources ( )
                            .getIdentifier (
                                    "bt" + btConfig.mName + "Mode", "id",
                                    "com.caltelix.maxjoypad_platform" );
                    if ( modeId > 0 ) {
                        final TextView mode = ( (TextView) ( (ProfileEditorActivity3D) this.target ).findViewById ( modeId ) );
                        final FrameLayout.LayoutParams paramsMode = (FrameLayout.LayoutParams) mode
                                .getLayoutParams ( );
                        paramsMode.setMargins ( left, top, 0, 0 );
                    }
                }
                ( (ProfileEditorActivity3D) this.target ).findViewById ( R.id.loadingPanel )
                        .setVisibility ( View.GONE );
                ( (ProfileEditorActivity3D) this.target ).findViewById ( R.id.btPrimaryStick )
                        .setVisibility ( View.VISIBLE );
                ( (ProfileEditorActivity3D) this.target ).findViewById ( R.id.btSecondaryStick )
                        .setVisibility ( View.VISIBLE );
                ( (ProfileEditorActivity3D) this.target ).findViewById ( R.id.btHat )
                        .setVisibility ( View.VISIBLE );
                break;
            // Types 1, 4 and 6 do the same thing: scroll the ScrollView payload to its bottom.
            case 1 :
                ( (ScrollView) this.payload ).fullScroll ( View.FOCUS_DOWN );
                break;
            case 2 :
                // DatagramSocket.receive cuts replies longer than 128 bytes to the buffer size.
                final byte[] tetherReplyBuffer = new byte[128];
                final DatagramPacket tetherReply = new DatagramPacket (
                        tetherReplyBuffer, tetherReplyBuffer.length );
                DatagramSocket broadcastSocket = null;

                try {
                    // This is a new unbound socket on an ephemeral port. The payload must be 4 or
                    // 16 raw address bytes, or getByAddress throws and the catch below ends the
                    // scan.
                    broadcastSocket = new DatagramSocket ( );
                    final byte[] toSend = "HI_GAMEPAD_SERVER".getBytes ( );
                    final InetAddress address = InetAddress
                            .getByAddress ( (byte[]) this.payload );
                    final DatagramPacket packet = new DatagramPacket (
                            toSend, toSend.length, address,
                            ( (DeviceSearchThread) this.target ).scanPort );
                    broadcastSocket.send ( packet );
                }
                catch ( final Exception e ) {
                    // The socket is null when creating it failed, hence the check before closing.
                    if ( broadcastSocket != null ) {
                        try {
                            broadcastSocket.close ( );
                        }
                        catch ( final Exception ignored ) {
                        }
                    }
                    ( (DeviceSearchThread) this.target ).onScanFinished ( );
                    return;
                }

                try {
                    // When nobody answers, the 3 second wait ends in SocketTimeoutException, which
                    // the catch below handles like any other receive error.
                    broadcastSocket.setSoTimeout ( 3000 ); // Timeout in case server is unavailable
                    broadcastSocket.receive ( tetherReply );
                    Log.v ( "Discovery",
                            InetAddress.getByAddress ( (byte[]) this.payload ).toString ( ) );
                    ( (DeviceSearchThread) this.target ).handleReply ( tetherReply );
                    // On success handleReply gets the packet, and this task does not call
                    // onScanFinished.
                    broadcastSocket.close ( );
                }
                catch ( final Exception e ) {
                    try {
                        broadcastSocket.close ( );
                    }
                    catch ( final Exception ignored ) {
                    }
                    ( (DeviceSearchThread) this.target ).onScanFinished ( );
                    return;
                }
                break;
            case 3 :
                // Same probe as type 2, except the payload is already an InetAddress and the reply
                // wait is 9 seconds.
                final byte[] wifiReplyBuffer = new byte[128];
                final DatagramPacket wifiReply = new DatagramPacket (
                        wifiReplyBuffer, wifiReplyBuffer.length );
                DatagramSocket socket = null;

                try {
                    socket = new DatagramSocket ( );
                    final byte[] toSend = "HI_GAMEPAD_SERVER".getBytes ( );
                    final DatagramPacket packet = new DatagramPacket (
                            toSend, toSend.length, (InetAddress) this.payload,
                            ( (DeviceSearchThread) this.target ).scanPort );
                    socket.send ( packet );
                }
                catch ( final Exception e ) {
                    if ( socket != null ) {
                        try {
                            socket.close ( );
                        }
                        catch ( final Exception ignored ) {
                        }
                    }
                    ( (DeviceSearchThread) this.target ).onScanFinished ( );
                    return;
                }

                try {
                    socket.setSoTimeout ( 9000 ); // Timeout in case server is unavailable
                    socket.receive ( wifiReply );
                    ( (DeviceSearchThread) this.target ).handleReply ( wifiReply );
                    // Only a failed send or receive calls onScanFinished; a reply goes to
                    // handleReply alone.
                    socket.close ( );
                }
                catch ( final Exception e ) {
                    try {
                        socket.close ( );
                    }
                    catch ( final Exception ignored ) {
                    }
                    ( (DeviceSearchThread) this.target ).onScanFinished ( );
                    return;
                }
                break;
            case 4 :
                ( (ScrollView) this.payload ).fullScroll ( View.FOCUS_DOWN );
                break;
            // Hands the TextView payload to the activity's positionView with the fixed arguments
            // 268 and 60.
            case 5 :
                ( (MacroRecordActivity3D) this.target ).positionView ( (TextView) this.payload, 268,
                        60 );
                break;
            case 6 :
                ( (ScrollView) this.payload ).fullScroll ( View.FOCUS_DOWN );
                break;
            default :
                // Waits one second before the handshake; an interrupt ends the wait early and is
                // ignored.
                try {
                    Thread.sleep ( 1000 );
                }
                catch ( final Exception e ) {
                }
                try {
                    // A failed send is only logged, and the task still goes on to wait and close.
                    Log.v ( "GamePad - UDP", "Send disconnect..." );
                    final byte[] disconnectBuffer = "SERVER_DISCONNECT".getBytes ( );
                    ( (EthernetConnection) this.target ).sendSocket.send ( new DatagramPacket (
                            disconnectBuffer, disconnectBuffer.length,
                            ( (EthernetConnection) this.target ).serverAddress, ( (EthernetConnection) this.target ).scanPort ) );
                }
                catch ( final IOException e ) {
                    Log.v ( "GamePad - UDP", "Error sending disconnect" );
                }

                try {
                    // The reply is read on sendSocket, with a wait of at most 3 seconds.
                    final byte[] replyBuffer = new byte[128];
                    final DatagramPacket reply = new DatagramPacket (
                            replyBuffer, replyBuffer.length );
                    Log.v ( "GamePad - UDP", "Waiting disconnect..." );
                    ( (EthernetConnection) this.target ).sendSocket.setSoTimeout ( 3000 ); // Timeout in case server is unavailable
                    ( (EthernetConnection) this.target ).sendSocket.receive ( reply );
                    // The string holds the received bytes, and only the text before the first ':'
                    // is compared.
                    final String received = new String ( reply.getData ( ), 0, reply.getLength ( ) );
                    final String[] fields = received.split ( ":" );
                    // Any other reply text just skips the log line, and a timeout or other error
                    // lands in the catch. Every path reaches the shutdown below.
                    if ( fields[0].equals ( "HI_CLIENT_DISCONNECT" ) ) {
                        Log.v ( "GamePad - UDP", "Disconnected!" );
                    }
                }
                catch ( final Exception e ) {
                    Log.v ( "GamePad - UDP",
                            "I don't receive the disconnect answer from the server. I will close anyway!" );
                }

                // The handler is told only when one is set. Sockets are closed and the payload
                // thread's looper ends in every outcome.
                if ( ( (EthernetConnection) this.target ).handler != null ) {
                    // The handler receives message code -4 for this shutdown.
                    final Message msg = ( (EthernetConnection) this.target ).handler
                            .obtainMessage ( -4 );
                    ( (EthernetConnection) this.target ).handler.sendMessage ( msg );
                }

                ( (EthernetConnection) this.target ).sendSocket.disconnect ( );
                ( (EthernetConnection) this.target ).sendSocket.close ( );
                ( (EthernetConnection) this.target ).mainSocket.disconnect ( );
                ( (EthernetConnection) this.target ).mainSocket.close ( );
                ( (EthernetConnection) this.payload ).senderHandler.getLooper ( ).quit ( );
                ( (EthernetConnection) this.payload ).interrupt ( );
        }
    }
}
