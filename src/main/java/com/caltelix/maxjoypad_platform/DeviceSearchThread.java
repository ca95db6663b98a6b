package com.caltelix.maxjoypad_platform;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.LinkAddress;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

import org.apache.commons.net.util.SubnetUtils;

/**
 * Discovers server and alerts the handler with the received message.
 */
public final class DeviceSearchThread extends Thread {
    public final Context context;                      // used for accessing the wifimanager
    public final Handler handler;                      // to call back to alert of results
    public int scanCount;                              // total number of IPs in the range to be scanned
    public int finishedCount;                          // number of IPs whose probe has finished
    public int scanPort = 52015;                       // port to be scanned
    public boolean serverFound = false;                // true when it found a server
    public DatagramSocket socket;                      // socket used to send and receive the broadcast discovery message
    public InetAddress serverAddress;                  // network address of the hotspot/tether subnet, or the wifi broadcast address
    public boolean broadcastMode;                      // true to stop after the first server found (also set when broadcasting)

    public DeviceSearchThread(Handler handler, Context context, boolean broadcast) {
        this.context = context;
        this.handler = handler;
        this.broadcastMode = broadcast;
        // The port comes from the "ScanPort" preference, stored as a string. When it is absent,
        // empty or not a number, 52015 is kept.
        SharedPreferences prefs = context.getSharedPreferences("com.caltelix.maxjoypad.connection", Context.MODE_PRIVATE);
        String port = prefs.getString("ScanPort", null);
        if (port != null && port.matches("[0-9]{1,9}"))
            scanPort = Integer.parseInt(port);
    }

