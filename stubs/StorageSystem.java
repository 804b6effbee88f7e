/*
 * A stand-in for the storage system, for development and tests. It is not the real system: it answers
 * the few commands the top program sends, with statistics computed from the clock.
 *
 * Start from the repository root:
 *   java stubs/StorageSystem.java --address 127.0.0.1 --version 11.5.0 [--port 7778]
 *        [--users stubs/users.txt] [--objects stubs/objects.txt]
 * It listens with TLS at address:port. Its self-signed certificate is made at first start with the
 * JDK's keytool into storage-system.p12 beside the users file (git-ignored).
 * One command per connection: the client sends one line "user<TAB>password<TAB>command" (user and
 * password URL-encoded) and gets one XML document back, then the connection closes.
 */

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import javax.net.ssl.*;

public class StorageSystem {
	static final int[] INTERFACES = {4, 5, 6};
	/** Counters start at this instant (seconds since the epoch), so every stand-in agrees on them. */
	static final double T0 = 1_700_000_000;

	static String version;
	static int versionNumber; // major * 100 + minor, e.g. 1105
	static Map<String, String[]> users = new HashMap<>();
	static List<Obj> objects = new ArrayList<>();

	/** A volume, host or domain whose counters grow at a rate of its own that varies over time. */
	static class Obj {
		String kind, name, uid;
		int id;
		boolean idle;
		double base, w, phase, lat, v, latPhase;
		int blocksPerIo;
		double[] shares = new double[INTERFACES.length];

		Obj(String kind, String name, String uid, int id, boolean idle) {
			this.kind = kind; this.name = name; this.uid = uid; this.id = id; this.idle = idle;
			Random r = new Random((kind + ":" + name).hashCode());
			base = 20 + r.nextInt(1500);                      // I/Os per second on average
			w = 2 * Math.PI / (60 + r.nextInt(240));          // rate period 60-300 s
			phase = r.nextDouble() * 2 * Math.PI;
			lat = 500 + r.nextInt(1300);                      // microseconds per I/O on average
			v = 2 * Math.PI / (400 + r.nextInt(500));         // latency period 400-900 s
			latPhase = r.nextDouble() * 2 * Math.PI;
			blocksPerIo = 8 << r.nextInt(5);                  // 4 KB to 64 KB per I/O
			double sum = 0;
			for (int i = 0; i < shares.length; i++) {
				sum += shares[i] = 0.2 + r.nextDouble();
			}
			for (int i = 0; i < shares.length; i++) {
				shares[i] /= sum;
			}
		}

		/** I/Os since T0: the integral of base * (1 + 0.5 sin(w t + phase)). */
		double ios(double t) {
			return idle ? 0 : base * (t + 0.5 * intSin(w, phase, t));
		}

		/** Latency summed over I/Os since T0: the integral of the rate times lat * (1 + 0.6 sin(v t + latPhase)). */
		double latency(double t) {
			return idle ? 0 : base * lat * (t + 0.5 * intSin(w, phase, t) + 0.6 * intSin(v, latPhase, t)
					+ 0.15 * (intCos(w - v, phase - latPhase, t) - intCos(w + v, phase + latPhase, t)));
		}
	}

	/** The integral from 0 to t of sin(w x + p). */
	static double intSin(double w, double p, double t) {
		return (Math.cos(p) - Math.cos(w * t + p)) / w;
	}

	/** The integral from 0 to t of cos(w x + p). */
	static double intCos(double w, double p, double t) {
		return (Math.sin(w * t + p) - Math.sin(p)) / w;
	}

