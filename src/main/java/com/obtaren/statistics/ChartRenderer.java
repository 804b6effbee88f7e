package com.obtaren.statistics;

import com.obtaren.XIVImages;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.statistics.charts.TimeChartObject;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.geom.Rectangle2D;
import java.util.Objects;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;

/**
 * Draws a time chart: a JFreeChart ChartPanel (drawing, tooltips and mouse zoom) under a title
 * and a legend of the series names in their colours. It keeps the Y axis title, the counter
 * shown on each Y axis, and the chart's numbered actions, offered in the chart's popup menu:
 * 4 zoom in, 5 zoom out and 6 restore zoom.
 */
public class ChartRenderer extends JPanel {

	private static final long serialVersionUID = 12L;
	private static final Logger log = Logger.getLogger(ChartRenderer.class);

	public static final int ACTION_ZOOM_IN = 4;
	public static final int ACTION_ZOOM_OUT = 5;
	public static final int ACTION_RESTORE_ZOOM = 6;

	/** Y axis titles by counter: IOPS, latency, bandwidth. */
	private static final String[] COUNTER_TITLES = {
		BundleManager.getInstance().getMessage(Resource.titles, "IOPS"),
		BundleManager.getInstance().getMessage(Resource.titles, "STATISTICS_LATENCY"),
		BundleManager.getInstance().getMessage(Resource.titles, "STATISTICS_BANDWIDTH"),
	};
	private static final String NO_OBJECT_HINT = "Click rows of the tables, or drag them here, to chart them";

	private final JFreeChart chart;
	private final TimeChartObject chartObject;
	private final boolean transparent;
	private final ZoomChartPanel chartPanel;
	private final JLabel titleLabel = new JLabel("", SwingConstants.CENTER);
	private final JPanel legendPanel = new JPanel(new FlowLayout(FlowLayout.CENTER, 12, 0));
	private final JLabel timeLeftLabel = new JLabel("");
	/** The numbered actions; numbers below 4 are not used by this renderer. */
	private final Action[] actions = new Action[ACTION_RESTORE_ZOOM + 1];
	/**
	 * Axis 0 starts on counter 0 (IOPS); axes 1 and 2 stay unused until set.
	 */
	private final int[] axisYCounter = { 0, -1, -1 };
	private String axisYTitle = "";
	private boolean wasObjectSelected = true;
	private boolean zoomed = false;

