package com.obtaren.top;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Starts the storage system stand-in (stubs/StorageSystem.java) for tests, as the README starts it, on a
 * loopback address of the test's own, and stops it.
 */
public class StandIn {
	private final Process process;

	private StandIn(Process process) {
		this.process = process;
	}

	/** Starts the stand-in at address:7778 with the given version, and waits (up to 30 s) until it accepts. */
	public static StandIn start(String address, String version) throws IOException, InterruptedException {
		// The java launcher of the JVM running the tests runs the single source file directly.
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		Process p = new ProcessBuilder(java, "stubs/StorageSystem.java", "--address", address, "--version", version)
				.directory(new File(System.getProperty("user.dir"))).redirectErrorStream(true).start();
		// Drains the merged output so that a full pipe cannot block the process.
		Thread drain = new Thread(() -> new BufferedReader(new InputStreamReader(p.getInputStream())).lines()
				.forEach(System.out::println), "stand-in output");
		drain.setDaemon(true);
		drain.start();
		StandIn standIn = new StandIn(p);
		long end = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < end) {
			// A process that has already exited fails at once, with its exit code.
			if (!p.isAlive()) {
				throw new IOException("stand-in exited with " + p.exitValue());
			}
			try (Socket s = new Socket()) {
				s.connect(new InetSocketAddress(address, 7778), 500);
				return standIn;
			} catch (IOException notYet) {
				Thread.sleep(200);
			}
		}
		// Stopped before failing, so no process outlives the test.
		standIn.stop();
		throw new IOException("stand-in did not start at " + address);
	}

	/** Stops the stand-in and waits until it has ended. */
	public void stop() throws InterruptedException {
		process.destroy();
		process.waitFor();
	}

}
