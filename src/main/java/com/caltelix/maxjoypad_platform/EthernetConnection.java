/*
 * Runs a UDP link to a gamepad server on its own thread, which the constructor starts once the
 * host resolves. The thread probes for a 1.1 server; otherwise it performs a SERVER_CONNECT
 * handshake on the scan port. It then binds mainSocket, creates the sender handler and loops.
 * Progress reaches the optional handler as codes: 0 when starting, 1 with the player number in
 * arg1 when connected, -1 on failure, -2 on version mismatch, and -3 and -4 while closing. write
 * posts data only once connected is set, and close picks its teardown by legacyServer.
 */
package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;

/**
 * Ethernet connection implementation
 */
public final class EthernetConnection extends Thread implements DeviceConnection {

    public static final int NONE = 0;

    /**
     * Destination port for both the legacy probe and the handshake request.
     */
    public final int scanPort;
    public InetAddress serverAddress;
    public DatagramSocket mainSocket;
    /**
     * Player slot reported by the server, or -1 after a legacy handshake.
     */
    public int playerNumber;

    public DatagramSocket sendSocket;

    public UdpSendHandler senderHandler;
    public Message message;
    public Bundle bundle;

    /**
     * Server port from the address, 52016 when none is given; run also binds mainSocket locally to
     * this number.
     */
    public int port = 52016;

    @Override
    public final boolean isConnected() {
        return connected;
    }

    /**
     * Volatile because write and close read it from other threads; run sets it only after
     * senderHandler exists.
     */
    public volatile boolean connected = false;
    public Handler handler = null;

    public boolean legacyServer = false;