	/**
	 * @param chart the chart to draw
	 * @param chartObject the panel holding the chart, told of zoom changes and asked to rescale
	 * @param transparent whether the chart is drawn without a background of its own
	 */
	public ChartRenderer(JFreeChart chart, TimeChartObject chartObject, boolean transparent) {
		super(new BorderLayout());
		this.chart = chart;
		this.chartObject = chartObject;
		this.transparent = transparent;

		// The actions read chartPanel, which is assigned below; they only run after the
		// constructor has set it.
		actions[ACTION_ZOOM_IN] = new AbstractAction("Zoom in") {
			private static final long serialVersionUID = 12L;

			public void actionPerformed(ActionEvent e) {
				Rectangle2D area = chartPanel.getScreenDataArea();
				// Zooms both axes about the centre of the plot area, then reports the new time
				// range.
				chartPanel.zoomInBoth(area.getCenterX(), area.getCenterY());
				zoomChanged();
			}
		};
		actions[ACTION_ZOOM_OUT] = new AbstractAction("Zoom out") {
			private static final long serialVersionUID = 12L;

			public void actionPerformed(ActionEvent e) {
				Rectangle2D area = chartPanel.getScreenDataArea();
				chartPanel.zoomOutBoth(area.getCenterX(), area.getCenterY());
				zoomChanged();
			}
		};
		actions[ACTION_RESTORE_ZOOM] = new AbstractAction("Restore zoom") {
			private static final long serialVersionUID = 12L;

			public void actionPerformed(ActionEvent e) {
				restoreZoom();
			}
		};

		// An off-screen buffer is used only when the chart is opaque.
		chartPanel = new ZoomChartPanel(chart, !transparent);
		// Between these bounds the chart is laid out at the panel's size. Outside them JFreeChart
		// draws at the bound and scales the result.
		chartPanel.setMinimumDrawWidth(10);
		chartPanel.setMinimumDrawHeight(10);
		chartPanel.setMaximumDrawWidth(4000);
		chartPanel.setMaximumDrawHeight(3000);
		JPopupMenu menu = new JPopupMenu();
		// The popup lists actions 4 to 6 in number order.
		for (int i = ACTION_ZOOM_IN; i <= ACTION_RESTORE_ZOOM; i++)
			menu.add(actions[i]);
		chartPanel.setPopupMenu(menu);

		titleLabel.setFont(XIVImages.chartXfont.deriveFont(Font.BOLD, 12f));
		timeLeftLabel.setFont(XIVImages.chartXfont);
		timeLeftLabel.setForeground(XIVImages.chartSubTitle);
		JPanel header = new JPanel(new BorderLayout());
		header.add(titleLabel, BorderLayout.NORTH);
		header.add(legendPanel, BorderLayout.CENTER);
		header.add(timeLeftLabel, BorderLayout.EAST);
		// All four panels follow transparent, so a transparent chart shows whatever lies behind
		// the renderer.
		for (JPanel panel : new JPanel[] { this, chartPanel, header, legendPanel })
			panel.setOpaque(!transparent);
		add(header, BorderLayout.NORTH);
		add(chartPanel, BorderLayout.CENTER);
		// Needs the chart field set; it gives the chart its first background.
		updateBackgroundColor();
	}

	public void setChartTitle(String title) {
		titleLabel.setText(title == null ? "" : title);
	}

	/** Shows the names, each in the colour of its series; null entries leave their slot out. */
	public void setChartLegend(String[] names) {
		legendPanel.removeAll();
		for (int i = 0; i < names.length; i++) {
			if (names[i] == null)
				continue;
			JLabel label = new JLabel(names[i]);
			label.setFont(XIVImages.chartXfont.deriveFont(Font.BOLD));
			// The colour follows the slot i, not the count of names shown, so a null slot keeps
			// the later names' colours. Colours wrap around chartLine.
			label.setForeground(XIVImages.chartLine[i % XIVImages.chartLine.length]);
			legendPanel.add(label);
		}
		legendPanel.revalidate();
		legendPanel.repaint();
	}

	/** The Y axis title, drawn on the first Y axis; "" draws none. */
	public void setAxisYTitle(String title) {
		axisYTitle = title == null ? "" : title;
		chartPanel.repaint();
	}

	/** Titles the Y axis after a counter (0 IOPS, 1 latency, 2 bandwidth); -1 gives no title. */
	public void setAxisYTitle(int counter) {
		// A counter above 2 is past COUNTER_TITLES and throws.
		setAxisYTitle(counter < 0 ? "" : COUNTER_TITLES[counter]);
	}

	public String getAxisYTitle() {
		return axisYTitle;
	}

	/** Maps a Y axis (0 to 2) to the counter it shows, -1 for an unused axis. */
	public void setAxisYCounter(int axis, int counter) {
		// axis must be 0 to 2, or this throws.
		axisYCounter[axis] = counter;
	}

	public int[] getAxisYCounter() {
		return axisYCounter.clone();
	}

	public void setAxisTimeTitle(String title) {
		ValueAxis axis = chart.getXYPlot().getDomainAxis();
		// Only a changed label is set, since setting one makes JFreeChart redraw the chart.
		if (axis != null && !Objects.equals(axis.getLabel(), title))
			axis.setLabel(title);
	}

