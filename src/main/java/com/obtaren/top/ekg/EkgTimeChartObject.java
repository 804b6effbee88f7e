/*
 * Builds a transparent JFreeChart time-series chart for the EKG view and hosts it inside this
 * panel through a ChartRenderer, which handles repainting, zoom, the time-axis title and the
 * auto-refresh countdown. The constructor runs createChart, which fills the three dataset slots,
 * styles the plot and stores the plot and item renderer in fields, before the ChartRenderer is
 * built around the finished chart. Loaded StatisticsObjects are kept in an array that callers
 * replace and scan for entries carrying several object names. Y-axis ranges are kept per counter
 * index in yAxisRangeMax, and the first update for each index always auto-scales.
 */
package com.obtaren.top.ekg;

import com.obtaren.XIVImages;
import com.obtaren.manager.ObjectsHelper;
import com.obtaren.state.XIVState;
import com.obtaren.statistics.ChartFilter;
import com.obtaren.statistics.ChartRenderer;
import com.obtaren.statistics.charts.TimeChartObject;
import com.obtaren.statistics.objects.StatisticsObject;

import java.awt.BorderLayout;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;

import org.apache.log4j.Logger;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.ui.RectangleInsets;

public class EkgTimeChartObject extends TimeChartObject {
	
	private static final long serialVersionUID = 12L;
	
	/** log4j Logger */
    private static final Logger	log = Logger.getLogger(EkgTimeChartObject.class);
    
    private JFreeChart					chart;
    private XYPlot						plot;
    private XYItemRenderer				renderer;
    
    private ChartFilter					chartFilter;
    private ChartRenderer				chartRenderer;
    /**
     * Three collections are created in createChart, but only slot 0 is passed to the chart there.
     */
    private TimeSeriesCollection[]		dataSet = new TimeSeriesCollection[3];
    private StatisticsObject[] 			statisticsObjects = new StatisticsObject[13];
    //when adding/removing files group/object, modify the above line!
    private double[]                    yAxisRangeMax = new double[]{100,4000,300};
    /**
     * Cleared per index after its first update, so each counter is auto-scaled once even when the
     * caller asks for a fixed range.
     */
    private boolean[]					firstTimeAutoScale = new boolean[]{true,true,true};

    public EkgTimeChartObject() {
		super(0);
        initialize();
	}

	protected boolean isGui() {
		return false; 		//since there's ChartRenderer to repaint this chart, so it mustn't repaint itself
						   //otherwise the chart image will be not transparent
	}
	
	private void initialize() {
        chartFilter = new ChartFilter();
        // Must run before the ChartRenderer is built, because it needs the chart; it also sets the
        // plot and renderer fields.
        chart = createChart();
        
        log.debug("Is border visible?" + chart.isBorderVisible());
        
        chartRenderer = new ChartRenderer(chart, this, true);
        
        // this panel is just a visual space for the Charts
        setOpaque(false);
        final BorderLayout bl = new BorderLayout();
        bl.setVgap(0);
        setLayout(bl);
        add(chartRenderer, BorderLayout.CENTER);
    }
	
	//inner class
	private class DBTooltipGenerator extends StandardXYToolTipGenerator {
		
		private static final long	serialVersionUID	= 12L;
		private int DBIndex = 0;
		
		public DBTooltipGenerator() {
			this(0); //EKG - use only DB1
		}
		
		public DBTooltipGenerator(int DBIndex) {
			// In StandardXYToolTipGenerator {2} is the y value and {1} the x value, so tooltips
			// read as the whole-number value, then the date.
			this("{2} , {1}", new SimpleDateFormat("dd MMM yyyy HH:mm:ss"), new DecimalFormat("0"), DBIndex);
		}
		
		public DBTooltipGenerator(String formatString, DateFormat dFormat, NumberFormat nFormat, int DBIndex) {
			super(formatString, dFormat, nFormat);
			this.DBIndex = DBIndex;
			// If the system time zone cannot be resolved, the warning is logged and the date
			// format keeps its default zone.
			try {
		        this.getXDateFormat().setTimeZone(
		        		ObjectsHelper.getJavaTimeZone(XIVState.getCurrentSystem())
		        );
	        }
	        catch (Exception e) {
	        	log.warn("Couldn't set Chart Tooltip TimeZone to System Time Zone: " + e.getMessage());
	        }
		}
    }
	
	/** Create empty chart */
	private JFreeChart createChart() {
		log.debug("Creating empty chart");
		
		for (int i = 0; i < 3; i++) {
			dataSet[i] = new TimeSeriesCollection();
		}
        
        // Only dataSet[0] is attached here; tooltips are on, legend and URLs off.
        final JFreeChart timeChart = ChartFactory.createTimeSeriesChart( 
                null,					// chart title
                null,                  	// time axis label
                null,        			// value axis label
                dataSet[0],                // data
                false,                    // include legend
                true,                     // tooltips
                false                     // urls
                );
                
        fixChartRendererForZeroPointers(timeChart);

        plot = timeChart.getXYPlot();
        plot.setOrientation(PlotOrientation.VERTICAL);                      
        plot.setBackgroundPaint(XIVImages.transparentBG);
        plot.setDomainGridlinePaint(XIVImages.chartGrid);
        plot.setRangeGridlinePaint(XIVImages.chartGrid);
        plot.setAxisOffset(new RectangleInsets(5.0, 5.0, 5.0, 5.0));
        final NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
        rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        rangeAxis.setTickLabelFont(XIVImages.chartXfont);
        // Auto range is off from the start; the range is set later by updateYAxisRange.
        rangeAxis.setAutoRange(false);
               
        renderer = plot.getRenderer();
        // Series 0 to 2 get the three line colours from XIVImages.chartLine by index.
        for (int i = 0; i < 3; i++) {
        	renderer.setSeriesPaint(i, XIVImages.chartLine[i]);
		}
        renderer.setBaseToolTipGenerator(new DBTooltipGenerator());

        return timeChart;
    }
	
