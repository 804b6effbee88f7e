package com.obtaren.top;

import static org.junit.Assert.*;

import com.obtaren.common.xml.XMLMachine;
import com.obtaren.ssl.MsmsCertificateAlias;
import com.obtaren.ssl.SSLCertificatesManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.JComboBox;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import org.jfree.data.time.Second;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The interfaces list and the live tables, against the storage system stand-in at 127.0.0.31. */
public class LiveTablesTest {
	private static StandIn standIn;
	private static XIVTop top;

	@BeforeClass
	public static void setUp() throws Exception {
		standIn = StandIn.start("127.0.0.31", "11.5.0");
		File home = Files.createTempDirectory("live-tables").toFile();
		Files.write(new File(home, "xiv-systems").toPath(), "sys31 127.0.0.31 1\n".getBytes());
		XIVTopArguments.getInstance().parseArguments(new String[] {"-h", home.getPath(), "-u", "admin", "-p", "admin123"});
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
		edt(() -> checkedPoll(null));
	}

	@Test
	public void oneInterfaceShowsOnlyItsShare() throws Exception {
		JComboBox ifc = (JComboBox) get("jComboInterfaces");
		select(2);
		List<Object> items = new ArrayList<>();
		edt(() -> {
			for (int i = 0; i < ifc.getItemCount(); i++) {
				items.add(ifc.getItemAt(i));
			}
			return null;
		});
		assertEquals(Arrays.asList("All", "Interface 4", "Interface 5", "Interface 6"), items);
		edt(() -> checkedPoll("1005"));
	}

	@Test
	public void refreshTableRules() throws Exception {
		edt(() -> {
			ReentrantLock lock = (ReentrantLock) get("lock");
			lock.lock();
			try {
				JComboBox ifc = (JComboBox) get("jComboInterfaces");
				if (ifc.getSelectedIndex() != 0) {
					ifc.setSelectedIndex(0);
				}
				Object[][] prev = {{0, "a", 1000, 1000000, 1000}, {1, "a", 1000, 4000000, 1000}, {0, "c", 10, 9, 10}};
				Object[][] cur = {{0, "a", 5000, 5000000, 17384}, {1, "a", 3000, 12000000, 9192},
						{0, "b", 500, 1000, 100}, {0, "c", 10, 9, 10}};
				// Summed over both interfaces; latency weighted by I/Os (2 ms, not the mean 2.5 ms);
				// "b" lacks an earlier poll; "c" has no new I/O.
				Map<String, List<Object>> rows = refresh(4, prev, cur);
				assertEquals(Arrays.asList(1500L, 2.0, 3L), rows.get("a"));
				assertEquals(Arrays.asList(0L, 0.0, 0L), rows.get("c"));
				assertEquals(2, rows.size());
				// A gap under one second gives no IOPS and no bandwidth.
				List<Object> a = refresh(0.5, prev, cur).get("a");
				assertEquals(Arrays.asList(0L, 0L), Arrays.asList(a.get(0), a.get(2)));
				// A counter that goes backwards abandons the pass; the table keeps the last one.
				refresh(4, prev, cur);
				cur[0][2] = 500;
				assertEquals(Arrays.asList(1500L, 2.0, 3L), refresh(4, prev, cur).get("a"));
			} finally {
				lock.unlock();
			}
			return null;
		});
	}

	/** Selects sys31 and the interface, then waits until the volumes table has rows (two polls). */
	private static void select(int ifcIndex) throws Exception {
		edt(() -> {
			JComboBox systems = (JComboBox) get("jComboSystems");
			if (!"sys31".equals(systems.getSelectedItem())) {
				systems.setSelectedItem("sys31");
			}
			((JComboBox) get("jComboInterfaces")).setSelectedIndex(ifcIndex);
			return null;
		});
		long end = System.currentTimeMillis() + 30000;
		while (edt(() -> model().getRowCount()) == 0) {
			assertTrue("no rows in the volumes table", System.currentTimeMillis() < end);
			Thread.sleep(300);
		}
	}