	public static void main(String[] args) throws Exception {
		Map<String, String> opts = new HashMap<>();
		for (int i = 0; i + 1 < args.length; i += 2) {
			opts.put(args[i], args[i + 1]);
		}
		String address = opts.getOrDefault("--address", "127.0.0.1");
		int port = Integer.parseInt(opts.getOrDefault("--port", "7778"));
		version = opts.getOrDefault("--version", "11.5.0");
		String[] v = version.split("\\.");
		versionNumber = Integer.parseInt(v[0]) * 100 + (v.length > 1 ? Integer.parseInt(v[1]) : 0);
		Path dir = stubsDir();
		Path usersFile = Paths.get(opts.getOrDefault("--users", dir.resolve("users.txt").toString()));
		Path objectsFile = Paths.get(opts.getOrDefault("--objects", dir.resolve("objects.txt").toString()));
		for (String[] f : lines(usersFile)) {
			users.put(f[0], f);
		}
		Map<String, Integer> ids = new HashMap<>();
		for (String[] f : lines(objectsFile)) {
			boolean idle = f[f.length - 1].equals("idle");
			String uid = f.length > 2 && !f[2].equals("idle") ? f[2] : null;
			objects.add(new Obj(f[0], f[1], uid, ids.merge(f[0], 1, Integer::sum), idle));
		}

		SSLServerSocket server = (SSLServerSocket) sslContext(usersFile.toAbsolutePath().getParent()
				.resolve("storage-system.p12")).getServerSocketFactory().createServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(InetAddress.getByName(address), port), 50);
		System.out.println("Storage system stand-in " + version + " listening with TLS at " + address + ":" + port);
		while (true) {
			Socket s = server.accept();
			new Thread(() -> serve(s)).start();
		}
	}

	/** The folder of this source file when the launcher names it, else stubs/ under the working dir. */
	static Path stubsDir() {
		for (String a : ProcessHandle.current().info().arguments().orElse(new String[0])) {
			if (a.endsWith("StorageSystem.java")) {
				Path p = Paths.get(a).toAbsolutePath().getParent();
				if (Files.exists(p.resolve("users.txt"))) {
					return p;
				}
			}
		}
		return Files.isDirectory(Paths.get("stubs")) ? Paths.get("stubs") : Paths.get(".");
	}

	/** Non-empty, non-comment lines split on white space. */
	static List<String[]> lines(Path file) throws IOException {
		List<String[]> out = new ArrayList<>();
		for (String l : Files.readAllLines(file)) {
			if (!l.isBlank() && !l.trim().startsWith("#")) {
				out.add(l.trim().split("\\s+"));
			}
		}
		return out;
	}

	/** Loads the keystore, making a self-signed certificate with keytool first when there is none. */
	static SSLContext sslContext(Path keystore) throws Exception {
		char[] pass = "changeit".toCharArray();
		if (!Files.exists(keystore)) {
			// Made under a name of its own, then moved, so two stand-ins starting together share one.
			Path tmp = keystore.resolveSibling("storage-system-" + ProcessHandle.current().pid() + ".p12");
			String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
			Process p = new ProcessBuilder(keytool, "-genkeypair", "-alias", "storage", "-keyalg", "RSA",
					"-keysize", "2048", "-validity", "3650", "-dname", "CN=storage-system-stand-in",
					"-storetype", "PKCS12", "-keystore", tmp.toString(), "-storepass", "changeit")
					.inheritIO().start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
			try {
				Files.move(tmp, keystore);
			} catch (FileAlreadyExistsException e) {
				Files.delete(tmp);
			}
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(keystore)) {
			ks.load(in, pass);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, pass);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	/** Reads one command line, answers it and closes the connection. */
	static void serve(Socket s) {
		try (s) {
			s.setSoTimeout(15000);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
			String line = in.readLine();
			if (line == null) {
				return;
			}
			String[] f = line.split("\t", 3);
			String user = f.length == 3 ? URLDecoder.decode(f[0], StandardCharsets.UTF_8) : "";
			String password = f.length == 3 ? URLDecoder.decode(f[1], StandardCharsets.UTF_8) : "";
			String command = f[f.length - 1].trim();
			String answer = answer(user, password, command);
			System.out.println(String.format("%tT", System.currentTimeMillis()) + " " + s.getLocalAddress().getHostAddress() + " "
					+ user + " " + command + " -> " + answer.replaceAll("(?s).*? rc=\"(\\d+)\" code=\"(\\w+)\".*", "rc $1 $2"));
			Writer out = new OutputStreamWriter(s.getOutputStream(), StandardCharsets.UTF_8);
			out.write(answer);
			out.flush();
		} catch (IOException e) {
			// Closed before a command, e.g. a port probe or a rejected certificate.
		}
	}

	static String answer(String user, String password, String command) {
		String name = command.split("\\s+")[0];
		if (name.equals("version_get")) {
			return ok(name, "<version value=\"" + esc(version) + "\"/>");
		}
		String[] u = users.get(user);
		if (u == null) {
			return error(name, "USER_NOT_FOUND", "User '" + user + "' is not defined");
		}
		if (!u[1].equals(password)) {
			return error(name, "WRONG_PASSWORD", "Wrong password for user '" + user + "'");
		}
		switch (name) {
		case "user_category_get":
			return ok(name, "<category value=\"" + esc(u[2]) + "\"/>");
		case "service_list":
			StringBuilder b = new StringBuilder();
			for (int i : INTERFACES) {
				b.append(service("1:Interface:" + i));
			}
			return ok(name, b + service("1:Data:1") + service("1:Data:2"));
		case "inode_get_simple_stats":
			if (versionNumber >= 1105) {
				return ok(name, stats(new String[] {"inode_simple_stats"}));
			}
			break;
		case "conf_get":
			String path = command.replaceFirst(".*path=", "").trim();
			if (versionNumber >= 1100 && path.equals("misc.remote_status.inode.simple_stats")
					|| versionNumber < 1100 && path.equals("status.inode_simple_stats")) {
				return ok(name, stats(path.split("\\.")));
			}
			return error(name, "BAD_PATH", "No configuration at path '" + path + "'");
		}
		return error(name, "UNKNOWN_COMMAND", "Unknown command '" + name + "'");
	}

	static String service(String id) {
		return "<service><component_id value=\"" + id + "\"/><status value=\"OK\"/></service>";
	}

	/** Per interface statistics, nested along the path; the last path part names the repeated element. */
	static String stats(String[] path) {
		long micros = System.currentTimeMillis() * 1000;
		double t = micros / 1e6 - T0;
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < path.length - 1; i++) {
			b.append('<').append(path[i]).append('>');
		}
		String last = path[path.length - 1];
		for (int k = 0; k < INTERFACES.length; k++) {
			b.append('<').append(last).append(" id=\"100").append(INTERFACES[k]).append("\"><simple_stats>");
			b.append("<time value=\"").append(micros).append("\"/>");
			for (Obj o : objects) {
				if (o.kind.equals("domain") && versionNumber < 1105) {
					continue;
				}
				long ios = (long) (o.ios(t) * o.shares[k]);
				String tag = o.kind + "_stats";
				b.append('<').append(tag).append(" id=\"").append(o.id).append("\"><name value=\"")
						.append(esc(o.name)).append("\"/>");
				if (o.uid != null) {
					b.append("<uid value=\"").append(esc(o.uid)).append("\"/>");
				}
				b.append("<ios value=\"").append(ios).append("\"/><latency value=\"")
						.append((long) (o.latency(t) * o.shares[k])).append("\"/><blocks value=\"")
						.append(ios * o.blocksPerIo).append("\"/></").append(tag).append('>');
			}
			b.append("</simple_stats></").append(last).append('>');
		}
		for (int i = path.length - 2; i >= 0; i--) {
			b.append("</").append(path[i]).append('>');
		}
		return b.toString();
	}

	static String ok(String name, String ret) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<command name=\"" + name
				+ "\" rc=\"0\" code=\"NONE\" msg=\"\"><return>" + ret + "</return></command>\n";
	}

	static String error(String name, String code, String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<command name=\"" + esc(name) + "\" rc=\"1\" code=\""
				+ code + "\" msg=\"" + esc(msg) + "\"></command>\n";
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
