package com.obtaren.statistics.charts;

import com.obtaren.statistics.ChartFilter;
import com.obtaren.statistics.ChartRenderer;

import java.awt.geom.Ellipse2D;

import javax.swing.JPanel;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYDataset;

/**
 * Base of the panels that hold a time chart drawn by a ChartRenderer.
 */
public abstract class TimeChartObject extends JPanel {

	private static final long serialVersionUID = 12L;

	/**
	 * @param chartIndex the position of this chart among the charts of its view, used in its name
	 */
	public TimeChartObject(int chartIndex) {
		// For example, chart index 0 gives the name "timeChart0".
		setName("timeChart" + chartIndex);
	}

	/**
	 * Gives the plot a line renderer that also draws a series of a single point, which has no
	 * line to show. The old renderer's tooltips are kept.
	 */
	protected void fixChartRendererForZeroPointers(JFreeChart chart) {
		XYPlot plot = chart.getXYPlot();
		XYItemRenderer old = plot.getRenderer();
		XYItemRenderer renderer = new SinglePointRenderer();
		// Without an old renderer, the new one has no tooltips.
		if (old != null)
			renderer.setBaseToolTipGenerator(old.getBaseToolTipGenerator());
		plot.setRenderer(renderer);
	}

	/**
	 * Called when the user zooms the time axis to start..end, in milliseconds; shows the days it
	 * spans as the time axis title.
	 */
	public void timeRangeChanged(long newStartMS, long newEndMS) {
		// Zooming within one day titles the axis with that day alone.
		getChartRenderer().setAxisTimeTitle(ChartFilter.getTimeTitleDay(newStartMS, newEndMS));
	}

	/**
	 * Fits the Y axes to the data after new values arrived. A chart the user zoomed keeps its
	 * zoom until it is restored.
	 */
	public void rescaleGraph() {
		ChartRenderer chartRenderer = getChartRenderer();
		// A zoomed chart is neither rescaled nor repainted here.
		if (chartRenderer.isZoomed())
			return;
		updateYAxisRange(true, chartRenderer.getAxisYCounter());
		// The default is true; a subclass returns false when its ChartRenderer paints.
		if (isGui())
			repaint();
		else
			chartRenderer.repaint();
	}

	/**
	 * Sets the range of each Y axis.
	 * 
	 * @param autoRange fit the axes to the data, or keep the last fitted ranges
	 * @param selectedCounters the counter shown on each axis, -1 for an unused axis
	 */
	public abstract void updateYAxisRange(boolean autoRange, int[] selectedCounters);

	public abstract ChartRenderer getChartRenderer();

	/** True when this panel paints its chart itself, false when its ChartRenderer does. */
	protected boolean isGui() {
		return true;
	}

	/** Line renderer that also marks each point of a series that holds only one. */
	private static class SinglePointRenderer extends XYLineAndShapeRenderer {

		private static final long serialVersionUID = 12L;

		SinglePointRenderer() {
			// Lines are drawn and shapes are off. A shape shows only where getItemShapeVisible
			// returns true.
			super(true, false);
			// Strokes and shapes come from the base settings, not from the drawing supplier.
			setAutoPopulateSeriesStroke(false);
			setAutoPopulateSeriesShape(false);
			// A 5-pixel circle centred on the point.
			setBaseShape(new Ellipse2D.Double(-2.5, -2.5, 5, 5));
			// Axis bounds come from all series: bounds of visible series only look series up by
			// key, and the series of a chart may share one.
			setDataBoundsIncludesVisibleSeriesOnly(false);
		}

		@Override
		public boolean getItemShapeVisible(int series, int item) {
			if (super.getItemShapeVisible(series, item))
				return true;
			XYPlot plot = getPlot();
			// The plot may hold several datasets; the series index counts within the dataset this
			// renderer draws.
			int index = plot == null ? -1 : plot.getIndexOf(this);
			XYDataset dataset = index < 0 ? null : plot.getDataset(index);
			// A series of one item has no line segment, so its point is drawn as the circle.
			return dataset != null && dataset.getItemCount(series) == 1;
		}
	}
}