    /**
     * Runs in background. Scan for active hosts on the current IPv4 subnet range
     */
    @Override
    public void run() {
        // Search order: a hotspot or USB tether address first, then one probe per Wi-Fi address
        // for small subnets, otherwise a single broadcast. Each path sends its own handler
        // messages.
        Log.v("Discovery", "UDP Discovery client connecting...");
        final int maxRespSize = 128;
        // A reply longer than 128 bytes is cut to this buffer size on receive.
        final DatagramPacket pkt = new DatagramPacket(new byte[maxRespSize], maxRespSize);

        // Get HotSpot or USB over Tether IP
        InetAddress USBTetherHotSpotIP = null;
        String USBTetherHotSpotPrefix = null;
        // Each prefix starts with a slash because it is matched against InetAddress.toString(),
        // which puts the literal address after a slash.
        String USBTetherHotSpotIP1 = "/192.168.42";
        String USBTetherHotSpotIP2 = "/192.168.43";
        String USBTetherHotSpotIP3 = "/192.168.44";
        String USBTetherHotSpotIP4 = "/192.168.45";
        String USBTetherHotSpotIP5 = "/192.168.46";
        String USBTetherHotSpotIP6 = "/192.168.47";
        String USBTetherHotSpotIP7 = "/192.168.48";
        String USBTetherHotSpotIP8 = "/192.168.49";

        // This must match the number of cases in the switch below. A larger count would just
        // re-test the last prefix.
        int USBTetherHotSpotIPCount = 8;
        try {
            boolean USBTetherActivated = false;

            // Check if USB over tethering is active
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {

                NetworkInterface networkInterface = networkInterfaces.nextElement();
                Log.v("Discovery", networkInterface.getName());
                Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();
                while (inetAddresses.hasMoreElements()) {
                    InetAddress inetAddress = inetAddresses.nextElement();
                    // Loopback addresses are never tether candidates.
                    if (!inetAddress.isLoopbackAddress()) {
                        Log.v("Discovery", inetAddress.toString());

                        // The first non-loopback address matching any prefix wins, and the breaks
                        // below leave all three loops.
                        for (int k = 0; k < USBTetherHotSpotIPCount; k++) {
                            switch (k) {
                                case 0:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP1;
                                    break;
                                case 1:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP2;
                                    break;
                                case 2:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP3;
                                    break;
                                case 3:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP4;
                                    break;
                                case 4:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP5;
                                    break;
                                case 5:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP6;
                                    break;
                                case 6:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP7;
                                    break;
                                case 7:
                                    USBTetherHotSpotPrefix = USBTetherHotSpotIP8;
                                    break;
                            }
                            if (inetAddress.toString().startsWith(USBTetherHotSpotPrefix)) {
                                USBTetherActivated = true;
                                USBTetherHotSpotIP = inetAddress;
                                Log.v("Discovery", "USB tether or Hotspot found: " + inetAddress.toString());
                                break;
                            }
                        }
                        if (USBTetherActivated)
                            break;
                    }
                }
                if (USBTetherActivated)
                    break;
            }

        } catch (Exception ex) {
            // Any failure while listing interfaces falls through to the Wi-Fi search.
            ex.printStackTrace();
        }


        if (USBTetherHotSpotIP != null) {
            // Hotspot or USB tether found: probe every host of its /24 subnet
            try {

                // A /24 is assumed for the tether or hotspot subnet, whatever its real prefix.
                SubnetUtils tetherCidr = new SubnetUtils(USBTetherHotSpotIP.getHostAddress() + "/24");

                serverAddress = InetAddress.getByName(tetherCidr.getInfo().getNetworkAddress());


                Log.v("Discovery", "Scanning over Hotspot or Tether!");
                // Set before any probe thread starts, because onScanFinished compares against it.
                // Hosts .1 to .254 are probed; .0 and .255 are not.
                scanCount = 254;
                for (int i = 1; i <= scanCount; i++) {

                    // change last IP byte, iterate
                    byte[] addr = serverAddress.getAddress();
                    addr[3] = (byte) i;

                    // One thread per host, so up to 254 run at once.
                    new Thread(new BackgroundTask(this, 2, addr)).start();
                }

                // Scan started, no need to search over wifi
                return;

            } catch (Exception ex) {
                // A failure here falls through to the Wi-Fi search, even if some probe threads
                // were already started.
                Log.v("Discovery", "1.1 - ScanNetHotSpotUSBTether Ex");
            }
        }

        Log.v("Discovery", "No hotstop or usb over tether, going throughout Wifi");
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Message 3 means Wi-Fi is off or has no IPv4 address. The thread ends without sending
        // message 0 or 2.
        if (!wifi.isWifiEnabled()) { // Check if Wi-Fi is enabled
            handler.sendMessage(handler.obtainMessage(3));
            return;
        }

        LinkAddress iPv4Address = null;

        // Get IP address
        Network[] networks;
        NetworkInfo networkInfo;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        networks = connectivityManager.getAllNetworks();
        // Takes the first 4-byte (IPv4) address on the first Wi-Fi network that has one. 16-byte
        // IPv6 addresses are passed over.
        for (Network network : networks) {
            networkInfo = connectivityManager.getNetworkInfo(network);
            if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                LinkProperties linkProperties = connectivityManager.getLinkProperties(network);
                for (LinkAddress linkAdress : linkProperties.getLinkAddresses()) {
                    int length = linkAdress.getAddress().getAddress().length;
                    if (length == 4) {
                        iPv4Address = linkAdress;
                        break;
                    }
                }
            }
            if (iPv4Address != null)
                break;
        }

        final String ip = iPv4Address == null ? null : iPv4Address.getAddress().getHostAddress() +
                "/" + Integer.toString(iPv4Address.getPrefixLength());

        if (ip == null) {
            handler.sendMessage(handler.obtainMessage(3));
            return;
        }
        SubnetUtils cidr = new SubnetUtils(ip);

        // Check if the user is using a router and less than 254 IP's, then do ip-by-ip search
        SubnetUtils.SubnetInfo subnet = cidr.getInfo();
        boolean runtimeEx = false;
        int hostCount;
        try {
            hostCount = subnet.getAllAddresses().length;
        } catch (final RuntimeException re) {
            runtimeEx = true;
            // If listing the hosts throws, hostCount is pushed past 254 so the broadcast path is
            // used.
            hostCount = 999;
        }

        // Subnets with at most 254 hosts get one probe per address. Larger ones get one broadcast.
        if (!runtimeEx && hostCount <= 254) {
            // Small subnet: probe each address
            try {
                scanSubnet(ip);
            } catch (Exception ex) {
                Log.v("Discovery", "2.2 - SanNextWifi EX");
            }
            return;
        }

        // Otherwise use broadcast discovery
        broadcastMode = true;

