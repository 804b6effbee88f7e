/*
 * Builds the program's main window once in a 1024x768 frame, finds its two ExpandPanel instances
 * by walking the component tree, and checks their heights after simulated presses on each title
 * strip and after frame resizes. Every read and change of the UI goes through invokeAndWait on the
 * event thread. settle sleeps and then validates, so animation and layout finish before heights
 * are read. Both tests share the frame and panels, so each leaves the tables panel expanded, and
 * the second restores the 768 height.
 */
package com.obtaren.top;

import static org.junit.Assert.*;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.MouseEvent;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Collapsing and expanding the main window's panels, in the window as the program builds it. */
public class ExpandPanelsTest {
	/** The first panel's collapsed height: its bare header and the gap after it. */
	private static final int COLLAPSED = ExpandPanel.HEADER_HEIGHT + ExpandPanel.SPACE_AFTER_EXPAND_PANEL;

	/**
	 * Shared by both tests, which is why each test undoes its collapses and resizes.
	 */
	private static JFrame frame;
	/**
	 * The first ExpandPanel met by collect's depth-first walk.
	 */
	private static ExpandPanel tables;
	private static ExpandPanel chart;

	@BeforeClass
	public static void showWindow() throws Exception {
		String home = Files.createTempDirectory("expand-panels").toString();
		// Arguments are parsed before XIVTop.getInstance builds the window, so the program's home
		// is the empty temporary directory.
		XIVTopArguments.getInstance().parseArguments(new String[] {"-h", home, "-u", "admin", "-p", "pw"});
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame();
			frame.setContentPane(XIVTop.getInstance());
			frame.setSize(1024, 768);
			frame.setVisible(true);
		});
		// Gives the first layout time to finish before the tree is walked.
		settle(500);
		List<ExpandPanel> panels = new ArrayList<>();
		SwingUtilities.invokeAndWait(() -> collect(frame.getContentPane(), panels));
		// Exactly two panels are expected; their order follows collect, parent before children.
		assertEquals(2, panels.size());
		tables = panels.get(0);
		chart = panels.get(1);
	}

	@Test
	public void clickOnTablesStripCollapsesAndExpandsIt() throws Exception {
		int[] before = heights();
		// Over 100 pixels shows the panel starts expanded.
		assertTrue(before[0] > 100);

		click(tables);
		int[] collapsed = heights();
		assertEquals(COLLAPSED, collapsed[0]);
		// The chart gains exactly what the tables panel lost, so the total stays the same: from
		// {300, 400}, with a collapsed height of 40, the chart would reach 660.
		assertEquals("the chart takes the room", before[0] + before[1] - COLLAPSED, collapsed[1]);

		click(tables);
		int[] expanded = heights();
		// Expanding restores the exact former heights, not a recomputed split.
		assertEquals("former height", before[0], expanded[0]);
		assertEquals(before[1], expanded[1]);
	}

	@Test
	public void chartDoesNotCollapseAndCollapsedTablesSurviveResize() throws Exception {
		int[] before = heights();
		click(chart);
		assertArrayEquals("the chart's strip does nothing", before, heights());

		click(tables);
		// 900 is 132 pixels more than 768, and all of the extra height goes to the chart while the
		// tables panel stays collapsed.
		resize(900);
		int[] taller = heights();
		assertEquals(COLLAPSED, taller[0]);
		assertEquals(before[0] + before[1] - COLLAPSED + 132, taller[1]);
		resize(700);
		assertEquals(COLLAPSED, heights()[0]);

		click(tables);
		assertTrue("expanded again", heights()[0] > 100);
		// Puts the shared frame back to its starting height.
		resize(768);
	}

	/** Presses the mouse on the panel's title strip and waits out the animation. */
	private static void click(ExpandPanel panel) throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			// The title strip is the component in the panel's BorderLayout NORTH slot.
			JComponent strip = (JComponent) ((BorderLayout) panel.getLayout()).getLayoutComponent(BorderLayout.NORTH);
			// Only MOUSE_PRESSED is sent, with button 1, 40 pixels in and 5 above the strip's
			// bottom edge; dispatchEvent delivers it to the strip's listeners at once.
			strip.dispatchEvent(new MouseEvent(strip, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
					40, strip.getHeight() - 5, 1, false, MouseEvent.BUTTON1));
		});
		// Waits for the whole animation plus 500 ms before any height is read.
		settle((int) ExpandPanel.ANIMATION_NORMAL_DURATION + 500);
	}

	private static void resize(int height) throws Exception {
		SwingUtilities.invokeAndWait(() -> frame.setSize(1024, height));
		settle(500);
	}

	/**
	 * Index 0 holds the tables panel's height, and index 1 the chart's.
	 */
	private static int[] heights() throws Exception {
		int[] h = new int[2];
		SwingUtilities.invokeAndWait(() -> {
			h[0] = tables.getHeight();
			h[1] = chart.getHeight();
		});
		return h;
	}

	private static void settle(int millis) throws Exception {
		// Sleeps off the event thread, then validates on it, so pending layout is done before any
		// reads.
		Thread.sleep(millis);
		SwingUtilities.invokeAndWait(() -> frame.validate());
	}

	/**
	 * Pre-order and recursive; an ExpandPanel is a Container, so its children are searched too.
	 */
	private static void collect(Component c, List<ExpandPanel> panels) {
		if (c instanceof ExpandPanel) {
			panels.add((ExpandPanel) c);
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				collect(child, panels);
			}
		}
	}
}
