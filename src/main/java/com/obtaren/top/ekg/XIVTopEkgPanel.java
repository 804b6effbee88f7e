/*
 * Shows a live one-minute time chart of storage statistics for the selected volumes, hosts or
 * domains, with two rows of radio buttons below it: one picks the object type, the other picks the
 * counters (IOPS, latency, bandwidth). Samples arrive through addObjectObservation or
 * addObjectFullObservations and go into a fixed array of TimeSeries slots. Each slot holds one
 * selected object or, in multi-range view, one counter of a single object. Clicking an object
 * radio opens a TopObjectDialog popup, and its result comes back through applyObjectsToChart. That
 * method records the current and previous selection for each object type, so that
 * repositionTimeSeries can move existing samples to their new slots. The counter radios switch the
 * plot between one dataset on one range axis and one dataset per counter with its own axis;
 * selecting several objects forces a single counter, and selecting several counters keeps only one
 * object.
 */
package com.obtaren.top.ekg;

import com.jgoodies.looks.Options;
import com.obtaren.XIVImages;
import com.obtaren.XIVLayout;
import com.obtaren.common.Constants;
import com.obtaren.common.FeatureSupport;
import com.obtaren.common.util.StorageUtil;
import com.obtaren.common.util.ViewUtils;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.manager.ObjectsHelper;
import com.obtaren.state.SystemState;
import com.obtaren.state.XIVState;
import com.obtaren.statistics.ChartFilter;
import com.obtaren.statistics.ChartRenderer;
import com.obtaren.statistics.StatisticsFilterGroup;
import com.obtaren.statistics.StatisticsFrame;
import com.obtaren.statistics.objects.StatisticsDomain;
import com.obtaren.statistics.objects.StatisticsHost;
import com.obtaren.statistics.objects.StatisticsObject;
import com.obtaren.statistics.objects.StatisticsVolume;
import com.obtaren.top.XIVTop;

import java.awt.BasicStroke;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import org.apache.log4j.Logger;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.DateAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.labels.StandardXYToolTipGenerator;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.StandardXYItemRenderer;
import org.jfree.chart.renderer.xy.XYItemRenderer;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;
import org.jfree.data.xy.XYDataset;
import org.jfree.ui.RectangleInsets;

public class XIVTopEkgPanel extends JPanel{
	
	private static final long serialVersionUID = 12L;

	private final static Logger log = Logger.getLogger(XIVTopEkgPanel.class); 
	
	/**
	 * Used with a width of 1 in the constructor, so only the height is enforced.
	 */
	private final static int MIN_PANEL_HEIGHT = 290; 
	/**
	 * Counter indices: they index rangeAxisTitles, rangeAxisMaximums and jRadioCounter, and are
	 * the counter values passed to setAxisYCounter.
	 */
	private final static int IOPS_INDEX = 0;
	private final static int LATENCY_INDEX = 1;
	private final static int BANDWIDTH_INDEX = 2;
	/**
	 * Width in pixels of each spacer label placed between radio buttons.
	 */
	private final static int RADIO_BUTTONS_SPACE = 25;
	/**
	 * Spacer that goes before the domains radio; getJFilterEkgObject creates it but leaves it out
	 * of the panel, and only updateDomainsRadio inserts it.
	 */
	JLabel lblSpc3 ;
	/**
	 * Y-axis titles indexed by counter index; they also serve as multi-range legend entries and as
	 * tooltip prefixes.
	 */
	private final static String[] rangeAxisTitles = new String[]{
		BundleManager.getInstance().getMessage(Resource.titles, "IOPS"),
		BundleManager.getInstance().getMessage(Resource.titles, "STATISTICS_LATENCY"),
		BundleManager.getInstance().getMessage(Resource.titles, "STATISTICS_BANDWIDTH"),
	};
	/**
	 * Initial upper bound of each counter's axis, indexed by counter index; switchToMultiRangeView
	 * restores these, while updateValuesRange overrides them.
	 */
	private final static double[] rangeAxisMaximums = new double[]{
			100,
			4000,
			300
	};
	/**
	 * One axis object per counter, reused by both the single-range and multi-range layouts, so
	 * range changes made through the getters carry over between views.
	 */
	private NumberAxis iopsAxis;
	private NumberAxis latencyAxis;
	private NumberAxis bwAxis;
	
	
	/**
	 * Slot i holds either the i-th selected object's samples or, in multi-range view, the i-th
	 * shown counter; initialize gives slot i the paint chartLine[i].
	 */
	private TimeSeries [] chartObjects = new TimeSeries[XIVTop.MAX_OBJECTS_IN_CHART];
	
	private JPanel jFilterEkgObject;
	/**
	 * Set by cleanChart; testAndSetIsChartEmpty reports it once and then clears it.
	 */
	boolean isChartEmpty = true;
	/**
	 * Passed to setMaximumItemAge, so it counts periods of the series, which are seconds here;
	 * older items are dropped as new ones are added.
	 */
	private int maxItemAge;
	
	/**
	 * True while the object popup is open; the object filter panel draws a triangle under the
	 * opened radio while this is set.
	 */
	private boolean objectOpened = false;

	private EkgTimeChartObject chartPanel;
	private XYItemRenderer renderer0;
	
	//Filter for Counter
	private StatisticsFilterGroup jFilterCounter = null;
	//Radio Buttons by Counter
	private StatisticsFrame.StatisticsRB[] jRadioCounter = new StatisticsFrame.StatisticsRB[3];
	//radio Buttons by the type of Object to set selection
	private JRadioButton[] jRadioObject = new JRadioButton[3];
	/**
	 * Object type (1, 2 or 12) of the last clicked object radio, or -1 before any click; it
	 * positions both the popup and the triangle.
	 */
	private int openedObjectIndex = -1;

	private JPopupMenu objectPopupDialog = null;
	private TopObjectDialog objectDialogContent = null;
	//keeps the objects that I need to show the ekg for
	private StatisticsObject[] statisticsObjects = new StatisticsObject[13];
	/**
	 * Per object type, the name shown in each chart slot: the row is the type (1 volumes, 2 hosts,
	 * 12 domains) and the column is the slot. Rows start as MAX_OBJECTS_IN_CHART nulls, and
	 * applyObjectsToChart replaces them with the arrays it receives.
	 */
	private String[][] currentSelectedObjects = new String[13][XIVTop.MAX_OBJECTS_IN_CHART];
	/**
	 * The selection before the last change, per type; repositionTimeSeries maps its slots onto the
	 * new selection.
	 */
	private String[][] previousSelectedObjects = new String[13][XIVTop.MAX_OBJECTS_IN_CHART];
	//hosts, volumes and domains are refilled each time new data is received
	private Set<String> hosts = new HashSet<String>();
	private Set<String> vols = new HashSet<String>();
	private Set<String> domains = new HashSet<String>();
	
	//volumes are selected by default
	private int currentObjectIndex = 1;
	/**
	 * Stays -1 until the first applyObjectsToChart; used to detect a change of object type.
	 */
	private int previousObjectIndex = -1;
	
	// we are showing iops by default. 
	public boolean showIOPS = true;
	public boolean showLatency = false;
	public boolean showBW = false;
	
	/**
	 * maxAge limits how long each series keeps samples; it is stored before initialize, because
	 * initialize reads maxItemAge.
	 */
	public XIVTopEkgPanel(int maxAge) {
		super(new BorderLayout());
		setMinimumSize(new Dimension(1, MIN_PANEL_HEIGHT));

		this.maxItemAge = maxAge; 
		initialize();
	}
	
