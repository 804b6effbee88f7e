/*
 * Runs every check on the event thread against the XIVTop singleton, using reflection to reach its
 * private fields and methods. setUp builds the program with a password and shows it in a frame,
 * and reset empties the chart and the table selections before each test. poll is the only data
 * source. It adds synthetic counters to static totals, stores them as ObjectData in the program's
 * per-kind maps, moves the simulated clock forward 4 s, and calls refreshUI so tables and chart
 * update. Input is simulated in two parts: modifiers are first sent to the tables' key listeners,
 * then mouse events are dispatched. Results are read from the panel's TimeSeries array.
 */
package com.obtaren.top.ekg;

import static org.junit.Assert.*;

import com.obtaren.statistics.ChartRenderer;
import com.obtaren.statistics.objects.ObjectDialog;
import com.obtaren.top.XIVTop;
import com.obtaren.top.XIVTopArguments;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.datatransfer.StringSelection;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.*;

import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.data.time.TimeSeries;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** The live chart as XIVTop feeds it: table clicks, counters, the object picker and drag and drop. */
public class EkgChartTest {
	private static XIVTop top;
	private static XIVTopEkgPanel ekg;
	/**
	 * Cumulative counters per object name: {I/Os, latency, blocks}. They are static and outlive
	 * single tests, so each poll only ever adds to the previous totals.
	 */
	private static final Map<String, long[]> counters = new HashMap<>();
	/**
	 * Simulated clock in seconds; each poll adds 4.
	 */
	private static double now = 100;

	@BeforeClass
	public static void setUp() throws Exception {
		File home = Files.createTempDirectory("ekg").toFile();
		XIVTopArguments.getInstance().parseArguments(new String[] {"-h", home.getPath(), "-u", "admin", "-p", "pw"});
		edt(() -> {
			top = XIVTop.getInstance();
			// The chart panel comes from the private field ekgP.
			ekg = (XIVTopEkgPanel) get(top, "ekgP");
			// As when a system is chosen.
			ekg.setFilterEnableState(true);
			JFrame frame = new JFrame();
			frame.add(top);
			// A large window gives rows and the chart real on-screen geometry, which getCellRect
			// and the Robot drag depend on.
			frame.setBounds(0, 0, 1200, 1000);
			frame.setVisible(true);
			return null;
		});
	}

	@Before
	public void reset() throws Exception {
		edt(() -> {
			ekg.resetChart();
			// The tests use index 0 for volumes, 1 for hosts and 2 for domains.
			for (JTable t : (JTable[]) get(top, "table")) {
				t.clearSelection();
			}
			return null;
		});
	}

	@Test
	public void clickedRowsGoToTheirSeriesAndMoveWithTheSelection() throws Exception {
		feed(v("vol_a", 100), v("vol_b", 200), h("h1", 50));
		edt(() -> {
			clickRow(0, "vol_b", 0);
			// vol_b's I/O counter grows by 4 × 210 = 840 over the 4 s step, giving a rate of 210.
			poll(v("vol_a", 100), v("vol_b", 210), h("h1", 50));
			assertEquals(210, latest(0), 0);
			// Ctrl on an uncharted row adds it as the next series, here series 1.
			clickRow(0, "vol_a", InputEvent.CTRL_DOWN_MASK);
			poll(v("vol_a", 110), v("vol_b", 220), h("h1", 50));
			assertEquals(Arrays.asList(220.0, 110.0), Arrays.asList(latest(0), latest(1)));
			// Ctrl on a charted row removes it; vol_a's history moves to series 0.
			clickRow(0, "vol_b", InputEvent.CTRL_DOWN_MASK);
			assertArrayEquals(new String[] {"vol_a"}, ekg.getCurrentSelectedObjects(1));
			assertEquals(110, latest(0), 0);
			assertTrue(series(1).isEmpty());
			// A row of another table replaces the chart and clears the volumes table.
			clickRow(1, "h1", 0);
			assertEquals(0, table(0).getSelectedRowCount());
			poll(v("vol_a", 110), h("h1", 60));
			assertEquals(60, latest(0), 0);
			return null;
		});
	}