	/** Enables or disables a numbered action; disabling zoom in also stops zooming by mouse. */
	public void setActionEnabled(int action, boolean enabled) {
		// Numbers outside 4 to 6 are logged and ignored.
		if (action < ACTION_ZOOM_IN || action >= actions.length) {
			log.warn("No chart action " + action);
			return;
		}
		actions[action].setEnabled(enabled);
		if (action == ACTION_ZOOM_IN)
			chartPanel.setMouseZoomable(enabled);
	}

	/** Without a selected object the chart shows how to choose one. */
	public void setWasObjectSelected(boolean wasObjectSelected) {
		this.wasObjectSelected = wasObjectSelected;
		chartPanel.repaint();
	}

	public boolean isZoomed() {
		return zoomed;
	}

	/** Fits the Y axes to the data shown. */
	public void rescaleYAxisForTimeChart() {
		chartObject.updateYAxisRange(true, getAxisYCounter());
	}

	/** Returns to the automatic time range and fits the Y axes to the data. */
	public void restoreZoom() {
		// Cleared first, so later rescaleGraph calls fit the Y axes again.
		zoomed = false;
		ValueAxis axis = chart.getXYPlot().getDomainAxis();
		// Auto range recomputes the time bounds from the data; they are read just below.
		axis.setAutoRange(true);
		rescaleYAxisForTimeChart();
		// The bounds are doubles in milliseconds; the cast drops any fraction.
		chartObject.timeRangeChanged((long) axis.getLowerBound(), (long) axis.getUpperBound());
	}

	/** Shows the seconds left to the next automatic refresh; a negative value hides them. */
	public void setTimeLeft(int seconds) {
		timeLeftLabel.setText(seconds < 0 ? "" : "Next refresh in " + seconds + " s");
	}

	/** Draws the chart on the background behind it, or on this panel's own colour. */
	public void updateBackgroundColor() {
		chart.setBackgroundPaint(transparent ? XIVImages.transparentBG : getBackground());
		repaint();
	}

	private void zoomChanged() {
		zoomed = true;
		ValueAxis axis = chart.getXYPlot().getDomainAxis();
		chartObject.timeRangeChanged((long) axis.getLowerBound(), (long) axis.getUpperBound());
	}

	/** ChartPanel that reports zooms, restores through restoreZoom and draws the titles. */
	private class ZoomChartPanel extends ChartPanel {

		private static final long serialVersionUID = 12L;

		ZoomChartPanel(JFreeChart chart, boolean useBuffer) {
			super(chart, useBuffer);
		}

		@Override
		public void zoom(Rectangle2D selection) {
			super.zoom(selection);
			// Runs after super.zoom, so the time axis already holds the range chosen by the mouse.
			zoomChanged();
		}

		@Override
		public void restoreAutoBounds() {
			// With restore zoom disabled, this does nothing, not even JFreeChart's own reset.
			if (actions[ACTION_RESTORE_ZOOM].isEnabled())
				restoreZoom();
		}

		@Override
		public void paintComponent(Graphics g) {
			// The Y title goes on whichever axis is first now; the others have none.
			XYPlot plot = chart.getXYPlot();
			for (int i = 0; i < plot.getRangeAxisCount(); i++) {
				ValueAxis axis = plot.getRangeAxis(i);
				// A null label removes the title from every axis but the first.
				String label = i == 0 && !axisYTitle.isEmpty() ? axisYTitle : null;
				// Setting a label redraws the chart. Setting only a changed label keeps this paint
				// from starting another paint each time.
				if (axis != null && !Objects.equals(axis.getLabel(), label))
					axis.setLabel(label);
			}
			super.paintComponent(g);
			if (!wasObjectSelected) {
				g.setFont(XIVImages.chartXfont.deriveFont(12f));
				g.setColor(XIVImages.chartSubTitle);
				FontMetrics metrics = g.getFontMetrics();
				// Centred horizontally; the text's baseline sits at half the height.
				g.drawString(NO_OBJECT_HINT, (getWidth() - metrics.stringWidth(NO_OBJECT_HINT)) / 2, getHeight() / 2);
			}
		}
	}
}