	public XYPlot getChartPlot(){
    	return chart.getXYPlot();
    }
    
    public ChartFilter getChartFilter(){
		return chartFilter;
	}
	
	public void setChartObjects(StatisticsObject[] statisticsObjects){
    	// Stores the caller's array itself, so later changes to it show up here.
    	this.statisticsObjects = statisticsObjects;
    }
    
	/** objects currently loaded, 1 object per DataBase index */
    public StatisticsObject[] getStatisticsObjects(){
    	return statisticsObjects;
    }
	
    
	/** 
     * Returns the index of the StatisticsObject which command includes more than one objectsNames 
     * @return -1 if all loaded objects have a command with only one objectsNames.
     */
    private int getMultipleObjectIndex() {
    	
    	// Returns the first matching index in array order; each entry must be non-null to be
    	// checked.
    	for (int i = 0; i < statisticsObjects.length; i++) {
    		
    		if (statisticsObjects[i].getObjectsNames().length > 1)
    			return i;
		}
    	
    	return -1;
    }
    
	/**
	 * Checks all loaded statisticsObjects to see if any of them has more than
	 * one Object name.
	 * 
	 * @return is at least one loaded statisticsObject has more than one object
	 *         names?
	 */
	public boolean runMultipleObjectsCommand() {
		return getMultipleObjectIndex() >= 0;
	}

    public void updateTimeAxis() {
   		chartRenderer.setAxisTimeTitle(chartFilter.getTimeTitle());
    }
    
    /** override method from TimeChartObject; does nothing for EKG */
    public void timeRangeChanged(long newStartMS, long newEndMS){
    }
    
    public void setAutoRefreshTimeLeft(int timeLeft){
		chartRenderer.setTimeLeft(timeLeft);
	}
    
    /** For EKG - restores the chart zoom through the ChartRenderer */
	public void restoreZoom() {
		chartRenderer.restoreZoom();
	}

	public ChartRenderer getChartRenderer(){
    	return chartRenderer;
    }
    
    public XYItemRenderer getItemRenderer() {
    	return renderer;
    }
    
    public void refreshBG() {
	    chartRenderer.updateBackgroundColor();
    }
    
    /**
     * selectedCounters[1] decides the mode: when it is negative only selectedCounters[0] is used
     * on the main axis, otherwise each non-negative entry among the first three is applied to
     * range axis i. Each value used must be 0 to 2, since it indexes the per-counter arrays.
     */
    public void updateYAxisRange(boolean autoRange, int [] selectedCounters){
    	
    	if (selectedCounters[1] >= 0) {
			for (int i = 0; i < 3; i++) {
				if (selectedCounters[i] >= 0) {
					NumberAxis yAxis = (NumberAxis) plot.getRangeAxis(i);
					// Headroom grows with the axis position: factor 0 for axis 0, 0.75 for axis 1,
					// 1.5 for axis 2.
					update1YAxisRange(autoRange, yAxis, selectedCounters[i], i * 0.75);
				}
			}
		} else {
			NumberAxis yAxis = (NumberAxis) plot.getRangeAxis();
			update1YAxisRange(autoRange, yAxis, selectedCounters[0], 0);
		}
    }
    
    private void update1YAxisRange(boolean autoRange, NumberAxis yAxis, int i, double separateOnYAxisFactor) {
    	
    	log.debug("Y Axis: autoRange? " + autoRange + ", rangeMax[" + i + "] = " + yAxisRangeMax[i]);
    	
    	if (firstTimeAutoScale[i]) {
    		log.debug("firstTimeAutoScale[" + i + "] so use autoRange");
    		autoRange = true;
    		firstTimeAutoScale[i] = false;
    	}
    	
    	// Turning auto range on lets the axis recompute its bound from the data; the following
    	// setRange turns auto range off again, which fixes that bound.
    	if (autoRange){
            yAxis.setAutoRange(autoRange);
            yAxis.setAutoRangeIncludesZero(autoRange);
            
            yAxisRangeMax[i] = yAxis.getUpperBound();
            // Example: an auto bound of 200 with factor 0.75 gives 200 × 1.75 = 350, stored and
            // reused while autoRange is false.
            yAxisRangeMax[i] *= (1 + separateOnYAxisFactor);
            
            yAxis.setRange(0, yAxisRangeMax[i]);
            
            log.debug("rangeTop[" + i + "] = " + yAxisRangeMax[i]);
            
        }
        else{        	
            // Reuses the last stored maximum, so the axis keeps its previous scale until an
            // auto-scale update runs.
            yAxis.setRange(0, yAxisRangeMax[i]);
        }
    }
    
}