    /**
     * The address is "host" or "host:port". The scan port comes from the "ScanPort" preference,
     * with 52015 when it is absent, empty or not a number. A port after the colon that is not a
     * number reports -1.
     */
    public EthernetConnection(String address, Handler handler, Context context) {
        this.handler = handler;
        SharedPreferences settings = context.getSharedPreferences("com.caltelix.maxjoypad.connection", Context.MODE_PRIVATE);
        String scanPortStr = settings.getString("ScanPort", null);
        // One to nine digits keeps parseInt from overflowing; anything else falls back to 52015.
        if (scanPortStr != null && scanPortStr.matches("[0-9]{1,9}")) {
            scanPort = Integer.parseInt(scanPortStr);
        } else {
            scanPort = 52015;
        }
        //get server info
        String ip = address;

        try {
            String[] addressdata = address.split(":");
            ip = addressdata[0];
            port = Integer.parseInt(addressdata[1].trim());
            Log.v("GamePad - UDP", addressdata[1]);
        } catch (IndexOutOfBoundsException ignored) {
            Log.v("GamePad - UDP", "Using the default port");
        } catch (NumberFormatException e) {
            Log.v("GamePad - UDP", "Wrong port");
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(-1));
            }
            // Returning here leaves serverAddress unset and the thread unstarted.
            return;
        }

        try {
            // Resolving a host name can do a lookup on the calling thread; any failure reports -1
            // and the thread is never started.
            serverAddress = InetAddress.getByName(ip);
            this.start();
        } catch (Exception e) {
            Log.v("GamePad - UDP", "Failed server addr failed (UDP)");
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(-1));
            }
        }
    }

    /**
     * Do not block the calling thread
     *
     * @param command Command to write
     */
    @Override
    public final void write(byte[] command) {
        // The check also keeps write away from senderHandler, which is null until run has
        // connected.
        if (!connected) {
            return;
        }
        // A copy of the bytes travels under key "R" to the sender looper, so the socket send never
        // runs on the calling thread and later changes to the caller's array don't reach it.
        bundle = new Bundle();
        bundle.putByteArray("R", command.clone());
        message = senderHandler.obtainMessage();
        message.setData(bundle);
        senderHandler.sendMessage(message);
    }

    public final void connect() throws IOException, VersionMismatchException {
        try {
            // Any failure of the legacy probe, including its 3-second timeout, is ignored and the
            // newer handshake follows.
            if (checkLegacyServer()) {
                legacyServer = true;
                playerNumber = -1;
                return;
            }
        } catch (Exception ignored) {
        }

        //buffer for the server answer
        byte[] buf = new byte[128];
        DatagramPacket recv = new DatagramPacket(buf, buf.length);
        sendSocket = new DatagramSocket();
        //send connect command
        String command = "SERVER_CONNECT";
        // The command is ASCII, so its character count equals its byte count.
        DatagramPacket cmd = new DatagramPacket(command.getBytes(), command.length(), serverAddress, scanPort);
        sendSocket.send(cmd);

        String ret;
        try {
            Log.v("GamePad - UDP", "Waiting server answer...");
            sendSocket.setSoTimeout(3000);
            sendSocket.receive(recv);
            // The received bytes of the reply are decoded and split on ':'. Field 0 must
            // be the greeting, and field 1 is "major.minor.revision", all three numeric.
            ret = new String(recv.getData(), 0, recv.getLength());
            String[] commands = ret.split(":");
            if (!commands[0].equals("HI_CLIENT_CONNECT")) {
                throw new VersionMismatchException();
            }
            try {
                // Example: the greeting, "1.2.0", two further fields and "3" pass as version 1.2.0
                // with player 3. "1.0.5" or "0.9.1" fail the major/minor check, and any missing
                // field or non-number ends as VersionMismatchException.
                if (commands.length < 4) {
                    Log.v("GamePad - UDP", "no version");
                    throw new VersionMismatchException();
                }
                String[] v = commands[1].split("\\.");
                int major = Integer.parseInt(v[0]);
                int minor = Integer.parseInt(v[1]);
                int revision = Integer.parseInt(v[2]);

                if (major < 1 || minor < 1) {
                    Log.v("GamePad - UDP", "wrong version");
                    throw new VersionMismatchException();
                }

                playerNumber = Integer.parseInt(commands[4]);

                Log.v("GamePad - UDP", "Player: " + commands[4]);
            } catch (VersionMismatchException e) {
                throw e;
            } catch (Exception e) {
                Log.v("GamePad - UDP", "fucked version");
                throw new VersionMismatchException();
            }
        } catch (SocketException e) {
            Log.v("GamePad - UDP", "No server found, socketexception");
            throw e;
        } catch (InterruptedIOException e) {
            Log.v("GamePad - UDP", "No server found, interruptedioexception");
            throw e;
        } catch (IOException e) {
            Log.v("GamePad - UDP", "No server found, ioexception");
            throw e;
        } catch (VersionMismatchException e) {
            Log.v("GamePad - UDP", "Server version requirement does not match.");
            throw e;
        } catch (Exception e) {
            Log.v("GamePad - UDP", "No server found, unknown exception.");
            throw e;
        }
    }

    @Override
    public final void close() {
        // -3 is sent on every call, even when no connection was made.
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(-3));
        }
        if (connected) {
            // Clearing the flag first stops write from posting further data while teardown runs.
            connected = false;
            if (!legacyServer) {
                // Non-legacy teardown runs as task 7 on a new thread, so close does not wait for
                // it.
                new Thread(new BackgroundTask(this, 7, this)).start();
            } else {
                // Legacy teardown reports -4, closes the session socket, quits the sender's looper
                // and interrupts this thread.
                if (handler != null) {
                    handler.sendMessage(handler.obtainMessage(-4));
                }
                mainSocket.disconnect();
                mainSocket.close();
                senderHandler.getLooper().quit();
                this.interrupt();
            }
        }
    }

    /**
     * Returns true only for a HI_GAMEPAD_CLIENT reply whose version is 1.1.x; other numeric
     * versions return false. A different greeting or fewer than four fields throws
     * VersionMismatchException, and parse errors propagate. The probe socket is closed on every
     * path.
     */
    public final boolean checkLegacyServer() throws IOException, VersionMismatchException {
        //this is the legacy comatibility method
        DatagramSocket probeSocket = new DatagramSocket();
        String test = "HI_GAMEPAD_SERVER";
        DatagramPacket send = new DatagramPacket(test.getBytes(), test.length(), serverAddress, scanPort);
        probeSocket.send(send);

        byte[] buf = new byte[128];
        DatagramPacket recv = new DatagramPacket(buf, buf.length);

        String ret;
        try {
            Log.v("GamePad - UDP", "Check for 1.1.0 server");
            probeSocket.setSoTimeout(3000);
            probeSocket.receive(recv);
            ret = new String(recv.getData(), 0, recv.getLength());
            String[] commands = ret.split(":");
            if (!commands[0].equals("HI_GAMEPAD_CLIENT")) {
                throw new VersionMismatchException();
            }
            try {
                if (commands.length < 4) {
                    Log.v("GamePad - UDP", "no version");
                    throw new VersionMismatchException();
                }
                String[] v = commands[1].split("\\.");
                int major = Integer.parseInt(v[0]);
                int minor = Integer.parseInt(v[1]);
                int revision = Integer.parseInt(v[2]);

                if (major == 1 && minor == 1) {
                    return true;
                } else {
                    return false;
                }
            } catch (VersionMismatchException e) {
                throw e;
            }
        } catch (SocketException e) {
            Log.v("GamePad - UDP", "No server found, socketexception");
            throw e;
        } catch (InterruptedIOException e) {
            Log.v("GamePad - UDP", "No server found, interruptedioexception");
            throw e;
        } catch (IOException e) {
            Log.v("GamePad - UDP", "No server found, ioexception");
            throw e;
        } catch (VersionMismatchException e) {
            Log.v("GamePad - UDP", "Server version requirement does not match.");
            throw e;
        } catch (Exception e) {
            Log.v("GamePad - UDP", "No server found, unknown exception.");
            throw e;
        } finally {
            probeSocket.close();
        }
    }

    /**
     * Thread interface implementation
     */
    @Override
    public final void run() {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(0));
        }
        // The looper must be prepared before loop can run; loop then keeps this thread alive until
        // the looper is quit.
        Looper.prepare();
        Log.v("GamePad - UDP", "UDP Client Connecting...");
        try {
            connect();
            // Runs for legacy and new servers alike, binding locally to the server port number.
            mainSocket = new DatagramSocket(port);
        } catch (VersionMismatchException e) {
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(-2));
            }
            connected = false;
            // sendSocket is null when connect failed before creating it or took the legacy path.
            if (sendSocket != null) sendSocket.close();
            return;
        } catch (Exception e) {
            Log.v("GamePad - UDP", "Establishing socket and server failed (UDP)");
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(-1));
            }
            connected = false;
            if (sendSocket != null) sendSocket.close();
            return;
        }
        // senderHandler must exist before connected turns true, since write uses it as soon as it
        // sees the flag.
        senderHandler = new UdpSendHandler(this, serverAddress);
        connected = true;
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, playerNumber, 0, null));
        }
        Looper.loop();
    }
}