	/**
	 * Polls once more under XIVTop's lock, refreshes the tables, and checks each volume row against the
	 * counters' deltas. With an interface id, checks that only that interface's share was taken.
	 */
	private static Void checkedPoll(String interfaceId) throws Exception {
		ReentrantLock lock = (ReentrantLock) get("lock");
		lock.lock();
		try {
			Thread.sleep(1200);
			call("lockedUpdateData");
			List<Map<String, XIVTop.ObjectData>> prev = copy(data("previousVolumesData"));
			List<Map<String, XIVTop.ObjectData>> cur = copy(data("currentVolumesData"));
			double[] prevTime = ((double[]) get("previousTime")).clone();
			double[] curTime = ((double[]) get("currentTime")).clone();
			if (interfaceId != null) {
				int slot = ((List<?>) get("interfaceNameToIndex")).indexOf(interfaceId);
				Map<String, long[]> raw = rawIos();
				for (int j = 0; j < cur.size(); j++) {
					assertEquals(j == slot, !cur.get(j).isEmpty());
				}
				for (XIVTop.ObjectData o : cur.get(slot).values()) {
					long[] r = raw.get(o.name);
					assertTrue(o.name, r[0] >= o.io && r[0] - o.io < 5000 && o.io < 0.9 * r[1]);
				}
			}
			call("refreshUI");
			DefaultTableModel model = model();
			Set<String> ids = new HashSet<>();
			for (int row = 0; row < model.getRowCount(); row++) {
				String id = (String) model.getValueAt(row, 0);
				long ios = 0, latency = 0, blocks = 0;
				double iops = 0, bw = 0;
				for (int j = 0; j < cur.size(); j++) {
					XIVTop.ObjectData c = cur.get(j).get(id), p = prev.get(j).get(id);
					if (c != null && p != null && prevTime[j] > 0) {
						double dt = curTime[j] - prevTime[j];
						assertTrue(dt >= 1);
						ios += c.io - p.io;
						latency += c.latency - p.latency;
						blocks += c.blocks - p.blocks;
						iops += (c.io - p.io) / dt;
						bw += (c.blocks - p.blocks) / (2 * dt) / 1024;
					}
				}
				assertTrue(id, ios > 0 && ids.add(id));
				assertEquals(id, iops, (Long) model.getValueAt(row, 2), 3);
				assertEquals(id, (latency / ios) / 1000.0, (Double) model.getValueAt(row, 3), 0.0011);
				assertEquals(id, bw, (Long) model.getValueAt(row, 4), 3);
				// The stand-in's latency per I/O lies between 200 and 3000 microseconds.
				assertTrue(id, (Double) model.getValueAt(row, 3) >= 0.15 && (Double) model.getValueAt(row, 3) <= 3);
			}
			// 20 volumes, less vol_spare which has no I/O; vol_03 is keyed by its uid.
			assertEquals(19, ids.size());
			assertTrue(ids.contains("6001738c7c805d1a0000000000000003") && !ids.contains("vol_spare"));
		} finally {
			lock.unlock();
		}
		return null;
	}

	/** The stand-in's raw counters per volume name: {ios on interface 5, ios on all interfaces}. */
	private static Map<String, long[]> rawIos() throws Exception {
		Object conn = get("systemConnection");
		Object doc = conn.getClass().getMethod("runAdminCommandForTop", String.class).invoke(conn, "inode_get_simple_stats");
		XMLMachine.XMLParser x = XMLMachine.xmlParser;
		Map<String, long[]> raw = new HashMap<>();
		for (Object ifc : x.getAllSonElements(x.getFirstChildElement(XMLMachine.getCommandElement(doc), "return"), "inode_simple_stats")) {
			for (Object v : x.getAllSonElements(x.getFirstChildElement(ifc, "simple_stats"), "volume_stats")) {
				long[] r = raw.computeIfAbsent(x.getElementSonValueAtt(v, "name"), n -> new long[2]);
				long ios = Long.parseLong(x.getElementSonValueAtt(v, "ios"));
				r[0] += "1005".equals(x.getElementAttributeValue(ifc, "id")) ? ios : 0;
				r[1] += ios;
			}
		}
		return raw;
	}

	/** Fills the volumes data (rows {slot, name, ios, latency, blocks}) and refreshes the volumes table. */
	private static Map<String, List<Object>> refresh(double dt, Object[][] prev, Object[][] cur) throws Exception {
		fill(data("previousVolumesData"), prev);
		fill(data("currentVolumesData"), cur);
		double[] prevTime = (double[]) get("previousTime"), curTime = (double[]) get("currentTime");
		Arrays.fill(prevTime, 0);
		Arrays.fill(curTime, 0);
		prevTime[0] = prevTime[1] = 100;
		curTime[0] = curTime[1] = 100 + dt;
		call("refreshTable", 0, new Second());
		Map<String, List<Object>> rows = new HashMap<>();
		for (int row = 0; row < model().getRowCount(); row++) {
			rows.put((String) model().getValueAt(row, 1),
					Arrays.asList(model().getValueAt(row, 2), model().getValueAt(row, 3), model().getValueAt(row, 4)));
		}
		return rows;
	}

	private static void fill(List<HashMap<String, XIVTop.ObjectData>> data, Object[][] rows) {
		data.forEach(Map::clear);
		for (Object[] r : rows) {
			data.get((Integer) r[0]).put((String) r[1], top.new ObjectData(1, (String) r[1], ((Integer) r[2]).longValue(),
					((Integer) r[3]).longValue(), ((Integer) r[4]).longValue(), false));
		}
	}

	private static List<Map<String, XIVTop.ObjectData>> copy(List<HashMap<String, XIVTop.ObjectData>> data) {
		List<Map<String, XIVTop.ObjectData>> out = new ArrayList<>();
		for (Map<String, XIVTop.ObjectData> m : data) {
			Map<String, XIVTop.ObjectData> c = new HashMap<>();
			m.forEach((k, v) -> c.put(k, v.clone()));
			out.add(c);
		}
		return out;
	}

	@SuppressWarnings("unchecked")
	private static List<HashMap<String, XIVTop.ObjectData>> data(String field) throws Exception {
		return (List<HashMap<String, XIVTop.ObjectData>>) get(field);
	}

	private static DefaultTableModel model() throws Exception {
		return ((DefaultTableModel[]) get("tableModel"))[0];
	}

	private static Object get(String name) throws Exception {
		Field f = XIVTop.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(top);
	}

	private static Object call(String name, Object... args) throws Exception {
		for (Method m : XIVTop.class.getDeclaredMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				return m.invoke(top, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(f);
		return f.get();
	}
}