        // The reply must start with "HI_GAMEPAD_CLIENT" before its first colon, or handleReply
        // rejects it.
        final byte[] request = "HI_GAMEPAD_SERVER".getBytes();

        try {
            socket = new DatagramSocket();
            socket.setBroadcast(true);

            serverAddress = InetAddress.getByName(subnet.getBroadcastAddress());
            DatagramPacket packet = new DatagramPacket(request, request.length, serverAddress, scanPort);
            socket.send(packet);
            // Without this timeout, receive would block forever. Only the first reply within 3
            // seconds is read.
            socket.setSoTimeout(3000);
            socket.receive(pkt);

            // A rejected reply throws, and the catch below then reports that no server was found.
            handleReply(pkt);
            socket.close();
            return;
        } catch (final InterruptedIOException iioe) {
            Log.v("Discovery", "2.1 - IntIOEX");
        } catch (final SocketException se) {
            Log.v("Discovery", "2.1 - SocketEX");
        } catch (final IOException ioe) {
            Log.v("Discovery", "2.1 - IoEx");
        } catch (final Exception e) {
            Log.v("Discovery", "2.1 - EX");
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (Exception ex) {
        }

        Log.v("Discovery", "No answer received from bcast (wifi)");
        // Message 0 with an empty "server" string means that no server was found.
        final Message msg = handler.obtainMessage(0);
        Bundle bundle = new Bundle();
        bundle.putString("server", "");
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Scans all IP addresses on subnet for an active host responding on the scan port.
     *
     * @param ip address and prefix length of the subnet
     */
    public void scanSubnet(String ip) {
        try {
            SubnetUtils cidr = new SubnetUtils(ip); // initialize CIDR from string
            SubnetUtils.SubnetInfo subnet = cidr.getInfo(); // get subnet from CIDR

            // Must hold the total before any probe thread finishes, since the end is detected by
            // matching counts.
            scanCount = subnet.getAllAddresses().length;

            for (String addr : subnet.getAllAddresses()) {
                final InetAddress inet = InetAddress.getByName(addr);
                Log.v("Discovery", addr);
                // Mode 3 takes an InetAddress, unlike mode 2 in the tether scan, which takes raw
                // bytes.
                new Thread(new BackgroundTask(this, 3, inet)).start();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs for each IP while scanning all subnet. It will end, if it finishes running for all IP's
     */
    public synchronized void onScanFinished() {
        finishedCount++;

        // Equality, not >=, so the end is reported once. Calls beyond scanCount send nothing.
        if (finishedCount == scanCount) {
            Log.v("Discovery", "End of Scan");
            // Message 0 only when nothing answered. Message 2 always marks the end of the scan.
            if (!serverFound) {
                Log.v("Discovery", "Server not found");
                final Message msg = handler.obtainMessage(0);
                Bundle bundle = new Bundle();
                bundle.putString("server", "");
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            final Message msg = handler.obtainMessage(2);
            handler.sendMessage(msg);
        }
    }

    /**
     * Called when server answers a ping
     *
     * @param packet incoming packet
     */
    public synchronized void handleReply(DatagramPacket packet) throws Exception {
        String[] IPPortServer = (new String(packet.getData(), 0, packet.getLength())).split(":");
        if (!IPPortServer[0].equals("HI_GAMEPAD_CLIENT"))
            throw new Exception("Invalid server");
        InetAddress server = packet.getAddress();
        Log.v("Discovery", "Server found: " + server.getHostAddress());
        // Field 0 is replaced by the packet's sender address, so the IP comes from the socket, not
        // from the payload.
        IPPortServer[0] = server.getHostAddress();
        // The first reply is always reported. Later ones are reported only outside broadcast mode.
        if (!serverFound) {
            serverFound = true;
            final Message msg = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putStringArray("server", IPPortServer);
            msg.setData(bundle);
            handler.sendMessage(msg);
            if (broadcastMode) {
                // Only the first server is needed, the search ends here
                handler.sendMessage(handler.obtainMessage(2));
                return;
            }
            onScanFinished();
        } else {
            if (broadcastMode) return;
            final Message msg = handler.obtainMessage(1);
            Bundle bundle = new Bundle();
            bundle.putStringArray("server", IPPortServer);
            msg.setData(bundle);
            handler.sendMessage(msg);
            onScanFinished();
        }
    }
}
