/*
 * The constructor starts the thread, and run does the whole connection in the background: it
 * resolves the device from the address, opens an RFCOMM socket, connects, runs readHandshake and
 * reports the outcome. Each step is posted to the optional handler as a message code: 0 once the
 * device is resolved, 1 with the player slot in arg1 on success, -1 on an I/O failure in connect
 * or write, and -2 when the handshake is rejected. Close sends -3 and then -4. The connected flag
 * is shared by run, write and close, and it gates both write and close.
 */
package com.caltelix.maxjoypad_platform;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

// Connects to the gamepad server over an RFCOMM socket, checks the server's handshake reply
// and then writes raw packets to it, reporting the connection state to the handler
public final class BluetoothClientThread extends Thread implements DeviceConnection
{
    /**
     * Eight bytes sent first by readHandshake; because they go through write, they are only sent
     * once connected is true.
     */
    public static final byte[] handshakePacket = new byte[] { 'c', 0, 0, 0, 0, 0, 0, 0 };
    public static final UUID secureUuid = UUID.fromString("b52c4e8d-5252-5050-bbbf-bf3e3bbb1374");
    public static final UUID insecureUuid = UUID.fromString("b52c4e8d-5252-5050-bbbf-bf3e3bbb1374");
    public final BluetoothAdapter adapter;
    public final Boolean secure;
    public BluetoothDevice device;
    public BluetoothSocket socket;
    public String address;
    /**
     * Set in run just before the handshake, and cleared on every failure path and in close.
     */
    public boolean connected;
    public Handler handler;
    public InputStream inStream;
    public OutputStream outStream;
    /**
     * Taken from the third field of the handshake reply; it is -1 when that field is missing or
     * not a number.
     */
    public int playerSlot;

    /**
     * Expects a colon-separated reply of at most 29 bytes: the exact greeting, a dotted version
     * whose major and minor parts are both at least 1, and a nonzero player slot. For example
     * "HI_GAMEPAD_CLIENT:1.2:3" gives major 1, minor 2 and slot 3, while a version of "1.0" fails
     * with VersionMismatchException.
     */
    public void readHandshake()
            throws VersionMismatchException, IOException
    {
        write(BluetoothClientThread.handshakePacket);

        int bytesRead = 0;
        // Bytes beyond the 29th stay unread in the stream.
        byte[] data = new byte[29];

        InputStream in = this.inStream;

        long start = System.currentTimeMillis();
        long waitTime = 5000;

        // When nothing is available the read asks for zero bytes and returns 0 at once, so the
        // loop polls until 29 bytes arrive, the stream ends or 5000 ms pass; a 23-byte reply is
        // therefore parsed only after the full wait.
        while ((System.currentTimeMillis() < (start + waitTime))
                && (bytesRead < 29)) {
            int read = in.read(data, bytesRead, Math.min(in.available(), 29 - bytesRead));

            if (read == -1) {
                break;
            }

            bytesRead += read;
        }

        if (bytesRead == -1) {
            throw new VersionMismatchException();
        }

        // The String uses the platform default charset and holds only the bytes received.
        String string = new String(data, 0, bytesRead);
        String[] splitString = string.split(":");

        Log.v("GamePad - BTH", splitString[0]);

        // An empty reply fails here too, since splitting an empty string leaves one empty field.
        if (!splitString[0].equals("HI_GAMEPAD_CLIENT")) {
            throw new VersionMismatchException(); // cut off now, bail
        }

        try {
            if (splitString.length < 2) {
                Log.v("GamePad - BTH", "no version");
                throw new VersionMismatchException();
            }

            String version = splitString[1];
            // A missing minor part throws ArrayIndexOutOfBoundsException and a non-numeric part
            // throws NumberFormatException; the generic catch below turns both into
            // VersionMismatchException.
            String[] versionSplit = version.split("\\.");

            int majorVersion = Integer.parseInt(versionSplit[0]);
            int minorVersion = Integer.parseInt(versionSplit[1]);

            try {
                Integer.parseInt(versionSplit[2]);
            } catch (Exception e) {
                // the third version part is optional
            }

            if ((majorVersion < 1) || (minorVersion < 1)) {
                Log.v("GamePad - BTH", "wrong version or player slot full");
                throw new VersionMismatchException(); // cut off now, bail
            }
        } catch (VersionMismatchException vme) {
            // Rethrown unchanged so the catch below does not log it a second time.
            throw vme; // cut off now, bail
        } catch (Exception e) {
            Log.v("GamePad - BTH", "fucked version");
            throw new VersionMismatchException(); // cut off now, bail
        }

        try {
            // A reply with only two fields, or with text after the slot number such as a trailing
            // newline, makes this parse fail and leaves -1, which still passes the check below
            // because only 0 is rejected.
            this.playerSlot = Integer.parseInt(splitString[2]);
        } catch (Exception ignored) {
            this.playerSlot = -1;
        }

        try {
            if (this.playerSlot == 0) {
                throw new Exception();
            }
        } catch (Exception e) {
            Log.v("GamePad - BTH", "fucked version");
            throw new VersionMismatchException(); // cut off now, bail
        }
    }