	@Test
	public void atMostTwelveObjectsAndCtrlAndShiftRules() throws Exception {
		// Thirteen volumes, one more than the chart accepts: v00..v12 with rates 10..130.
		Object[][] vols = new Object[13][];
		for (int i = 0; i < 13; i++) {
			vols[i] = v(String.format("v%02d", i), (i + 1) * 10);
		}
		feed(vols);
		edt(() -> {
			clickRow(0, "v00", 0);
			for (int i = 1; i < 13; i++) {
				clickRow(0, String.format("v%02d", i), InputEvent.CTRL_DOWN_MASK);
			}
			List<String> charted = Arrays.asList(ekg.getCurrentSelectedObjects(1));
			assertEquals(12, charted.size());
			// The thirteenth Ctrl click, on v12, is refused.
			assertFalse(charted.contains("v12"));
			poll(vols);
			clickRow(0, "v05", InputEvent.CTRL_DOWN_MASK);
			// Later series move up one slot and keep their history; the last slot empties.
			assertEquals(11, ekg.getCurrentSelectedObjects(1).length);
			// After v05 leaves, slot 4 still holds v04 (50), slot 5 now holds v06 (70), and slot
			// 10 now holds v11 (120).
			assertEquals(Arrays.asList(50.0, 70.0, 120.0), Arrays.asList(latest(4), latest(5), latest(10)));
			assertTrue(series(11).isEmpty());
			// Shift charts a range from the last plain click; more than 12 rows are refused.
			clickRow(0, "v00", 0);
			// v00 to v12 is 13 rows, so the range is refused and only v00 stays.
			clickRow(0, "v12", InputEvent.SHIFT_DOWN_MASK);
			assertArrayEquals(new String[] {"v00"}, ekg.getCurrentSelectedObjects(1));
			// v00 to v03 is 4 rows, within the limit.
			clickRow(0, "v03", InputEvent.SHIFT_DOWN_MASK);
			assertEquals(new HashSet<>(Arrays.asList("v00", "v01", "v02", "v03")),
					new HashSet<>(Arrays.asList(ekg.getCurrentSelectedObjects(1))));
			return null;
		});
		// The picker checks at most 12 names too.
		// The popup is laid out once the event queue has run.
		edt(() -> clickRadio(((JRadioButton[]) get(ekg, "jRadioObject"))[0], 0));
		edt(() -> {
			ObjectDialog dialog = (ObjectDialog) ekg.getJPopupDialog().getComponent(0);
			dialog.clearSelection();
			// Takes the first JList anywhere in the dialog's tree.
			JList<?> list = find(dialog, JList.class, null);
			for (int i = 0; i < 13; i++) {
				clickCell(list, i);
			}
			assertEquals(12, dialog.getSelectedObjects().length);
			dialog.markSelectedInModel(ekg.getCurrentSelectedObjects(1));
			find(dialog, JButton.class, "cancel").doClick();
			assertFalse(ekg.getJPopupDialog().isVisible());
			return null;
		});
	}

	@Test
	public void shiftRangeStartsAtTheLastClickInItsOwnTable() throws Exception {
		feed(v("vol_a", 100), h("h1", 30), h("h2", 20), h("h3", 10), d("d1", 30), d("d2", 20), d("d3", 10));
		edt(() -> {
			clickRow(0, "vol_a", 0);
			clickRow(1, "h2", 0);
			clickRow(1, "h3", InputEvent.SHIFT_DOWN_MASK);
			// The tests use argument 1 for volumes, 2 for hosts and 12 for domains.
			assertEquals(new HashSet<>(Arrays.asList("h2", "h3")), new HashSet<>(Arrays.asList(ekg.getCurrentSelectedObjects(2))));
			clickRow(2, "d2", 0);
			clickRow(2, "d3", InputEvent.SHIFT_DOWN_MASK);
			assertEquals(new HashSet<>(Arrays.asList("d2", "d3")), new HashSet<>(Arrays.asList(ekg.getCurrentSelectedObjects(12))));
			// A last click whose object has left the table counts as none: the range starts at the first row.
			poll(d("d1", 30), d("d3", 10));
			clickRow(2, "d3", InputEvent.SHIFT_DOWN_MASK);
			assertEquals(new HashSet<>(Arrays.asList("d1", "d3")), new HashSet<>(Arrays.asList(ekg.getCurrentSelectedObjects(12))));
			return null;
		});
	}

