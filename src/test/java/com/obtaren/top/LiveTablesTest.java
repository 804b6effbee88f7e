package com.obtaren.top;

import static org.junit.Assert.*;

import com.obtaren.common.xml.XMLMachine;
import com.obtaren.manager.SocketSessionCmds;
import com.obtaren.ssl.MsmsCertificateAlias;
import com.obtaren.ssl.SSLCertificatesManager;

import java.io.*;
import java.lang.reflect.*;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.*;
import javax.swing.table.DefaultTableModel;

import org.jfree.data.time.Second;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The interfaces list and the live tables, against the storage system stand-in at 127.0.0.31. */
public class LiveTablesTest {
	/**
	 * The process is stopped once, after all tests.
	 */
	private static StandIn standIn;
	private static XIVTop top;

	@BeforeClass
	public static void setUp() throws Exception {
		standIn = StandIn.start("127.0.0.31", "11.5.0");
		File home = Files.createTempDirectory("live-tables").toFile();
		// The home's systems file holds one entry, sys31, at the StandIn address.
		Files.write(new File(home, "xiv-systems").toPath(), "sys31 127.0.0.31 1\n".getBytes());
		XIVTopArguments.getInstance().parseArguments(new String[] {"-h", home.getPath(), "-u", "admin", "-p", "admin123"});
		// The certificate under alias "storage" in the stubs keystore is added to
		// SSLCertificatesManager as type TMP before XIVTop exists.
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/storage-system.p12")) {
			ks.load(in, "changeit".toCharArray());
		}
		SSLCertificatesManager.instance().addCertificate(MsmsCertificateAlias.CERTIFICATE_TYPE.TMP, "stand-in",
				(X509Certificate) ks.getCertificate("storage"));
		edt(() -> top = XIVTop.getInstance());
	}

	@AfterClass
	public static void tearDown() throws Exception {
		standIn.stop();
	}

	@Test
	public void volumesTableShowsRatesFromTwoPolls() throws Exception {
		select(0);
		// Index 0 is "All", and null skips the per-interface check.
		locked(() -> checkedPoll(null));
	}

	@Test
	public void oneInterfaceShowsOnlyItsShare() throws Exception {
		JComboBox ifc = (JComboBox) get("jComboInterfaces");
		select(2);
		// The list shows "All" followed by three interfaces; index 2 is the second of them.
		assertEquals(Arrays.asList("All", "Interface 4", "Interface 5", "Interface 6"), edt(() -> {
			List<Object> items = new ArrayList<>();
			for (int i = 0; i < ifc.getItemCount(); i++) {
				items.add(ifc.getItemAt(i));
			}
			return items;
		}));
		// The id is looked up in interfaceNameToIndex to find the single slot that should hold
		// data.
		locked(() -> checkedPoll("1005"));
	}

	@Test
	public void refreshTableRules() throws Exception {
		locked(() -> {
			JComboBox ifc = (JComboBox) get("jComboInterfaces");
			// Resets to "All", so both slots filled below count toward the rows.
			if (ifc.getSelectedIndex() != 0) {
				ifc.setSelectedIndex(0);
			}
			long[][] prev = {{0, 1000, 1000000, 1000}, {1, 1000, 4000000, 1000}, {0, 10, 9, 10, 'c'}};
			long[][] cur = {{0, 5000, 5000000, 17384}, {1, 3000, 12000000, 9192}, {0, 500, 1000, 100, 'b'},
					{0, 10, 9, 10, 'c'}};
			// Summed over both interfaces; latency weighted by I/Os (2 ms, not the mean 2.5 ms);
			// "b" lacks an earlier poll; "c" has no new I/O.
			Map<String, List<Object>> rows = refresh(4, prev, cur);
			// Trace for "a": I/Os rise by 4000 and 2000, so 6000 over 4 s gives 1500 IOPS. Latency
			// rises by 4,000,000 and 8,000,000, so 12,000,000 / 6000 = 2000 us, or 2.0 ms. Blocks
			// rise by 16384 and 8192, giving 16384/8/1024 + 8192/8/1024 = 3.
			assertEquals(Arrays.asList(1500L, 2.0, 3L), rows.get("a"));
			assertEquals(Arrays.asList(0L, 0.0, 0L), rows.get("c"));
			// Only "a" and "c" get rows; "b" has none.
			assertEquals(2, rows.size());
			// A gap under one second gives no IOPS and no bandwidth.
			List<Object> a = refresh(0.5, prev, cur).get("a");
			// Only IOPS and bandwidth are checked; the latency column is left out.
			assertEquals(Arrays.asList(0L, 0L), Arrays.asList(a.get(0), a.get(2)));
			// A counter that goes backwards abandons the pass; the table keeps the last one.
			refresh(4, prev, cur);
			// The refresh just above puts back the 4-second table that the 0.5 s pass replaced.
			// The abandoned pass is then checked against 1500/2.0/3 rather than zeros, with slot
			// 0's I/Os falling from 1000 to 500.
			cur[0][1] = 500;
			assertEquals(Arrays.asList(1500L, 2.0, 3L), refresh(4, prev, cur).get("a"));
			return null;
		});
	}

	/** Selects sys31 and the interface, then waits until the volumes table has rows (two polls). */
	private static void select(int ifcIndex) throws Exception {
		// setSelectedItem runs only when sys31 is not already the selection.
		edt(() -> {
			JComboBox systems = (JComboBox) get("jComboSystems");
			if (!"sys31".equals(systems.getSelectedItem())) {
				systems.setSelectedItem("sys31");
			}
			((JComboBox) get("jComboInterfaces")).setSelectedIndex(ifcIndex);
			return null;
		});
		// Waits up to 30 s, checking every 300 ms, reading the row count on the event thread.
		long end = System.currentTimeMillis() + 30000;
		while (edt(() -> model().getRowCount()) == 0) {
			assertTrue("no rows in the volumes table", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
	}

	/** Polls, refreshes, and checks each volume row against the counters' deltas (and one interface's share). */
	private static Void checkedPoll(String interfaceId) throws Exception {
		Thread.sleep(1200);
		// Polls on the event thread while the caller holds the lock.
		call("lockedUpdateData");
		// Each map is copied with cloned entries right after the poll and before refreshUI, so the
		// expected values come from this poll's data.
		List<Map<String, XIVTop.ObjectData>> prev = copy("previousVolumesData"), cur = copy("currentVolumesData");
		double[] prevTime = ((double[]) get("previousTime")).clone(), curTime = ((double[]) get("currentTime")).clone();
		if (interfaceId != null) {
			int slot = ((List<?>) get("interfaceNameToIndex")).indexOf(interfaceId);
			Map<String, long[]> raw = rawIos(interfaceId);
			for (int j = 0; j < cur.size(); j++) {
				// Only the selected interface's slot has entries.
				assertEquals(j == slot, !cur.get(j).isEmpty());
			}
			for (XIVTop.ObjectData o : cur.get(slot).values()) {
				long[] r = raw.get(o.name);
				// The raw counts are read after the poll, so r[0] can only have grown, by under
				// 5000. A polled value below 90% of the all-interfaces total shows it is one
				// interface's share.
				assertTrue(o.name, r[0] >= o.io && r[0] - o.io < 5000 && o.io < 0.9 * r[1]);
			}
		}
		call("refreshUI");
		DefaultTableModel model = model();
		Set<String> ids = new HashSet<>();
		for (int row = 0; row < model.getRowCount(); row++) {
			String id = (String) model.getValueAt(row, 0);
			long ios = 0, latency = 0;
			double iops = 0, bw = 0;
			for (int j = 0; j < cur.size(); j++) {
				XIVTop.ObjectData c = cur.get(j).get(id), p = prev.get(j).get(id);
				// Counts a slot only when the volume is in both polls and the previous time is
				// set, which is how a volume with no earlier poll gets no contribution.
				if (c != null && p != null && prevTime[j] > 0) {
					double dt = curTime[j] - prevTime[j];
					assertTrue(dt >= 1);
					ios += c.io - p.io;
					latency += c.latency - p.latency;
					iops += (c.io - p.io) / dt;
					// Bandwidth per slot is blocks/(2*dt)/1024, summed over slots; 16384 blocks
					// over 4 s give 2.
					bw += (c.blocks - p.blocks) / (2 * dt) / 1024;
				}
			}
			double ms = (Double) model.getValueAt(row, 3);
			// Every row must have new I/O, and no id may appear twice.
			assertTrue(id, ios > 0 && ids.add(id));
			assertEquals(id, iops, (Long) model.getValueAt(row, 2), 3);
			// ios is non-zero here; latency / ios is long division before converting to ms, hence
			// the 0.0011 tolerance.
			assertEquals(id, (latency / ios) / 1000.0, ms, 0.0011);
			assertEquals(id, bw, (Long) model.getValueAt(row, 4), 3);
			// The stand-in's latency is 200 to 3000 us per I/O.
			assertTrue(id, ms >= 0.15 && ms <= 3);
		}
		// 20 volumes, less vol_spare which has no I/O; vol_03 is keyed by its uid.
		assertEquals(19, ids.size());
		// The uid key shows this volume is keyed by uid, not by name.
		assertTrue(ids.contains("6001738c7c805d1a0000000000000003") && !ids.contains("vol_spare"));
		return null;
	}

	/** The stand-in's raw counters per volume name: {ios on the interface, ios on all interfaces}. */
	private static Map<String, long[]> rawIos(String interfaceId) throws Exception {
		// Uses the program's own connection to get per-interface counters at the moment of the
		// call.
		Object doc = ((SocketSessionCmds) get("systemConnection")).runAdminCommandForTop("inode_get_simple_stats");
		XMLMachine.XMLParser x = XMLMachine.xmlParser;
		Map<String, long[]> raw = new HashMap<>();
		for (Object ifc : x.getAllSonElements(x.getFirstChildElement(XMLMachine.getCommandElement(doc), "return"), "inode_simple_stats")) {
			for (Object v : x.getAllSonElements(x.getFirstChildElement(ifc, "simple_stats"), "volume_stats")) {
				long[] r = raw.computeIfAbsent(x.getElementSonValueAtt(v, "name"), n -> new long[2]);
				long ios = Long.parseLong(x.getElementSonValueAtt(v, "ios"));
				// Only the element whose id matches adds to r[0]; every interface adds to r[1].
				r[0] += interfaceId.equals(x.getElementAttributeValue(ifc, "id")) ? ios : 0;
				r[1] += ios;
			}
		}
		return raw;
	}

	/**
	 * Fills the volumes data (rows {slot, ios, latency, blocks[, name]}, the name "a" by default) of
	 * two interfaces polled dt seconds apart, and refreshes the volumes table.
	 */
	private static Map<String, List<Object>> refresh(double dt, long[][] prev, long[][] cur) throws Exception {
		fill("previousVolumesData", prev);
		fill("currentVolumesData", cur);
		double[] prevTime = (double[]) get("previousTime"), curTime = (double[]) get("currentTime");
		// Slots other than 0 and 1 keep time 0.
		Arrays.fill(prevTime, 0);
		Arrays.fill(curTime, 0);
		prevTime[0] = prevTime[1] = 100;
		curTime[0] = curTime[1] = 100 + dt;
		// Rebuilds table 0 for the current second from the filled data.
		call("refreshTable", 0, new Second());
		Map<String, List<Object>> rows = new HashMap<>();
		DefaultTableModel m = model();
		for (int row = 0; row < m.getRowCount(); row++) {
			// Rows are keyed by column 1, the name given to ObjectData, mapped to the values in
			// columns 2 to 4.
			rows.put((String) m.getValueAt(row, 1), Arrays.asList(m.getValueAt(row, 2), m.getValueAt(row, 3), m.getValueAt(row, 4)));
		}
		return rows;
	}

	@SuppressWarnings("unchecked")
	private static void fill(String field, long[][] rows) throws Exception {
		List<Map<String, XIVTop.ObjectData>> data = (List<Map<String, XIVTop.ObjectData>>) get(field);
		// Clears the maps in place, so XIVTop keeps holding the same list and maps.
		data.forEach(Map::clear);
		for (long[] r : rows) {
			String name = r.length > 4 ? String.valueOf((char) r[4]) : "a";
			// ObjectData is an inner class, so it needs top as its outer instance; r[1..3] become
			// ios, latency and blocks.
			data.get((int) r[0]).put(name, top.new ObjectData(1, name, r[1], r[2], r[3], false));
		}
	}

	@SuppressWarnings("unchecked")
	private static List<Map<String, XIVTop.ObjectData>> copy(String field) throws Exception {
		List<Map<String, XIVTop.ObjectData>> out = new ArrayList<>();
		for (Map<String, XIVTop.ObjectData> m : (List<Map<String, XIVTop.ObjectData>>) get(field)) {
			Map<String, XIVTop.ObjectData> c = new HashMap<>();
			m.forEach((k, v) -> c.put(k, v.clone()));
			out.add(c);
		}
		return out;
	}

	private static DefaultTableModel model() throws Exception {
		// Element 0 is the volumes table's model.
		return ((DefaultTableModel[]) get("tableModel"))[0];
	}

	private static Object get(String name) throws Exception {
		// Finds only fields declared in XIVTop itself, not inherited ones.
		Field f = XIVTop.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(top);
	}

	private static Object call(String name, Object... args) throws Exception {
		for (Method m : XIVTop.class.getDeclaredMethods()) {
			// Takes the first method with that name and argument count; parameter types are not
			// checked.
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(top, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Runs the task on the event thread under XIVTop's data lock, so no poll interleaves. */
	private static <T> T locked(Callable<T> task) throws Exception {
		return edt(() -> {
			// ReentrantLock lets XIVTop's own methods take the lock again on this thread without
			// blocking.
			ReentrantLock lock = (ReentrantLock) get("lock");
			lock.lock();
			try {
				return task.call();
			} finally {
				lock.unlock();
			}
		});
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		// invokeAndWait runs the task; get returns its result or rethrows its failure wrapped in
		// ExecutionException.
		FutureTask<T> f = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}
}
