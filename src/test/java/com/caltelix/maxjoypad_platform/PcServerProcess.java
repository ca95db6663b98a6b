/*
 * Runs the server as a separate JVM inside a network namespace and lets a test wait on its console
 * output. The constructor takes a cross-process file lock, runs the namespace script, launches the
 * process and blocks until a line containing "listening" arrives. A daemon thread feeds every
 * output line into the shared queue, which await drains while running the Robolectric main looper;
 * close ends the process before giving up the lock.
 */
package com.caltelix.maxjoypad_platform;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.channels.FileChannel;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the PC server stand-in (stubs/pcserver) running in the "pcserver" network namespace made by
 * stubs/pcserver/netns.sh, at {@link #ADDRESS}, on the default scan and data ports. The server quits when this JVM
 * ends, even when it is killed, because its standard input (a pipe from here) closes.
 */
final class PcServerProcess implements AutoCloseable {

	static final String ADDRESS = "10.211.0.2";

	/** One server at a time on this machine: test runs of several checkouts share the namespace and the ports. */
	private final FileChannel lock = FileChannel.open(Paths.get("/tmp/pcserver.lock"), StandardOpenOption.CREATE,
			StandardOpenOption.WRITE);
	private final Process process;
	private final BlockingQueue<String> lines = new LinkedBlockingQueue<>();

	PcServerProcess() throws Exception {
		// Blocks until no other process holds the lock on this file.
		lock.lock();
		if (new ProcessBuilder("bash", "stubs/pcserver/netns.sh").inheritIO().start().waitFor() != 0)
			throw new IllegalStateException("stubs/pcserver/netns.sh failed");
		// Error output is merged into standard output, so await also sees what the server reports
		// when it fails.
		process = new ProcessBuilder("ip", "netns", "exec", "pcserver", System.getProperty("java.home") + "/bin/java",
				"-cp", "target/classes", "pcserver.PcServer", "--bind", ADDRESS, "--exit-on-eof").redirectErrorStream(true)
				.start();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
				for (String line; (line = in.readLine()) != null;)
					lines.add(line);
			} catch (Exception e) {
				lines.add("reader error: " + e);
			}
		});
		// Daemon, so a reader still blocked on the pipe never keeps the JVM alive.
		reader.setDaemon(true);
		reader.start();
		await("listening");
	}

	/** Runs the main looper until the server prints a line containing {@code text}, and returns that line. */
	String await(String text) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		StringBuilder other = new StringBuilder();
		while (System.currentTimeMillis() < end) {
			ShadowLooper.idleMainLooper();
			// Lines that do not match are consumed here, so a later await cannot find them; they
			// only reappear in the failure message.
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (line != null && line.contains(text))
				return line;
			if (line != null)
				other.append('\n').append(line);
		}
		throw new AssertionError("the PC server printed no line with \"" + text + "\", but:" + other);
	}

	@Override
	public void close() throws Exception {
		// The process is waited for before the lock is released, so the next holder never starts
		// while this server still runs.
		process.destroy();
		process.waitFor();
		lock.close();
	}
}