	@Test
	public void countersSwitchTheSeriesAndAxes() throws Exception {
		feed(v("vol_a", 100));
		edt(() -> {
			ChartRenderer renderer = chart().getChartRenderer();
			XYPlot plot = chart().getChartPlot();
			clickRow(0, "vol_a", 0);
			poll(v("vol_a", 100));
			StatisticsRbs rbs = new StatisticsRbs();
			// Latency clears the IOPS line and restores the stored observations as latency.
			clickRadio(rbs.latency, 0);
			// poll adds 3000 latency per I/O, which the chart shows as 3.0.
			assertEquals(3.0, latest(0), 0);
			assertSame(ekg.getLatencyAxis(), plot.getRangeAxis(0));
			assertEquals("Latency (ms)", renderer.getAxisYTitle());
			// Ctrl adds IOPS: one object's two counters on two axes.
			clickRadio(rbs.iops, InputEvent.CTRL_DOWN_MASK);
			assertTrue(ekg.isMultiRangeView());
			assertSame(ekg.getIopsAxis(), plot.getRangeAxis(0));
			assertSame(ekg.getLatencyAxis(), plot.getRangeAxis(1));
			// One entry per axis: axis 0 shows counter 0, axis 1 shows counter 1, and -1 marks the
			// third axis as unused.
			assertArrayEquals(new int[] {0, 1, -1}, renderer.getAxisYCounter());
			assertEquals("", renderer.getAxisYTitle());
			poll(v("vol_a", 120));
			assertEquals(Arrays.asList(120.0, 3.0), Arrays.asList(latest(0), latest(1)));
			// Axis i gets i * 75% headroom over its automatic range.
			double[] auto = new double[2];
			for (int i = 0; i < 2; i++) {
				NumberAxis axis = (NumberAxis) plot.getRangeAxis(i);
				axis.setAutoRange(true);
				auto[i] = axis.getUpperBound();
			}
			assertTrue(auto[0] >= 120 && auto[1] >= 3);
			chart().updateYAxisRange(true, renderer.getAxisYCounter());
			assertEquals(auto[0], plot.getRangeAxis(0).getUpperBound(), 1e-9);
			// Axis 0 gets 0 × 75% (unchanged); axis 1 gets 1 × 75%, so its bound is auto[1] ×
			// 1.75.
			assertEquals(auto[1] * 1.75, plot.getRangeAxis(1).getUpperBound(), 1e-9);
			// Without auto range the stored bounds stay.
			plot.getRangeAxis(1).setRange(0, 1);
			chart().updateYAxisRange(false, renderer.getAxisYCounter());
			assertEquals(auto[1] * 1.75, plot.getRangeAxis(1).getUpperBound(), 1e-9);
			return null;
		});
	}

	@Test
	public void pickerOkChartsTheCheckedHosts() throws Exception {
		feed(h("h1", 10), h("h2", 20), h("h3", 30));
		// The second object radio opens the picker for hosts.
		edt(() -> clickRadio(((JRadioButton[]) get(ekg, "jRadioObject"))[1], 0));
		edt(() -> {
			assertTrue(ekg.getJPopupDialog().isVisible());
			ObjectDialog dialog = (ObjectDialog) ekg.getJPopupDialog().getComponent(0);
			JList<?> list = find(dialog, JList.class, null);
			// Cells 0 and 2 are taken to be h1 and h3, in the list's order.
			clickCell(list, 0);
			clickCell(list, 2);
			find(dialog, JButton.class, "ok").doClick();
			assertFalse(ekg.getJPopupDialog().isVisible());
			assertArrayEquals(new String[] {"h1", "h3"}, ekg.getCurrentSelectedObjects(2));
			poll(h("h1", 10), h("h2", 20), h("h3", 30));
			assertEquals(Arrays.asList(10.0, 30.0), Arrays.asList(latest(0), latest(1)));
			// As a drop of rows in table order: h1 moves to series 1, where h3 leaves, and keeps its history.
			ekg.applyObjectsToChart(2, new String[] {"h2", "h1"});
			// Series 1 now holds h1's history, whose last value was 10.
			assertEquals(10, latest(1), 0);
			return null;
		});
	}

