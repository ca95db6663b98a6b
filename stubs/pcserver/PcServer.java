/*
 * Stand-in for the PC gamepad server (the program the phone app connects to). It speaks the app's UDP protocol:
 * discovery and connect/disconnect on the scan port, 8-byte reports on the data port, and prints one line for every
 * report it receives, decoded. It feeds no report to the PC's input system.
 *
 * Run: java stubs/pcserver/PcServer.java [--bind ADDR] [--scan-port 52015] [--data-port 52016] [--name PC]
 *          [--exit-on-eof] (quit when standard input closes, e.g. when the program that started it dies)
 */
package pcserver;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

public final class PcServer {

	static final String VERSION = "1.5.0";

	/** Player number of each connected client, by the address its connect request came from. */
	private final Map<String, Integer> players = new TreeMap<>();
	private final String name;
	private final int dataPort;

	PcServer(String name, int dataPort) {
		this.name = name;
		this.dataPort = dataPort;
	}

	public static void main(String[] args) throws Exception {
		String bind = "0.0.0.0", name = "PC";
		int scanPort = 52015, dataPort = 52016;
		boolean exitOnEof = false;
		for (int i = 0; i < args.length; i++) {
			switch (args[i]) {
				case "--bind": bind = args[++i]; break;
				case "--scan-port": scanPort = Integer.parseInt(args[++i]); break;
				case "--data-port": dataPort = Integer.parseInt(args[++i]); break;
				case "--name": name = args[++i]; break;
				case "--exit-on-eof": exitOnEof = true; break;
				default: throw new IllegalArgumentException("unknown option " + args[i]);
			}
		}
		if (exitOnEof) {
			Thread watch = new Thread(() -> {
				try {
					while (System.in.read() != -1) {
					}
				} catch (Exception e) {
				}
				System.exit(0);
			});
			watch.setDaemon(true);
			watch.start();
		}
		InetAddress address = InetAddress.getByName(bind);
		DatagramSocket control = new DatagramSocket(new InetSocketAddress(address, scanPort));
		DatagramSocket data = new DatagramSocket(new InetSocketAddress(address, dataPort));
		PcServer server = new PcServer(name, dataPort);
		Thread reports = new Thread(() -> server.receiveReports(data));
		reports.setDaemon(true);
		reports.start();
		System.out.println("listening on " + bind + " scan port " + scanPort + " data port " + dataPort);
		server.serveControl(control);
	}

	void serveControl(DatagramSocket socket) {
		byte[] buffer = new byte[256];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				String reply = answer(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.US_ASCII),
						packet.getSocketAddress());
				if (reply != null) {
					byte[] bytes = reply.getBytes(StandardCharsets.US_ASCII);
					socket.send(new DatagramPacket(bytes, bytes.length, packet.getSocketAddress()));
				}
			} catch (Exception e) {
				System.out.println("control error: " + e);
			}
		}
	}

	synchronized String answer(String request, SocketAddress from) {
		String client = from.toString();
		switch (request) {
			case "HI_GAMEPAD_SERVER":
				System.out.println("discovery from " + client);
				return "HI_GAMEPAD_CLIENT:" + VERSION + ":" + name + ":" + dataPort + ":";
			case "SERVER_CONNECT":
				int player = 1;
				while (players.containsValue(player))
					player++;
				players.put(client, player);
				System.out.println("connect from " + client + ": player " + player);
				return "HI_CLIENT_CONNECT:" + VERSION + ":" + name + ":" + dataPort + ":" + player + ":";
			case "SERVER_DISCONNECT":
				System.out.println("disconnect from " + client + ": player " + players.remove(client) + " left");
				return "HI_CLIENT_DISCONNECT:";
			default:
				System.out.println("unknown request from " + client + ": " + request);
				return null;
		}
	}

	void receiveReports(DatagramSocket socket) {
		byte[] buffer = new byte[64];
		while (true) {
			try {
				DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
				socket.receive(packet);
				System.out.println("report from " + packet.getAddress().getHostAddress() + ": "
						+ decode(packet.getData(), packet.getLength()));
			} catch (Exception e) {
				System.out.println("data error: " + e);
			}
		}
	}

	/** One line per report, by report id (byte 0). */
	static String decode(byte[] r, int length) {
		if (length != 8)
			return "bad length " + length;
		switch (r[0]) {
			case 1:
				return String.format("gamepad buttons=0x%04x lx=%d ly=%d rx=%d ry=%d hat=%d",
						(r[1] & 0xff) | (r[2] & 0xff) << 8, r[3], r[4], r[5], r[6], r[7]);
			case 2:
			case 3:
			case 4:
				return String.format("mouse%d buttons=0x%02x x=%d y=%d range=%d sensitivity=%d",
						r[0], r[1] & 0xff, r[2], r[3], r[5], r[6]);
			case 5:
				return String.format("keyboard modifier=0x%02x keys=%d,%d,%d,%d,%d,%d",
						r[1] & 0xff, r[2] & 0xff, r[3] & 0xff, r[4] & 0xff, r[5] & 0xff, r[6] & 0xff, r[7] & 0xff);
			default:
				return "unknown report id " + r[0];
		}
	}
}
