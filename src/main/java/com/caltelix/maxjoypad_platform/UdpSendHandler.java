/*
 * Each message is handled on the Looper this Handler was bound to when it was created, since the
 * implicit super constructor uses the creating thread's Looper, so sends happen on that thread. A
 * failed send reports -1 to the connection's handler, clears its connected flag and closes the
 * connection.
 */
package com.caltelix.maxjoypad_platform;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;

// Sends the first 8 bytes of the array stored under "R" in each message to the server over UDP
public final class UdpSendHandler extends Handler
{
    public final EthernetConnection sender;
    public final InetAddress address;

    public UdpSendHandler(EthernetConnection sender, InetAddress addr) {
        this.sender = sender;
        this.address = addr;
    }

    @Override
    public void handleMessage(Message msg)
    {
        EthernetConnection sender = this.sender;

        try {
            Bundle b = msg.getData();
            byte[] arr = b.getByteArray("R");

            DatagramPacket dgram;
            // The array must hold at least 8 bytes, or DatagramPacket throws
            // IllegalArgumentException, which the IOException catch does not cover.
            dgram = new DatagramPacket(arr, 8, this.address, sender.port);

            sender.mainSocket.send(dgram);
        } catch (IOException e) {
            Log.v("GamePad - UDP", "No data sent (UDP)");

            if (sender.handler != null) {
                Message m = sender.handler.obtainMessage(-1);
                sender.handler.sendMessage(m);
            }

            sender.connected = false;

            sender.close();
        }
    }
}