	@Test
	public void draggedRowsAreChartedAndForeignDropsIgnored() throws Exception {
		feed(v("vol_a", 100), v("vol_b", 200), v("vol_c", 300));
		Point[] at = edt(() -> {
			assertSame(ekg.getTransferHandler(), table(0).getTransferHandler());
			assertSame(ekg.getTransferHandler(), table(1).getTransferHandler());
			clickRow(0, "vol_a", 0);
			clickRow(0, "vol_b", InputEvent.CTRL_DOWN_MASK);
			// The chart is emptied while the table selection of vol_a and vol_b stays, so only the
			// drag can chart them again.
			ekg.resetChart();
			keys(0);
			// Column 1 holds the object name, the same column row() matches on.
			Rectangle cell = table(0).getCellRect(row(0, "vol_a"), 1, true);
			Point from = new Point((int) cell.getCenterX(), (int) cell.getCenterY());
			SwingUtilities.convertPointToScreen(from, table(0));
			// The drop point is a third of the way down the panel, in screen coordinates like the
			// start point.
			Point to = new Point(ekg.getWidth() / 2, ekg.getHeight() / 3);
			SwingUtilities.convertPointToScreen(to, ekg);
			return new Point[] {from, to};
		});
		// A press alone charts vol_a; the drop charts both selected rows.
		Robot robot = new Robot();
		// Real OS input is used here. The mouse moves in 20 steps, 30 ms apart, instead of jumping
		// straight to the target.
		robot.mouseMove(at[0].x, at[0].y);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		for (int i = 1; i <= 20; i++) {
			robot.mouseMove(at[0].x + (at[1].x - at[0].x) * i / 20, at[0].y + (at[1].y - at[0].y) * i / 20);
			Thread.sleep(30);
		}
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		robot.waitForIdle();
		// Extra time for the drop to be handled after the event queue drains.
		Thread.sleep(500);
		edt(() -> {
			assertEquals(new HashSet<>(Arrays.asList("vol_a", "vol_b")),
					new HashSet<>(Arrays.asList(ekg.getCurrentSelectedObjects(1))));
			// Text not taken from a table, here "vol_c,", must be ignored, so the count stays at
			// 2.
			ekg.getTransferHandler().importData(new TransferHandler.TransferSupport(ekg, new StringSelection("vol_c,")));
			assertEquals(2, ekg.getCurrentSelectedObjects(1).length);
			return null;
		});
	}

	/** The counter radios. */
	private static class StatisticsRbs {
		final JRadioButton iops, latency;

		StatisticsRbs() throws Exception {
			// The panel's counter radios: 0 is IOPS, 1 is latency.
			JRadioButton[] rbs = (JRadioButton[]) get(ekg, "jRadioCounter");
			iops = rbs[0];
			latency = rbs[1];
		}
	}

	/** Volume, host and domain rows: {data field, name, IOPS}; each has 3 ms latency and 5 MB/s. */
	private static Object[] v(String name, int iops) {
		// The first element names the XIVTop field the row is stored in.
		return new Object[] {"currentVolumesData", name, iops};
	}

	private static Object[] h(String name, int iops) {
		return new Object[] {"currentHostsData", name, iops};
	}

	private static Object[] d(String name, int iops) {
		return new Object[] {"currentDomainsData", name, iops};
	}

	/** Two polls, so that the tables have rows. */
	private static void feed(Object[]... objects) throws Exception {
		edt(() -> {
			poll(objects);
			poll(objects);
			return null;
		});
	}