	/**
	 * The build order matters for later steps. The series and axes exist before the plot uses
	 * them. The counter radios exist before loadFilters may call resetFilterCounter. The
	 * statistics objects 1, 2 and 12 are filled in before loadFilters writes names into them.
	 */
	private void initialize() {
		setOpaque(false);

		// Every slot starts in dataset 0, which is the single-range layout that
		// restoreSingleDataSet rebuilds later.
		TimeSeriesCollection dataset = new TimeSeriesCollection();
		for (int i = 0; i < chartObjects.length; i++) {
			chartObjects[i] = new TimeSeries("", Second.class);
			chartObjects[i].setMaximumItemAge(maxItemAge);
			dataset.addSeries(chartObjects[i]);
		}
		
		//prepare chart data axises
		iopsAxis = new NumberAxis();
		iopsAxis.setLabelFont(XIVImages.chartXfont);
		iopsAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		iopsAxis.setAutoRange(false);
		// Fixed range of 0 to 100 plus margins, kept until updateValuesRange or a rescale changes
		// it.
		iopsAxis.setRangeWithMargins(0, rangeAxisMaximums[IOPS_INDEX]);
		iopsAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		iopsAxis.setTickLabelFont(XIVImages.chartXfont);
		
		latencyAxis = new NumberAxis();
		latencyAxis.setLabelFont(XIVImages.chartXfont);
		latencyAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		latencyAxis.setAutoRange(false);
		latencyAxis.setRangeWithMargins(0, rangeAxisMaximums[LATENCY_INDEX]);
		latencyAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		latencyAxis.setTickLabelFont(XIVImages.chartXfont);
		
		bwAxis = new NumberAxis();
		bwAxis.setLabelFont(XIVImages.chartXfont);
		bwAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		bwAxis.setAutoRange(false);
		bwAxis.setRangeWithMargins(0, rangeAxisMaximums[BANDWIDTH_INDEX]);
		bwAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		bwAxis.setTickLabelFont(XIVImages.chartXfont);
		
		DateAxis domainAxis = new DateAxis("");
		// Sliding window of 60,000 ms, one minute, with no lower or upper margin.
		domainAxis.setFixedAutoRange(60 * 1000.0);
		domainAxis.setStandardTickUnits(DateAxis.createStandardDateTickUnits());
		domainAxis.setLowerMargin(0);
		domainAxis.setUpperMargin(0);
		// Time labels stay hidden until there is a selection; updateTimeRange shows them.
		domainAxis.setTickLabelsVisible(false);
		domainAxis.setLabelPaint(XIVImages.chartSubTitle);
		domainAxis.setTickLabelFont(XIVImages.chartXfont);
		
		chartPanel = new EkgTimeChartObject();

		add(chartPanel, BorderLayout.CENTER);
		
		// change the renderer for each data item
		renderer0 = chartPanel.getItemRenderer();
		renderer0.setBaseStroke(new BasicStroke(1.2f, BasicStroke.CAP_BUTT,
				BasicStroke.JOIN_BEVEL));
		for (int i = 0; i < chartObjects.length; i++)
			renderer0.setSeriesPaint(i, XIVImages.chartLine[i]);
		
		// Tooltip generator bound to dataset index 0, which it uses to look up the counter when no
		// y title is set.
		renderer0.setBaseToolTipGenerator(new DBTooltipGenerator());
		
		XYPlot plot = chartPanel.getChartPlot();
		plot.setDataset(0, dataset);
		plot.setOrientation(PlotOrientation.VERTICAL);
		plot.setDomainGridlinePaint(XIVImages.chartGrid);
		plot.setRangeGridlinePaint(XIVImages.chartGrid);
		plot.setAxisOffset(new RectangleInsets(5, 5, 5, 5));
		plot.setDomainAxis(domainAxis);
		plot.setRangeAxis(iopsAxis);
		chartPanel.getChartRenderer().setAxisYTitle(rangeAxisTitles[IOPS_INDEX]);

		// The zoom actions stay disabled until an object is selected; updateTimeRange toggles
		// them.
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_IN, false);
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_OUT, false);
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_RESTORE_ZOOM, false);
		
		chartPanel.getChartRenderer().setWasObjectSelected(false);
		
		JPanel filtersPanel = new JPanel(new BorderLayout());
		filtersPanel.setOpaque(false);
		// The object radios sit at the left and the counter radios fill the rest of the bottom
		// row.
		filtersPanel.add(getJFilterEkgObject(), BorderLayout.WEST);
		filtersPanel.add(getJFilterCounter(), BorderLayout.CENTER);
		
		add(filtersPanel, BorderLayout.SOUTH);
		
		// Creates both the popup and objectDialogContent here; applyObjectsToChart(int),
		// resetChart and the select methods use objectDialogContent without checking it for null.
		getJPopupDialog();
		
		// Only indices 1, 2 and 12 get objects; the other entries of the 13-slot array stay null,
		// and resetOtherObjects skips them.
		statisticsObjects[1] = new StatisticsVolume();
		statisticsObjects[2] = new StatisticsHost();
		statisticsObjects[12] = new StatisticsDomain();
		
		loadFilters();
	}
	
	/*
	 * Insert the current index
	 */
	private void setObjectIndex(int objectIndex) { 
		this.currentObjectIndex = objectIndex;
	}
	public int getCurrentObjectIndex() {
		return this.currentObjectIndex; 
	}
	public int getPreviousObjectIndex(){
		return this.previousObjectIndex; 
	}
	/*
	 * showing all objects means not selected 
	 */	
	public void clearSelection(int objectIndex){
		// Replaces the row with MAX_OBJECTS_IN_CHART nulls, which isEmptySelection treats as no
		// selection; the chart series are not touched.
		currentSelectedObjects[objectIndex] = new String[XIVTop.MAX_OBJECTS_IN_CHART];
	}
	
	/**
	 * Rebuilds the set from the first MAX_INODES maps of the vector, so the vector must hold at
	 * least that many non-null maps. Names come from the ObjectData values, not from the map keys.
	 * The loopback host name is left out, and a name that appears in several maps is kept once.
	 */
	private void updateObjects(Vector<HashMap<String, XIVTop.ObjectData>> objects, Set<String> setToUpdate) {
		setToUpdate.clear();
		for (int i = 0; i < XIVTop.MAX_INODES; i++){
			HashMap<String, XIVTop.ObjectData> ifcData = objects.get(i);
			for (String objectID : ifcData.keySet()) {
				String name = ifcData.get(objectID).name;
				if (!XIVTop.LOOPBACK_HOST_NAME.equals(name) && !setToUpdate.contains(name))
					setToUpdate.add(name);
			}
		}
	}

	public void updateHosts(Vector<HashMap<String, XIVTop.ObjectData>> hosts) {
		updateObjects(hosts, this.hosts);
	}
	
	public void updateVolumes(Vector<HashMap<String, XIVTop.ObjectData>> volumes) {
		updateObjects(volumes, this.vols);
	}

	public void updateDomains(Vector<HashMap<String, XIVTop.ObjectData>> domains) {
		updateObjects(domains, this.domains);
	}
	
	/**
	 * With no selection it returns true and leaves the flag alone. With a selection it returns the
	 * flag and clears it, so after a cleanChart that set it, the first call returns true and later
	 * calls return false until the next clean.
	 */
	public boolean testAndSetIsChartEmpty(){
		if (isEmptySelection(currentSelectedObjects[currentObjectIndex]))
			return true;
		boolean empty = isChartEmpty;
		this.isChartEmpty = false;
		return empty; 
	}
	
	/**
	 * now is used only to build the time title; with no selection, the time labels are hidden, the
	 * title is blanked and the zoom actions are disabled.
	 */
	public void updateTimeRange(long now) {
		if (isEmptySelection(currentSelectedObjects[currentObjectIndex])){
			chartPanel.getChartPlot().getDomainAxis().setTickLabelsVisible(false);
			chartPanel.getChartRenderer().setAxisTimeTitle(""); 
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_IN, false);
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_OUT, false);
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_RESTORE_ZOOM, false);
		} else {
			chartPanel.getChartRenderer().setAxisTimeTitle(ChartFilter.getTimeTitleDay(now, now));
			chartPanel.getChartPlot().getDomainAxis().setTickLabelsVisible(true);
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_IN, true);
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_OUT, true);
			chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_RESTORE_ZOOM, true);
		}
	}
	
	/**
	 * Null, an empty array and an array holding only nulls all count as empty.
	 */
	private boolean isEmptySelection(String [] selection){
		if (selection == null)
			return true; 
		for (String string : selection) {
			if (string != null)
				return false; 
		}
		return true; 
	}
	/**
	 * Takes the selection from the popup dialog's current state.
	 */
	public void applyObjectsToChart(int objectIndex) {
		String[] selectedObjects = objectDialogContent.getSelectedObjects();
		applyObjectsToChart(objectIndex, selectedObjects);
	}
	
	/**
	 * Makes objectIndex the current type and applies the new names. An empty array means all
	 * objects of that type and resets the chart. Otherwise the names go to the statistics object,
	 * the other types are reset, and comparing the old and new selection decides whether the chart
	 * is cleared or its slots are moved.
	 */
	public void applyObjectsToChart(int objectIndex, String[] selectedObjects) {
		setObjectIndex(objectIndex);
		
		// check if we have selected show all objects of this type mg/ hg
		if (selectedObjects.length == 0) {
			clearSelectedObjects(objectIndex);
			resetChart();
		} else {
			statisticsObjects[objectIndex].setSelectedObjects(selectedObjects);

			// change subtitle
			if (selectedObjects.length > 1 || countFilterCheckedRadioButtons(jRadioCounter) == 1) {
				chartPanel.getChartRenderer().setChartLegend(selectedObjects);
			} else {
				chartPanel.getChartRenderer().setChartTitle(selectedObjects[0]);
			}

			resetOtherObjects(objectIndex);

			// Several objects cannot be shown together with several counters, so the counters
			// collapse to IOPS alone, unless exactly one counter is already checked.
			if (selectedObjects.length > 1) {
				resetFilterCounter(-1, false);
			}
		}
		// The table index passed is the old object type minus one; for example, moving away from
		// hosts (2) clears table 1.
		if (previousObjectIndex != -1 && (previousObjectIndex != objectIndex)){
			//where not in the same element type (for example we move from host selection to volume selection)
			XIVTop.getInstance().clearTableSelection(previousObjectIndex - 1);
		}
		// The old selection must be saved before the new one replaces it, because
		// repositionTimeSeries reads it inside cleanChart.
		previousSelectedObjects[objectIndex] = currentSelectedObjects[objectIndex];
		currentSelectedObjects[objectIndex] = selectedObjects;
		// Every slot is cleared when the type changed, or when one object replaces one object.
		// Otherwise the slots are remapped; for example, volumes [A, B] followed by [B] moves B's
		// samples from slot 1 to slot 0.
		cleanChart((objectIndex != previousObjectIndex) || (selectedObjects.length == 1 && previousSelectedObjects[objectIndex].length == 1), true);
		previousObjectIndex = objectIndex;
		
		
		updateSelectedObjectRadio();
		chartPanel.getChartRenderer().setWasObjectSelected(selectedObjects.length > 0);
	}
	
	/**
	 * Keeps the current selection as the previous one, then takes the dialog's selection.
	 */
	private void updateCurrentSelectedObject(int objectIndex){
		previousSelectedObjects[objectIndex] = currentSelectedObjects[objectIndex];
		currentSelectedObjects[objectIndex] = objectDialogContent.getSelectedObjects();
	}
	
	/** Clears all selected objects
	 */
	private void clearSelectedObjects(int objectIndex) {
		// Puts the type's ST_ALL placeholder in as its only selected object and empties the
		// legend; currentSelectedObjects is not changed here.
		String[] selectedObjects = new String[] { Constants.ST_ALL[objectIndex] };
		statisticsObjects[objectIndex].setSelectedObjects(selectedObjects);
		chartPanel.getChartRenderer().setChartLegend(new String[0]);
	}
	
	/**
	 * Clears the values on the graph, or repositions them according to the
	 * current selection
	 * @param cleanAll
	 * @param rescaleFirstSample
	 */
	private void cleanChart(boolean cleanAll, boolean rescaleFirstSample) {
		if (cleanAll) {
			for (int i = 0; i < chartObjects.length; i++) {
				this.chartObjects[i].clear();
			}
			// rescaleFirstSample becomes the isChartEmpty flag, so a true value makes the next
			// testAndSetIsChartEmpty with a selection return true.
			isChartEmpty = rescaleFirstSample;
		} else {
			repositionTimeSeries();
		}
		chartPanel.repaint();
	}
	
	/**
	 * Moves each previously selected object's samples to the slot it holds in the new selection,
	 * and clears the slots of objects no longer selected. Copying everything into temp first makes
	 * swaps work. For previous [A, B] and new [B, A]: A's data goes to slot 1 and slot 0 is
	 * cleared; then B's copy from temp[1] fills slot 0, while slot 1, already marked, is kept.
	 */
	private void repositionTimeSeries(){
		TimeSeries[] temp = new TimeSeries[XIVTop.MAX_OBJECTS_IN_CHART];
		for (int i = 0; i < XIVTop.MAX_OBJECTS_IN_CHART; i++) {
			temp[i] = new TimeSeries("", Second.class);
			for (int j = 0; j < chartObjects[i].getItemCount(); j++)
				temp[i].add(chartObjects[i].getDataItem(j));
		}
		// Marks slots that have received moved data, so that later iterations do not clear them.
		boolean[] chartWasUpdated = new boolean[XIVTop.MAX_OBJECTS_IN_CHART];
		for (int i = 0; i < previousSelectedObjects[currentObjectIndex ].length; i++) {
			// The new slot comes from statisticsObjects, which applyObjectsToChart updates before
			// it calls cleanChart.
			int newIndex = getSelectedObjectIndex(previousSelectedObjects[currentObjectIndex ][i]);
			if (newIndex == -1){
				//object was removed, unless its slot already holds moved data
				if (!chartWasUpdated[i])
					chartObjects[i].clear();
			} else if (newIndex != i){
				chartObjects[newIndex].clear();
				for (int j = 0; j < temp[i].getItemCount(); j++) 
					chartObjects[newIndex].add(temp[i].getDataItem(j));
				chartWasUpdated[newIndex] = true; 
				if (!chartWasUpdated[i])
					chartObjects[i].clear();
			}
		}
	}
	
	/**
	 * The position of name in the current type's selected names is its chart slot; a null name or
	 * a name that is not found gives -1.
	 */
	private int getSelectedObjectIndex(String name){
		if (name == null)
			return -1; 
		String[] selectedObjects = statisticsObjects[currentObjectIndex].getObjectsNames();
		for (int i = 0; i < selectedObjects.length; i++) {
			if (name.equals(selectedObjects[i]))
				return i;  
		}
		return -1; 
	}
	
	public boolean isObjectSelected(String name){
		return (getSelectedObjectIndex(name) != -1);
	}
	/**
	 * Resets objects that were not selected 
	 * This is called only when the selection was changed.
	 * @param selectedObject
	 */
	private void resetOtherObjects(int selectedObject) {
		// Resets the statistics object of every other non-null type and records its current
		// selection as the previous one. An argument of -1 matches no type, so
		// filterCounterChanged uses -1 to reset every type.
		if (selectedObject == 0 && statisticsObjects[selectedObject].getObjectsNames().length == 1)
			return ; 
		for (int i = 0; i < statisticsObjects.length; i++) {
			if (i != selectedObject && statisticsObjects[i] != null) {
				statisticsObjects[i].resetObject();
				previousSelectedObjects[i] = currentSelectedObjects[i];
			}
		}
		updateSelectedObjectRadio();
	}

	private void updateSelectedObjectRadio() {
		for (int i = 0; i < jRadioObject.length; i++) {
			// radio position -> object index (volumes, hosts, domains)
			int objectIndex = i == 0 ? 1
					: i == 1 ? 2 : 12;

			// A radio is checked only when its type has a concrete object name, neither null nor
			// the ST_ALL placeholder, so the radios reflect the stored selections rather than the
			// last click.
			String objectName = statisticsObjects[objectIndex].getObjectName();
			
			jRadioObject[i].setSelected(objectName != null && !Constants.ST_ALL[objectIndex].equals(objectName));
		}
	}

	public void addObjectObservation(String name, double y, RegularTimePeriod second) {
		// addOrUpdate replaces any value already stored for the same second; names that are not
		// selected are only logged.
		int selectedObjectIndex = getSelectedObjectIndex(name);
		if (selectedObjectIndex != -1)
			chartObjects[selectedObjectIndex].addOrUpdate(second, y);
		else
			log.warn("The object " + name + "is not selected");
	}

	/**
	 * Feed for the multi-range view of one object. The shown counters fill consecutive slots in
	 * the order IOPS, latency, bandwidth, which is the same order switchToMultiRangeView gives the
	 * datasets. For example, with latency and bandwidth shown, latency goes to slot 0 and
	 * bandwidth to slot 1.
	 */
	public void addObjectFullObservations(double iops, double latency,
			double bw, RegularTimePeriod second) {
		int i = 0;

		if (showIOPS)
			chartObjects[i++].addOrUpdate(second, iops);

		if (showLatency)
			chartObjects[i++].addOrUpdate(second, latency);

		if (showBW)
			chartObjects[i].addOrUpdate(second, bw);
	}
	
	/**
	 * 
	 * This is the panel from which the user selects 
	 * the required type of objects (volumes / hosts / domains)
	 */
	private JPanel getJFilterEkgObject() {
		if (jFilterEkgObject == null) {
			// When a popup is open, this group paints the triangle image under the opened radio, 3
			// pixels left of the radio's x, the same offset the popup uses.
			jFilterEkgObject = new StatisticsFilterGroup(1, 3, true,true,false,true) {
				private static final long serialVersionUID = 12L;

				@Override
				public void paintComponent(Graphics g) {
					super.paintComponent(g);
					if (objectOpened) {
						// TODO: refactor this
						g.drawImage(
								XIVImages.statisticsDialogTriangle,
								jRadioObject[getSelectedIndexForRadio(openedObjectIndex)].getX() - 3,
								0, this);
					}
				}
			};
			jFilterEkgObject.setOpaque(false);
			jFilterEkgObject.setLayout(new BoxLayout(jFilterEkgObject, BoxLayout.X_AXIS));
			// Initial row: spacer, volumes, spacer, hosts, spacer; lblSpc3 is created here but
			// added only by updateDomainsRadio.
			JLabel lblSpc1 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterEkgObject.add(lblSpc1, null);
			jFilterEkgObject.add(getJRadioVolumes(), null);
			JLabel lblSpc2 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterEkgObject.add(lblSpc2, null);
			jFilterEkgObject.add(getJRadioHosts(), null);
			lblSpc3 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			JLabel lblSpc4 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterEkgObject.add(lblSpc4, null);
		}
		return jFilterEkgObject;
	}
	
	/**
	 * When the version supports multi-tenancy, adds the spacer and the domains radio right after
	 * the hosts radio; otherwise removes both. For example, with hosts at position 3, the spacer
	 * goes to 4 and domains to 5, pushing the last spacer to 6. The first add uses the field
	 * directly, so getJFilterEkgObject must already have run, which initialize ensures.
	 */
	public void updateDomainsRadio(SystemState.Version systemVersion) {
		if (FeatureSupport.Feature.MultiTenancy.isSupported(systemVersion)) {
			int locationToAddDomains = getLocationToAddDomainButton();
			jFilterEkgObject.add(lblSpc3, locationToAddDomains);
			getJFilterEkgObject().add(getJRadioDomains(), locationToAddDomains + 1);
		} else {
			getJFilterEkgObject().remove(getJRadioDomains());
			getJFilterEkgObject().remove(lblSpc3);
		}
	}

	/**
	 * Returns the position just after the hosts radio, or -1 when hosts is not in the panel.
	 */
	private int getLocationToAddDomainButton() {
		for (int i =0;i < getJFilterEkgObject().getComponentCount();i++) {
			if (getJFilterEkgObject().getComponent(i).equals(getJRadioHosts())) {
				return i + 1;
			}
		}
		return -1;
	}
	
	private JRadioButton getJRadioVolumes() {
		if (jRadioObject[0] == null) {
			jRadioObject[0] = new JRadioButton();
			jRadioObject[0].setOpaque(false);
			jRadioObject[0].setFont(XIVImages.statisticsRadioFont);
			jRadioObject[0].setText(Constants.ST_TITLE[1]);
			jRadioObject[0].setSelected(false);
			// The volume popup opens on mouse release, not on a selection event; afterwards every
			// object radio is reset from the stored selections.
			jRadioObject[0].addMouseListener(
					new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							objectClicked(1);
							updateSelectedObjectRadio();
						}
					});
			jRadioObject[0].setFocusable(false);
		}
		return jRadioObject[0];
	}

	private JRadioButton getJRadioHosts() {
		if (jRadioObject[1] == null) {
			jRadioObject[1] = new JRadioButton();
			jRadioObject[1].setOpaque(false);
			jRadioObject[1].setFont(XIVImages.statisticsRadioFont);
			jRadioObject[1].setText(Constants.ST_TITLE[2]);
			jRadioObject[1].setSelected(false);
			// Same as the volumes radio, but opens the host popup (type 2).
			jRadioObject[1].addMouseListener(
					new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							objectClicked(2);
							updateSelectedObjectRadio();
						}
					});
			jRadioObject[1].setFocusable(false);
		}
		return jRadioObject[1];
	}

	private JRadioButton getJRadioDomains() {
		if (jRadioObject[2] == null) {
			jRadioObject[2] = new JRadioButton();
			jRadioObject[2].setOpaque(false);
			jRadioObject[2].setFont(XIVImages.statisticsRadioFont);
			jRadioObject[2].setText(Constants.ST_TITLE[12]);
			jRadioObject[2].setSelected(false);
			// Same as the volumes radio, but opens the domain popup (type 12).
			jRadioObject[2].addMouseListener(
					new MouseAdapter() {
						public void mouseReleased(MouseEvent e) {
							objectClicked(12);
							updateSelectedObjectRadio();
						}
					});
			jRadioObject[2].setFocusable(false);
		}
		return jRadioObject[2];
	}
	
	/**
	 * This is the panel from which the user selects the required Counter to be display on the chart
	 */
	private JPanel getJFilterCounter() {
		if (jFilterCounter == null) {
			jFilterCounter = new StatisticsFilterGroup(1, 3,true,false,true,true);
			jFilterCounter.setOpaque(false);
			jFilterCounter.setLayout(new BoxLayout(jFilterCounter, BoxLayout.X_AXIS));
			JLabel lblSpc1 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterCounter.add(lblSpc1, null);
			jFilterCounter.add(getJRadioIOps(), null);
			JLabel lblSpc2 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterCounter.add(lblSpc2, null);
			jFilterCounter.add(getJRadioLatency(), null);
			// This local spacer is separate from the lblSpc3 field.
			JLabel lblSpc3 = StorageUtil.getLabel("", new Dimension(RADIO_BUTTONS_SPACE, 20) );
			jFilterCounter.add(lblSpc3, null);
			jFilterCounter.add(getJRadioBW(), null);
		} 
		return jFilterCounter;
	}
	
	/**
	 * Sets the - what to show with which axis
	 */
	private void refreshRadiosState(int clickedIndex, boolean isCtrlDown) {
		// Without Ctrl or Meta, the clicked counter becomes the only one shown; with it, the flags
		// copy the radios' checked states, so more than one can be true.
		if (!isCtrlDown) {
			switch (clickedIndex) {
			case IOPS_INDEX:
				showIOPS = true;
				showLatency = false;
				showBW = false;
				break;
			case LATENCY_INDEX:
				showIOPS = false;
				showLatency = true;
				showBW = false;
				break;
			case BANDWIDTH_INDEX:
				showIOPS = false;
				showLatency = false;
				showBW = true;
				break;
			default:
				break;
			}
		} else {
			showIOPS = jRadioCounter[IOPS_INDEX].isSelected();
			showLatency = jRadioCounter[LATENCY_INDEX].isSelected();
			showBW = jRadioCounter[BANDWIDTH_INDEX].isSelected();
		}
	}
	
	/**
	 * Clears every slot and puts them all back into one dataset at index 0, undoing the
	 * one-dataset-per-counter split; the setSingle*Axis methods remove datasets 1 and 2.
	 */
	private void restoreSingleDataSet() {
		TimeSeriesCollection dataset = new TimeSeriesCollection();

		for (int i = 0; i < chartObjects.length; i++) {
			chartObjects[i].clear();
			dataset.addSeries(chartObjects[i]);
		}

		XYPlot plot = chartPanel.getChartPlot();
		plot.setDataset(0, dataset);
	}
	
	private JRadioButton getJRadioIOps() {
		if (jRadioCounter[0] == null) {
			jRadioCounter[0] = new StatisticsFrame.StatisticsRB();
			jRadioCounter[0].setOpaque(false);
			jRadioCounter[0].setFont(XIVImages.statisticsRadioFont);
			jRadioCounter[0].setText(Constants.IOPS);
			jRadioCounter[0].setSelected(true);
			jRadioCounter[0].addMouseListenerInOrder(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Whether IOPS alone was shown before this click decides three things: the
					// early return, whether the chart is cleared, and whether the y axis is
					// rescaled.
					boolean iopsAlreadyShown = (showIOPS && !showLatency && !showBW);
					refreshRadiosState(IOPS_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					// if it was single range view it should stay single range
					if (iopsAlreadyShown && (showIOPS && !showLatency && !showBW)) {
						//on single point Ctrl should not have any effect
						jRadioCounter[IOPS_INDEX].setSelected(true);
						// The argument is false here, so stored samples are re-added without a
						// rescale.
						restoreStoredDataToChart(!iopsAlreadyShown);
						return;
					}
					
					// Applies the counter change to the plot layout, which may switch into or out
					// of multi-range view.
					filterCounterChanged(IOPS_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					updateSelectedObjectRadio();

					if (showIOPS && !showLatency && !showBW) {
						// Coming to IOPS alone from another view, the slots still hold another
						// counter's data, so they are cleared before the stored IOPS data is
						// restored.
						setSingleIopsAxis();
						
						if (!iopsAlreadyShown) {
							cleanChart(true, false);
						}
					}
					restoreStoredDataToChart(!iopsAlreadyShown);
				}
			});
			jRadioCounter[0].setFocusable(false);
		}
		return jRadioCounter[IOPS_INDEX];
	}

	/**
	 * Single-range layout: the IOPS axis at position 0, datasets and axes 1 and 2 removed, and the
	 * renderer told that slot 0 shows IOPS and no other slot is used. The legend lists the
	 * selected names, or is empty when the first name is null or the ST_ALL placeholder.
	 */
	private void setSingleIopsAxis() {
		iopsAxis.setAutoRange(false);
		iopsAxis.setAutoRangeIncludesZero(true); 
		iopsAxis.setTickLabelFont(XIVImages.chartXfont);
		iopsAxis.setLabelPaint(Color.black);
		iopsAxis.setTickLabelPaint(Color.black);

		chartPanel.getChartPlot().setRangeAxis(0, iopsAxis);
		chartPanel.getChartPlot().setDataset(1, null);
		chartPanel.getChartPlot().setRangeAxis(1, null);
		chartPanel.getChartPlot().setDataset(2, null);
		chartPanel.getChartPlot().setRangeAxis(2, null);

		chartPanel.getChartRenderer().setAxisYCounter(IOPS_INDEX, IOPS_INDEX);
		chartPanel.getChartRenderer().setAxisYCounter(LATENCY_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYCounter(BANDWIDTH_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYTitle(rangeAxisTitles[IOPS_INDEX]);
		
		String[] selectedObjects = statisticsObjects[currentObjectIndex].getObjectsNames();
		chartPanel.getChartRenderer().setChartLegend(
				(selectedObjects != null && selectedObjects[0] != null && !selectedObjects[0]
						.equals(Constants.ST_ALL[currentObjectIndex])) ? selectedObjects : new String[0]);
	}
	
	private JRadioButton getJRadioLatency() {
		if (jRadioCounter[LATENCY_INDEX] == null) {
			jRadioCounter[LATENCY_INDEX] = new StatisticsFrame.StatisticsRB();
			jRadioCounter[LATENCY_INDEX].setOpaque(false);
			jRadioCounter[LATENCY_INDEX].setFont(XIVImages.statisticsRadioFont);
			jRadioCounter[LATENCY_INDEX].setText(BundleManager.getInstance().getMessage(
					Resource.buttons, "STATISTICS_LATENCY"));
			jRadioCounter[LATENCY_INDEX].addMouseListenerInOrder(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Same flow as the IOPS radio, keyed on latency being the only counter shown.
					boolean latencyAlreadyShown = (showLatency && !showIOPS && !showBW);
					refreshRadiosState(LATENCY_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					if (latencyAlreadyShown && (showLatency && !showIOPS && !showBW)){
						//on single point Ctrl should not have any effect
						jRadioCounter[LATENCY_INDEX].setSelected(true);
						restoreStoredDataToChart(!latencyAlreadyShown);
						return; 
					}
					filterCounterChanged(LATENCY_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					updateSelectedObjectRadio();

					if (showLatency && !showIOPS && !showBW) {
						setSingleLatencyAxis();
						
						if (!latencyAlreadyShown) {
							cleanChart(true, false);
						}
					}
					
					restoreStoredDataToChart(!latencyAlreadyShown);
				}
			});
			jRadioCounter[LATENCY_INDEX].setFocusable(false);
		}
		return jRadioCounter[LATENCY_INDEX];
	}
	
	private void setSingleLatencyAxis() {
		latencyAxis.setAutoRange(false);
		latencyAxis.setAutoRangeIncludesZero(true); 
		latencyAxis.setTickLabelFont(XIVImages.chartXfont);
		latencyAxis.setLabelPaint(Color.black);
		latencyAxis.setTickLabelPaint(Color.black);

		chartPanel.getChartPlot().setRangeAxis(0, latencyAxis);
		chartPanel.getChartPlot().setDataset(1, null);
		chartPanel.getChartPlot().setRangeAxis(1, null);
		chartPanel.getChartPlot().setDataset(2, null);
		chartPanel.getChartPlot().setRangeAxis(2, null);

		// The first argument is the axis slot; since IOPS_INDEX is 0, this maps slot 0 to latency.
		chartPanel.getChartRenderer().setAxisYCounter(IOPS_INDEX, LATENCY_INDEX); // latency
		chartPanel.getChartRenderer().setAxisYCounter(LATENCY_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYCounter(BANDWIDTH_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYTitle(rangeAxisTitles[LATENCY_INDEX]);
		
		String[] selectedObjects = statisticsObjects[currentObjectIndex].getObjectsNames();
		chartPanel.getChartRenderer().setChartLegend(
				(selectedObjects != null && selectedObjects[0] != null && !selectedObjects[0]
						.equals(Constants.ST_ALL[currentObjectIndex])) ? selectedObjects : new String[0]);
	}
	
	private JRadioButton getJRadioBW() {
		if (jRadioCounter[BANDWIDTH_INDEX] == null) {
			jRadioCounter[BANDWIDTH_INDEX] = new StatisticsFrame.StatisticsRB();
			jRadioCounter[BANDWIDTH_INDEX].setOpaque(false);
			jRadioCounter[BANDWIDTH_INDEX].setFont(XIVImages.statisticsRadioFont);
			jRadioCounter[BANDWIDTH_INDEX].setText(BundleManager.getInstance().getMessage(
					Resource.buttons, "STATISTICS_BW"));
			jRadioCounter[BANDWIDTH_INDEX].addMouseListenerInOrder(new MouseAdapter() {
				public void mouseReleased(MouseEvent e) {
					// Same flow as the IOPS radio, keyed on bandwidth being the only counter
					// shown.
					boolean bwAlreadyShown = (showBW && !showIOPS && !showLatency);
					refreshRadiosState(BANDWIDTH_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					if (bwAlreadyShown && (showBW && !showLatency && !showIOPS)) {
						//on single point Ctrl should not have any effect
						jRadioCounter[BANDWIDTH_INDEX].setSelected(true);
						restoreStoredDataToChart(!bwAlreadyShown);
						return; 
					}
					filterCounterChanged(BANDWIDTH_INDEX, ViewUtils.isCtrlOrMetaDown(e));
					updateSelectedObjectRadio();

					if (showBW && !showIOPS && !showLatency) {
						setSingleBwAxis();
						
						if (!bwAlreadyShown) {
							cleanChart(true, false);
						}
					}
					
					restoreStoredDataToChart(!bwAlreadyShown);
				}
			});
			jRadioCounter[BANDWIDTH_INDEX].setFocusable(false);
		}
		return jRadioCounter[BANDWIDTH_INDEX];
	}
	
	private void setSingleBwAxis() {
		bwAxis.setAutoRange(false);
		bwAxis.setAutoRangeIncludesZero(true); 
		bwAxis.setTickLabelFont(XIVImages.chartXfont);
		bwAxis.setLabelPaint(Color.black);
		bwAxis.setTickLabelPaint(Color.black);

		chartPanel.getChartPlot().setRangeAxis(0, bwAxis);
		chartPanel.getChartPlot().setDataset(1, null);
		chartPanel.getChartPlot().setRangeAxis(1, null);
		chartPanel.getChartPlot().setDataset(2, null);
		chartPanel.getChartPlot().setRangeAxis(2, null);

		// The first argument is the axis slot; since IOPS_INDEX is 0, this maps slot 0 to
		// bandwidth.
		chartPanel.getChartRenderer().setAxisYCounter(IOPS_INDEX, BANDWIDTH_INDEX); // bandwidth
		chartPanel.getChartRenderer().setAxisYCounter(LATENCY_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYCounter(BANDWIDTH_INDEX, -1);
		chartPanel.getChartRenderer().setAxisYTitle(rangeAxisTitles[BANDWIDTH_INDEX]);
		
		String[] selectedObjects = statisticsObjects[currentObjectIndex].getObjectsNames();
		chartPanel.getChartRenderer().setChartLegend(
				(selectedObjects != null && selectedObjects[0] != null && !selectedObjects[0]
						.equals(Constants.ST_ALL[currentObjectIndex])) ? selectedObjects : new String[0]);
	}

	/*
	 * when clicking on one radio, we must remove the selection of others.
	 */
	private void filterCounterChanged(int clickedIndex, boolean isCtrlDown) {
		// Counts the checked counter radios before the flags are refreshed.
		int howManySelected = countFilterCheckedRadioButtons(jRadioCounter);
		refreshRadiosState(clickedIndex, isCtrlDown);
		
		// Several counters chosen with Ctrl: every object type is reset, all slots are cleared,
		// and the plot is split into one dataset per counter.
		if (howManySelected > 1 && isCtrlDown) {
			//in case showing all objects type
			resetOtherObjects(-1);
			cleanChart(true, false);
			
			switchToMultiRangeView();
		} else if (!isCtrlDown || howManySelected == 0) {
			resetFilterCounter(clickedIndex, true);
		}
		
		if (isCtrlDown) {
			if (howManySelected > 1) {
				// Empties the unused slots from howManySelected up to 2; for example, two counters
				// leave slot 2 with no renderer, dataset or axis.
				for (int j = howManySelected; j < 3; j++) {
					chartPanel.getChartPlot().setRenderer(j, null);
					chartPanel.getChartPlot().setDataset(j, null);
					chartPanel.getChartPlot().setRangeAxis(j, null);
					chartPanel.getChartRenderer().setAxisYCounter(j, -1);
				}
			} else if (howManySelected == 1) {
				chartPanel.getChartRenderer().setChartTitle("");
				restoreSingleDataSet();

				if (showIOPS) {
					setSingleIopsAxis();
				} else if (showLatency) {
					setSingleLatencyAxis();
				} else {
					setSingleBwAxis();
				}
				restoreStoredDataToChart(false);
			}
		}
	}

	/*
	 * we will only select 1 counter if we have 1 object selected
	 */
	private void resetFilterCounter(int clickedIndex, boolean resetAnyway) {
		// when current selection is only 1 object.
		if (resetAnyway || countFilterCheckedRadioButtons(jRadioCounter) != 1) {
			for (int i = 0; i < jRadioCounter.length; i++) {
				jRadioCounter[i].setSelected(false);
			}
			if (clickedIndex < 0) {
				// default is IOPS
				clickedIndex = IOPS_INDEX;
			}
			jRadioCounter[clickedIndex].setSelected(true);

			filterCounterChanged(clickedIndex, true);
		}
	}
	
	/**
	 * Every entry must be non-null; returns how many are checked.
	 */
	private int countFilterCheckedRadioButtons(JRadioButton[] filterCheckBoxes) {
		int howManySelected = 0;
		for (int i = 0; i < filterCheckBoxes.length; i++) {
			if (filterCheckBoxes[i].isSelected()) {
				howManySelected++;
			}
		}
		return howManySelected;
	}
	
	private void resetOpenObject(){
		resetOpenObject(-1);
	}
	
	private void resetOpenObject(int ignoreIndex) {
		// objectOpened follows whether a non-negative index was given; the repaint then draws or
		// erases the triangle.
		objectOpened = ignoreIndex >= 0;
		jFilterEkgObject.repaint();
	}
	
	/**
	 * An unknown type only logs a warning, but openedObjectIndex and objectOpened are still set.
	 */
	public void objectClicked(int openObject) {
		// mark it so we add a triangle under the object radio button at paint
		openedObjectIndex = openObject;
		resetOpenObject(openObject);
		// open a dialog
		switch (openObject) {
		case 1:
			selectVolumes();
			break;
		case 2:
			selectHosts();
			break;
		case 12:
			selectDomains();
			break;
		default:
			log.warn("Unknown object type clicked in statistics " + openObject);
			break;
		}
	}
	
	/**
	 * Fills the dialog with the volume names from vols, which updateVolumes refills, sorted
	 * case-insensitively. It then marks the names already chosen and shows the popup.
	 */
	public void selectVolumes() {
		String[] volsArr = vols.toArray(new String[0]);
		Arrays.sort(volsArr, ViewUtils.comparatorIgnoreCase);
		DefaultListModel listModel = new DefaultListModel();
		
		for (String vol : volsArr){
			listModel.addElement(vol);
		}
		objectDialogContent.setListModel(listModel);
		objectDialogContent.markSelectedInModel(statisticsObjects[1].getObjectsNames());
		objectDialogContent.setTitle(1);
		objectDialogContent.setObjectIndex(1);
		objectDialogContent.setNoExtraObjectTabs();
		
		showPopupObjects(true);
	}

	/**
	 * Unlike volumes and domains, hosts get an empty tab-name list instead of a
	 * setNoExtraObjectTabs call.
	 */
	public void selectHosts() {
		fillHosts();
		objectDialogContent.setTitle(2);
		objectDialogContent.setObjectsTabNames(new String [0]);
		showPopupObjects(true);
	}

	/**
	 * Only fills and marks the list, without showing the popup, so refreshObjectList can reuse it
	 * while the popup is open.
	 */
	private void fillHosts(){
		String[] hostsArr = hosts.toArray(new String[0]);
		Arrays.sort(hostsArr, ViewUtils.comparatorIgnoreCase);
		DefaultListModel listModel = new DefaultListModel();
		
		for (String host : hostsArr){
			listModel.addElement(host);
		}
		objectDialogContent.setObjectIndex(2);
		objectDialogContent.setListModel(listModel);
		objectDialogContent.markSelectedInModel(statisticsObjects[2].getObjectsNames());
	}
	
	/**
	 * Same flow as selectVolumes, using the domain names that updateDomains refills.
	 */
	public void selectDomains() {
		String[] domainsArr = domains.toArray(new String[0]);
		Arrays.sort(domainsArr, ViewUtils.comparatorIgnoreCase);
		DefaultListModel listModel = new DefaultListModel();
		
		for (String domain : domainsArr){
			listModel.addElement(domain);
		}
		objectDialogContent.setListModel(listModel);
		objectDialogContent.markSelectedInModel(statisticsObjects[12].getObjectsNames());
		objectDialogContent.setTitle(12);
		objectDialogContent.setObjectIndex(12);
		objectDialogContent.setNoExtraObjectTabs();
		
		showPopupObjects(true);
	}
	
	public void showPopupObjects(boolean makeVisible) {
		// Hiding first makes a repeated call reopen the popup at the new anchor.
		objectPopupDialog.setVisible(false);

		if (makeVisible) {
			// The popup sits above the filter row. x is the opened radio's x minus 3, and y is
			// minus the dialog height plus 2; for example, a 200-pixel dialog lands at y = -198.
			objectPopupDialog.show(
					jFilterEkgObject,
					jRadioObject[getSelectedIndexForRadio(openedObjectIndex)].getX() - 3,
					-objectDialogContent.getDialogHeight() + 2);
			objectOpened = true;
			jFilterEkgObject.repaint();
		} else {
			resetOpenObject();
		}
	}
	
	// object index (volumes, hosts, domains) -> radio position
	private int getSelectedIndexForRadio(int openedIndex) {
		// Any value other than 1 or 2 maps to 2, the domains radio.
		return openedIndex == 1 ? 0
				: openedIndex == 2 ? 1 : 2;
	}
	
	/**
	 * Built once; its content is a TopObjectDialog that holds a reference back to this panel.
	 */
	public JPopupMenu getJPopupDialog() {
		if (objectPopupDialog == null) {
			objectPopupDialog = new JPopupMenu() {
				private static final long serialVersionUID = 12L;

				@Override
				public void setVisible(boolean makeVisible) {
					// Reads Swing's cancel client property before delegating, so only a cancelled
					// close clears the triangle at this point.
					Boolean isCanceled = (Boolean) this.getClientProperty("JPopupMenu.firePopupMenuCanceled");
					
					// closed by clicking somewhere else
					if (isCanceled != null && !makeVisible && isCanceled) {
						resetOpenObject();		
					} 
					
					super.setVisible(makeVisible);
				}
			};
			objectPopupDialog.setOpaque(false);
			objectPopupDialog.setBorder(XIVLayout.emptyBorder);
			objectPopupDialog.setLightWeightPopupEnabled(true);
			// This JGoodies Looks option is static, so it turns off popup drop shadows for the
			// whole look and feel, not only for this popup.
			Options.setPopupDropShadowEnabled(false);
			
			
			objectDialogContent = new TopObjectDialog();
			objectDialogContent.setEkgPanel(this);
			objectPopupDialog.add(objectDialogContent);
			
			objectPopupDialog.addPopupMenuListener(new PopupMenuListener() {
				public void popupMenuCanceled(PopupMenuEvent e) {
				}

				public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
					// Every hide clears the triangle, whether or not the close was a cancel.
					resetOpenObject();
				}

				public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
				}
			});
		}
		return objectPopupDialog;
	}

	/**
	 * A chart filter that is not yet initialized first gets the default counters and reset
	 * objects, and is marked initialized. Then the names stored in the filter are copied into the
	 * three statistics objects.
	 */
	private synchronized void loadFilters() {
		ChartFilter chartFilter = chartPanel.getChartFilter();
		if (!chartFilter.isFilterInitialized()) {
			resetFilters();
			chartFilter.setFilterInitialized(true);
		}

		// TODO: call method for this
		statisticsObjects[2].setSelectedObjects(chartFilter.getHostNames());
		statisticsObjects[1].setSelectedObjects(chartFilter.getVolumeNames());
		statisticsObjects[12].setSelectedObjects(chartFilter.getDomainNames());
	}
	
	private void resetFilters() {
		resetFilterCounter(-1, true);
		statisticsObjects[1].resetObject();
		statisticsObjects[2].resetObject();
		statisticsObjects[12].resetObject();
	}
	
	public void refreshObjectList(int subObjectIndex) {
		// Reloads the open popup's list for the current type. For hosts, only subObjectIndex 0
		// refills, and without re-showing the popup; volumes and domains call their select method,
		// which shows the popup again.
		switch (openedObjectIndex) {
		case 1:
			selectVolumes();
			break;
		case 2:
			switch (subObjectIndex) {
			case 0:
				fillHosts();
				break;
			default:
				break;
			}
			break;
		case 12:
			selectDomains();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Changes the view to multi-range axis view
	 */
	private void switchToMultiRangeView() {

		// Multi-range view shows one object: the first previously selected name, or null, becomes
		// the only selection and the chart title.
		String[] firstSelectedObject = new String[1];
		firstSelectedObject[0] = previousSelectedObjects[currentObjectIndex].length > 0? previousSelectedObjects[currentObjectIndex][0] : null;
		
		//TODO: check that a single point is shown in these cases
		currentSelectedObjects[currentObjectIndex] = new String[]{firstSelectedObject[0]};
		
		statisticsObjects[currentObjectIndex].setSelectedObjects(firstSelectedObject);
		chartPanel.getChartRenderer().setChartTitle(firstSelectedObject[0] == null ? "" : firstSelectedObject[0]);
		chartPanel.getChartRenderer().setAxisYTitle(-1); // means do not display
		
		// index of the dataset
		int i = 0;
		// Legend entries are the counter titles, in slot order.
		ArrayList<String> newLegend = new ArrayList<String>();

		if (showIOPS) {
			TimeSeriesCollection dataset = new TimeSeriesCollection();		
			dataset.addSeries(chartObjects[i]);

			// Each axis is reset to its initial maximum, and its labels take the slot's line
			// colour so that each axis matches its curve.
			iopsAxis.setRange(0, rangeAxisMaximums[IOPS_INDEX]);
			iopsAxis.setAutoRange(false);
			iopsAxis.setAutoRangeIncludesZero(true); 
			iopsAxis.setTickLabelFont(XIVImages.chartXfont);
			iopsAxis.setLabelPaint(XIVImages.chartLine[i]);
			iopsAxis.setTickLabelPaint(XIVImages.chartLine[i]);

			chartPanel.getChartPlot().setDataset(i, dataset);
			chartPanel.getChartPlot().mapDatasetToRangeAxis(i, i);
			chartPanel.getChartPlot().setRangeAxis(i, iopsAxis);
			chartPanel.getChartRenderer().setAxisYCounter(i, IOPS_INDEX);

			newLegend.add(i, rangeAxisTitles[IOPS_INDEX]);
			i++;
		}

		if (showLatency) {
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			dataset.addSeries(chartObjects[i]);

			latencyAxis.setRange(0, rangeAxisMaximums[LATENCY_INDEX]);
			latencyAxis.setAutoRange(false);
			latencyAxis.setAutoRangeIncludesZero(true); 
			latencyAxis.setTickLabelFont(XIVImages.chartXfont);
			latencyAxis.setLabelPaint(XIVImages.chartLine[i]);
			latencyAxis.setTickLabelPaint(XIVImages.chartLine[i]);

			// Slot 0 keeps renderer0; a later slot gets its own renderer, with a tooltip generator
			// bound to that dataset index.
			if (i > 0) {
				// This is so the JFreechart wouldn't interpolate the points
				XYItemRenderer rendererDB2 = new StandardXYItemRenderer();
				rendererDB2.setSeriesPaint(0, XIVImages.chartLine[i]);
				rendererDB2.setBaseToolTipGenerator(new DBTooltipGenerator(i));
				chartPanel.getChartPlot().setRenderer(i, rendererDB2);
			}

			chartPanel.getChartPlot().setDataset(i, dataset);
			chartPanel.getChartPlot().mapDatasetToRangeAxis(i, i);
			chartPanel.getChartPlot().setRangeAxis(i, latencyAxis);

			if (i > 0) {
				// Axes after slot 0 go on the right; slot 0's axis stays on the left.
				chartPanel.getChartPlot().setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_RIGHT);
			}

			chartPanel.getChartRenderer().setAxisYCounter(i, LATENCY_INDEX);
			newLegend.add(i, rangeAxisTitles[LATENCY_INDEX]);
			i++;
		}

		if (showBW) {
			TimeSeriesCollection dataset = new TimeSeriesCollection();
			dataset.addSeries(chartObjects[i]);

			bwAxis.setRange(0, rangeAxisMaximums[BANDWIDTH_INDEX]);	
			bwAxis.setAutoRange(false);
			bwAxis.setAutoRangeIncludesZero(true); 
			bwAxis.setTickLabelFont(XIVImages.chartXfont);
			bwAxis.setLabelPaint(XIVImages.chartLine[i]);
			bwAxis.setTickLabelPaint(XIVImages.chartLine[i]);

			// Bandwidth's slot gets a new renderer whatever the value of i.
			XYItemRenderer rendererDB2 = new StandardXYItemRenderer();
			rendererDB2.setSeriesPaint(0, XIVImages.chartLine[i]);
			rendererDB2.setBaseToolTipGenerator(new DBTooltipGenerator(i));
			chartPanel.getChartPlot().setRenderer(i, rendererDB2);

			chartPanel.getChartPlot().setDataset(i, dataset);
			chartPanel.getChartPlot().mapDatasetToRangeAxis(i, i);
			chartPanel.getChartPlot().setRangeAxis(i, bwAxis);

			if (i > 0) {
				chartPanel.getChartPlot().setRangeAxisLocation(i, AxisLocation.BOTTOM_OR_RIGHT);
			}
			chartPanel.getChartRenderer().setAxisYCounter(i, BANDWIDTH_INDEX);
			
			newLegend.add(i, rangeAxisTitles[BANDWIDTH_INDEX]);
			i++;
		}
		String[] legend = new String[newLegend.size()];
		newLegend.toArray(legend);
		
		chartPanel.getChartRenderer().setChartLegend(legend);
	}
	
	public boolean isMultiRangeView() {
		// True when more than one counter radio is checked.
		return countFilterCheckedRadioButtons(jRadioCounter) > 1;
	}
	
	/**
	 * Creates axis of the designated type with properties;
	 * 
	 * @param index
	 * @return the range axis
	 */
	private NumberAxis getRangeAxis(int index) {
		// prepare chart data axises
		NumberAxis newRangeAxis = new NumberAxis(rangeAxisTitles[index]);
		// Same settings as the axes built in initialize, but the axis is titled and a new one is
		// created on each call.
		newRangeAxis.setLabelFont(XIVImages.chartXfont);
		newRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		newRangeAxis.setAutoRange(false);
		newRangeAxis.setRangeWithMargins(0, rangeAxisMaximums[index]);
		newRangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		newRangeAxis.setTickLabelFont(XIVImages.chartXfont);
		return newRangeAxis;
	}

	public NumberAxis getIopsAxis() {
		return iopsAxis;
	}

	public NumberAxis getLatencyAxis() {
		return latencyAxis;
	}

	public NumberAxis getBwAxis() {
		return bwAxis;
	}

	/**
	 * Puts the counter title in front of the standard tooltip. DBIndex is the dataset slot this
	 * generator serves; it is used to find that slot's counter when no single y title is set.
	 */
	private class DBTooltipGenerator extends StandardXYToolTipGenerator {
		private static final long serialVersionUID = 12L;

		private int DBIndex = 0;
		
		public DBTooltipGenerator() {
			this(0);
		}

		public DBTooltipGenerator(int DBIndex) {
			// "{2} , {1}" prints the y value and then the date, with the value shown to at most
			// two decimals.
			this("{2} , {1}", new SimpleDateFormat("dd MMM yyyy HH:mm:ss"),
					new DecimalFormat("###.##"), DBIndex);
		}

		public DBTooltipGenerator(String formatString, DateFormat dFormat,
				NumberFormat nFormat, int DBIndex) {
			super(formatString, dFormat, nFormat);
			this.DBIndex = DBIndex;
			
			try {
				// Dates are shown in the current system's time zone; on any failure, the formatter
				// keeps its default zone and a warning is logged.
				getXDateFormat().setTimeZone(ObjectsHelper.getJavaTimeZone(XIVState.getCurrentSystem()));
			} catch (Exception e) {
				log.warn("Couldn't set Chart Tooltip TimeZone to System Time Zone: " + e.getMessage());
			}
		}

		@Override
		public String generateToolTip(XYDataset dataset, int series, int item) {
			String yAxisTitle = chartPanel.getChartRenderer().getAxisYTitle();
			// An empty y title is replaced by the title of the counter mapped to this slot; for
			// example, slot 1 mapped to LATENCY_INDEX gives the latency title.
			if (yAxisTitle.equals("")) {
				int yAxisID = chartPanel.getChartRenderer().getAxisYCounter()[DBIndex];
				yAxisTitle = rangeAxisTitles[yAxisID];
			}

			return yAxisTitle + ": " + super.generateToolTip(dataset, series, item);
		}
	}

	public void updateValuesRange(long iops, double latency, long bwValue) {
		// Each axis gets 0 up to twice the value, with a floor of 10. For example, iops 37 gives 0
		// to 74, latency 3.2 gives 0 to 10, and bandwidth 0 gives 0 to 10.
		getLatencyAxis().setRange(0, Math.max(latency * Y_AXIS_SCALE_FACTOR, 10));
		getIopsAxis().setRange(0, Math.max(iops * Y_AXIS_SCALE_FACTOR, 10));
		getBwAxis().setRange(0,  Math.max(bwValue * Y_AXIS_SCALE_FACTOR, 10));
	}
	
	/**
	 * Clears the chart and resets the filter to show IOPS.
	 */
	public void resetChart() {
		// The counters go back to IOPS alone first, so the plot is in single-range layout before
		// the selection is cleared.
		resetFilter();
		// The dialog is cleared before updateCurrentSelectedObject reads it, so the current
		// selection becomes the dialog's now-empty one.
		objectDialogContent.clearSelection();
		clearSelectedObjects(currentObjectIndex);
		updateCurrentSelectedObject(currentObjectIndex);
		// Clears every slot and sets isChartEmpty to true.
		cleanChart(true, true);
		
		chartPanel.getChartRenderer().setChartTitle("");
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_IN, false);
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_ZOOM_OUT, false);
		chartPanel.getChartRenderer().setActionEnabled(ChartRenderer.ACTION_RESTORE_ZOOM, false);
		chartPanel.getChartRenderer().setWasObjectSelected(false);
		updateSelectedObjectRadio();
		// updateTimeRange runs later on the event thread, after the current event finishes, and
		// uses the time at that moment.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {
				updateTimeRange(System.currentTimeMillis());
			}
		});
	}
	
	private void resetFilter() {
		getJRadioIOps().setSelected(true);
		getJRadioLatency().setSelected(false);
		getJRadioBW().setSelected(false);
		// Without Ctrl, this goes through resetFilterCounter to the single-counter branch;
		// setSingleIopsAxis is then applied once more.
		filterCounterChanged(IOPS_INDEX, false);
		setSingleIopsAxis();
	}
	
	public void setFilterEnableState(boolean enabled) {
		// Reaches all six radios through their getters, which creates the domains radio even when
		// it is not in the panel.
		getJRadioIOps().setEnabled(enabled);
		getJRadioLatency().setEnabled(enabled);
		getJRadioBW().setEnabled(enabled);
		getJRadioHosts().setEnabled(enabled);
		getJRadioVolumes().setEnabled(enabled);
		getJRadioDomains().setEnabled(enabled);
	}
	
	/**
	 * Reads the current selected objects and adds them to the chart
	 */
	private void restoreStoredDataToChart(boolean rescale){
		// Asks XIVTop to re-add the stored samples for each non-null name of the current type; the
		// y axis is rescaled only when rescale is true and at least one name was present.
		boolean shouldRescale = false;
		for (int i = 0; i < currentSelectedObjects[currentObjectIndex].length; i++) {
			String objectName = currentSelectedObjects[currentObjectIndex][i];
			if (objectName != null) {
				XIVTop.getInstance().insertExistingDataToChart(objectName);
				shouldRescale = true;
			}
		}
		if (shouldRescale && rescale)
			chartPanel.getChartRenderer().rescaleYAxisForTimeChart();
	}
	
	public String[] getCurrentSelectedObjects(int objectIndex) {
		// Returns the stored row itself, so changes made by a caller are seen by this panel.
		return currentSelectedObjects[objectIndex];
	}
	
	/**
	 * Multiplier updateValuesRange applies to the latest values to set each axis's upper bound.
	 */
	private final static int Y_AXIS_SCALE_FACTOR = 2;  
	public void rescale() {
		// Delegates rescaling to the chart component.
		chartPanel.rescaleGraph();
	}	
}