    /**
     * Returns without starting the thread when the device has no adapter, which leaves handler
     * null and address unset.
     */
    public BluetoothClientThread(Handler handler, String address)
    {
        this.secure = Boolean.FALSE;
        this.handler = null;
        this.connected = false;
        this.adapter = BluetoothAdapter.getDefaultAdapter();

        if (this.adapter == null) {
            Log.v("GamePad - BTH", "Adapter Null!!!!");
            return;
        }

        if (!this.adapter.isEnabled()) {
            // The enable request is not awaited here; run waits once for 3000 ms if the adapter is
            // still off.
            this.adapter.enable();
        }

        // Both are assigned before start so that run sees them.
        this.handler = handler;
        this.address = address;

        this.start();
    }

    @Override
    public boolean isConnected()
    {
        return this.connected;
    }

    @Override
    public void write(byte[] buffer)
    {
        // Writes made before the connection is up, or after a failure, are dropped without error.
        if (!this.connected)
            return;

        try {
            this.outStream.write(buffer);
        } catch (IOException e) {
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(-1);
                this.handler.sendMessage(msg);
            }

            // Cleared after reporting -1, so later writes become no-ops.
            this.connected = false;

            Log.e("GamePad - BTH", "Exception during socket write", e);
        }
    }

    @Override
    public void close()
    {
        // A second call, or a call after a failed connection, does nothing and sends no message.
        if (!this.connected) {
            return;
        }

        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(-3);
            this.handler.sendMessage(msg);
        }

        this.connected = false;

        try {
            this.socket.close();

            // -4 is sent only when the socket closed without an exception.
            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(-4);
                this.handler.sendMessage(msg);
            }
        } catch (IOException e) {
            Log.v("GamePad - BTH", "unable to close() socket during connection failure", e);
        }
    }

    @Override
    public void run()
    {
        BluetoothAdapter adapter = this.adapter;

        try {
            // There is only one 3000 ms wait; getRemoteDevice is tried afterwards whether or not
            // the adapter came up.
            if (!adapter.isEnabled()) {
                Thread.sleep(3000);
            }

            this.device = adapter.getRemoteDevice(this.address);
        } catch (IllegalArgumentException e) {
            // A malformed address ends the thread without any handler message.
            Log.v("GamePad - BTH", "Wrong BTH device");
            return;
        } catch (Exception e) {
            Log.v("GamePad - BTH", "Excpetion");
            return;
        }

        if (this.handler != null) {
            Message msg = this.handler.obtainMessage(0);
            this.handler.sendMessage(msg);
        }

        try {
            // secure is FALSE from the constructor, so the insecure socket is created.
            if (this.secure) {
                this.socket = this.device.createRfcommSocketToServiceRecord(BluetoothClientThread.secureUuid);
            } else {
                this.socket = this.device.createInsecureRfcommSocketToServiceRecord(BluetoothClientThread.insecureUuid);
            }

            Log.v("GamePad - BTH", "RFCOMM BT socket created!");
        } catch (IOException e) {
            Log.v("GamePad - BTH", "Socket create() failed", e);
            return;
        } catch (Exception e) {
            Log.v("GamePad - BTH", "Unknown exception, ", e);
            return;
        }

        try {
            // Blocks until connected; a failure throws IOException and is reported as -1 below.
            this.socket.connect();

            if (this.socket.isConnected()) {
                Log.v("GamePad - BTH", "connected");
            }

            this.inStream = this.socket.getInputStream();
            this.outStream = this.socket.getOutputStream();

            // Set before readHandshake because its handshake packet goes out through write, which
            // drops data while connected is false.
            this.connected = true;
            Thread.sleep(500);

            this.readHandshake();

            if (this.handler != null) {
                // arg1 carries the player slot parsed from the handshake.
                Message msg = this.handler.obtainMessage(1, this.playerSlot, 0, null);
                this.handler.sendMessage(msg);
            }
        } catch (VersionMismatchException vme) {
            Log.v("GamePad - BTH", "Version does not match or something!");

            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(-2);
                this.handler.sendMessage(msg);
            }

            this.connected = false;

            try {
                this.socket.close();
            } catch (IOException e) {
                Log.v("GamePad - BTH", "unable to close() socket during connection failure", e);
            }
        } catch (IOException io) {
            Log.v("GamePad - BTH", "RFCOMM socket connection failed!");

            if (this.handler != null) {
                Message msg = this.handler.obtainMessage(-1);
                this.handler.sendMessage(msg);
            }

            this.connected = false;

            try {
                this.socket.close();
            } catch (IOException e) {
                Log.v("GamePad - BTH", "unable to close() socket during connection failure", e);
            }
        } catch (Exception e) {
            // Anything else, such as an interrupt during the sleep, is only logged, and no message
            // is sent.
            Log.v("GamePad - BTH", "Unknown exception, bth connect");
        }
    }
}