	/** One poll 4 s after the last: the counters on interface slot 0 rise to give the rates. */
	@SuppressWarnings("unchecked")
	private static void poll(Object[]... objects) throws Exception {
		for (String field : new String[] {"currentVolumesData", "currentHostsData", "currentDomainsData"}) {
			((List<HashMap<String, XIVTop.ObjectData>>) get(top, field)).get(0).clear();
		}
		for (Object[] o : objects) {
			// Counters start at zero the first time a name is seen.
			long[] c = counters.computeIfAbsent((String) o[1], n -> new long[3]);
			// Rate × 4 s; for example, 100 IOPS adds 400 I/Os.
			long ios = 4L * (Integer) o[2];
			c[0] += ios;
			c[1] += 3000 * ios;
			// 5 × 1024 × 2 × 4 = 40960 blocks per 4 s poll, which is 10240 per second.
			c[2] += 5 * 1024 * 2 * 4;
			((List<HashMap<String, XIVTop.ObjectData>>) get(top, (String) o[0])).get(0)
					.put((String) o[1], top.new ObjectData(1, (String) o[1], c[0], c[1], c[2], false));
		}
		((double[]) get(top, "currentTime"))[0] = now += 4;
		call(top, "refreshUI");
	}

	private static EkgTimeChartObject chart() throws Exception {
		return (EkgTimeChartObject) get(ekg, "chartPanel");
	}

	private static TimeSeries series(int i) throws Exception {
		return ((TimeSeries[]) get(ekg, "chartObjects"))[i];
	}

	private static double latest(int i) throws Exception {
		TimeSeries s = series(i);
		// Fails if the series is empty, so callers read only charted slots.
		return s.getValue(s.getItemCount() - 1).doubleValue();
	}

	private static JTable table(int i) throws Exception {
		return ((JTable[]) get(top, "table"))[i];
	}

	private static int row(int t, String name) throws Exception {
		for (int r = 0; r < table(t).getRowCount(); r++) {
			if (name.equals(table(t).getValueAt(r, 1))) {
				return r;
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** Ctrl and Shift as the table's key listener sees them. */
	private static void keys(int modifiers) throws Exception {
		for (int t = 0; t < 3; t++) {
			for (KeyListener l : table(t).getKeyListeners()) {
				// A synthetic KEY_RELEASED carrying the modifiers lets each table's listener
				// record whether Ctrl or Shift is held; the key itself is arbitrary.
				l.keyReleased(new KeyEvent(table(t), KeyEvent.KEY_RELEASED, 0, modifiers, KeyEvent.VK_A, 'a'));
			}
		}
	}

	private static void clickRow(int t, String name, int modifiers) throws Exception {
		keys(modifiers);
		Rectangle cell = table(t).getCellRect(row(t, name), 1, true);
		click(table(t), cell.x + 5, cell.y + 5, modifiers);
		// Clears the modifier state so it cannot leak into the next click.
		keys(0);
	}

	private static Void clickRadio(JRadioButton rb, int modifiers) {
		// The radio is given a size so that the click at (3, 3) lands inside it.
		rb.setSize(rb.getPreferredSize());
		click(rb, 3, 3, modifiers);
		return null;
	}

	private static void clickCell(JList<?> list, int i) {
		Rectangle cell = list.getCellBounds(i, i);
		click(list, cell.x + 5, cell.y + 5, 0);
	}

	private static void click(Component c, int x, int y, int modifiers) {
		for (int id : new int[] {MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED}) {
			// The button-down mask is set on the press only, as in a real click.
			int down = id == MouseEvent.MOUSE_PRESSED ? InputEvent.BUTTON1_DOWN_MASK : 0;
			c.dispatchEvent(new MouseEvent(c, id, System.currentTimeMillis(), modifiers | down, x, y, 1, false,
					MouseEvent.BUTTON1));
		}
	}

	/**
	 * Searches depth-first; a null name matches any component of the type.
	 */
	private static <T extends Component> T find(Container c, Class<T> type, String name) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child) && (name == null || name.equals(child.getName()))) {
				return type.cast(child);
			}
			if (child instanceof Container) {
				T found = find((Container) child, type, name);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static Object get(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, so fields declared in a
		// superclass are not found.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	private static Object call(Object o, String name) throws Exception {
		Method m = o.getClass().getDeclaredMethod(name);
		m.setAccessible(true);
		return m.invoke(o);
	}

	private static <T> T edt(Callable<T> task) throws Exception {
		FutureTask<T> f = new FutureTask<>(task);
		SwingUtilities.invokeAndWait(f);
		// Rethrows anything the task threw, wrapped in ExecutionException, so assertion failures
		// inside reach the test thread.
		return f.get();
	}
}
