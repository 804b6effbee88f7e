/*
 * Shows live I/O statistics of a storage system in one window: sortable tables of volumes and
 * hosts, plus domains when the system supports multi-tenancy, and a chart of the rows the user
 * picks. Choosing a system runs switchSystem, which tries each manager address, checks the user's
 * category and then starts a refresh loop. In each cycle a TimeThread calls callBackAfterTimeout,
 * and a SwingWorker runs updateData under a lock to store raw cumulative counters per interface
 * slot. refreshUI then runs on the event thread and turns the difference from the previous sample
 * into table rows and chart points. Static maps hold current and previous samples, and reset
 * clears them under the same lock.
 */
package com.obtaren.top;

import com.obtaren.XIVImages;
import com.obtaren.XIVLayout;
import com.obtaren.XIVMachineLayout;
import com.obtaren.XIVPreloadImages;
import com.obtaren.XIVProperties;
import com.obtaren.common.CommonImages;
import com.obtaren.common.Constants;
import com.obtaren.common.FeatureSupport;
import com.obtaren.common.MessageDialogs;
import com.obtaren.common.XIVComponents.Button.XIVComboBox;
import com.obtaren.common.XIVComponents.Button.XIVHierarchyFilterComboBox;
import com.obtaren.common.XIVComponents.Calendar.XIVSpinObject;
import com.obtaren.common.XIVComponents.List.XIVListsMoveDialog;
import com.obtaren.common.XIVComponents.Table.XIVTableCorner;
import com.obtaren.common.XIVComponents.Table.XIVTableHeaderUI;
import com.obtaren.common.XIVComponents.XIVComponentShadow;
import com.obtaren.common.XIVComponents.XIVViewport;
import com.obtaren.common.XIVComponents.scrollbar.XIVScrollBarUI;
import com.obtaren.common.XIVComponents.tooltip.XIVToolTip;
import com.obtaren.common.XIVComponents.tooltip.XIVTooltipable;
import com.obtaren.common.XIVStatus.UserCategories;
import com.obtaren.common.logging.XIVAppender;
import com.obtaren.common.util.FileDataChangeNotifier;
import com.obtaren.common.util.StorageUtil;
import com.obtaren.common.util.Thread.CallBackTimeInterface;
import com.obtaren.common.util.Thread.TimeThread;
import com.obtaren.common.util.Thread.XIVSwingWorker;
import com.obtaren.common.util.ViewUtils;
import com.obtaren.common.util.XIVLabel;
import com.obtaren.common.xml.XMLMachine;
import com.obtaren.common.util.Util;
import com.obtaren.dialogs.certManagement.CertificateDetailsDialog;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.images.XIVScrollBarUIImages;
import com.obtaren.launcher.LauncherConstants;
import com.obtaren.manager.AdministratorCmd;
import com.obtaren.manager.SocketSessionCmds;
import com.obtaren.manager.SystemsManager;
import com.obtaren.ssl.MsmsCertificateAlias;
import com.obtaren.ssl.SSLCertificatesManager;
import com.obtaren.state.SystemConfiguration;
import com.obtaren.state.SystemState;
import com.obtaren.state.XIVState;
import com.obtaren.state.XIVSystems;
import com.obtaren.top.ekg.XIVTopEkgPanel;
import com.obtaren.windows.AboutWindow;
import com.obtaren.windows.AbstractLauncher;
import com.obtaren.windows.LayersManager;
import com.obtaren.windows.MacMenuImplementer;
import com.obtaren.windows.XIVPortal;
import com.obtaren.xcli.common.XivSessionTimer;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.Point2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.rmi.UnknownHostException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.Vector;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolTip;
import javax.swing.ListSelectionModel;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.event.MouseInputListener;
import javax.swing.plaf.LabelUI;
import javax.swing.plaf.TableUI;
import javax.swing.plaf.basic.BasicTableUI;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableRowSorter;
import javax.swing.text.NumberFormatter;

import org.apache.log4j.Logger;
import org.jfree.data.time.RegularTimePeriod;
import org.jfree.data.time.Second;

/**
 * This class implements the TOP functionality.
 * 
 */
public class XIVTop extends JPanel implements CallBackTimeInterface, MacMenuImplementer
{
	/**
	 * Host rows with this name are skipped when refreshTable computes rates, so they never reach a
	 * table or the chart.
	 */
	public static final String LOOPBACK_HOST_NAME="#loopback";
	/**
	 * Serializes reset and updateData, since both clear or refill the same static sample maps from
	 * different threads; lockedUpdateData may call reset while holding it, which a reentrant lock
	 * allows.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Placeholder kept at index 0 of the systems combo by getSystemsList; while it is selected, no
	 * system is connected and nothing is fetched.
	 */
	private static final String SELECT_A_SYSTEM = BundleManager.getInstance()
			.getMessage(Resource.titles, "TOP_SELECT_A_SYSTEM");
	private static final long serialVersionUID = 12L;
	private static final Logger log = Logger.getLogger(XIVTop.class);
	/**
	 * Set by initConnection for its last attempt; switchSystem and isUserAuthorizedForSystem read
	 * them to choose between a message, the login dialog or a return to no system.
	 */
	private boolean isCertificateError = false;
	private boolean isConnectionError = false;
	
	/**
	 * Most objects one chart selection may hold; Ctrl-click and Shift-range selections are refused
	 * beyond this count.
	 */
	public static final int MAX_OBJECTS_IN_CHART = 12;

	// XIVTop GUI related attributes
	private final int INSIDE_BORDER_WIDTH = 20;
	
	// Table Identifiers:
	private final int VOLUMES_INDEX = 0;
	private final int HOSTS_INDEX = 1;
	private final int DOMAIN_INDEX=2;
	/**
	 * Given to the JTables as names by customizeTable; getTableIndexById maps them back to the
	 * chart indexes 1, 2 and 12.
	 */
	public static final String VOLUMES_TABLE_ID = "v";
	public static final String HOSTS_TABLE_ID = "h";
	public static final String DOMAIN_TABLE_ID = "d";
	
	// Chart Data Indexes:
	private final int IOPS_INDEX = 0;
	private final int LATENCY_INDEX = 1;
	private final int BW_INDEX = 2;
	private final int TIME_INDEX = 3;

	/**
	 * Seconds of history kept per charted object and passed to the chart panel; refreshTable drops
	 * an observation once it is more than 60 * 1000 ms older than the newest one.
	 */
	private final int MAX_EKG_ITEM_AGE = 60;

	// Tables layout related attributes
	private final int DEFAULT_COLUMN_WIDTH = 180;

	/**
	 * Minimum height of each table's wrapper panel, so the expandable layout cannot squeeze a
	 * table below it.
	 */
	private final int MINIMUM_TABLE_PANEL_HEIGHT = 129;

	/**
	 * Singleton; cleared when the window closes, so the next getInstance builds a new panel.
	 */
	private static XIVTop instance = null;

	/**
	 * Login error codes that isUserAuthorizedForSystem reports as a bad user name or password.
	 */
	public static Set<String> NOT_AUTHENTICATED_CODES =  SystemState.getUserDisplayMessegeMap().keySet();
	/**
	 * Connection statuses that make getMachineVersionSucceeded throw UnknownHostException, which
	 * initConnection records as a connection error.
	 */
	public static String[] CONNECTION_ERROR_CODES = 
		{"no connection","Invalid configuration",Constants.BAR_S_NO_COMM_DNS, Constants.BAR_S_NO_COMM_ERROR};

	/**
	 * One row of column titles per table index 0 to 2. Column 0 holds the hidden object key,
	 * column 1 the name, then IOPS, latency and bandwidth, in the order addResultToTableModel
	 * builds rows.
	 */
	private final String[][] columnNames =
			{
			{ "uniqueID", BundleManager.getInstance().getMessage(Resource.columnsNames, "VOLUME_NAME"), BundleManager.getInstance().getMessage(Resource.titles, "IOPS"),
					BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_LATENCY"), BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_BW") }, // VOLUMES
					{ "uniqueID", BundleManager.getInstance().getMessage(Resource.titles, "TOP_HOST_NAME"), BundleManager.getInstance().getMessage(Resource.titles, "IOPS"),
							BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_LATENCY"), BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_BW") }, // HOSTS
							{ "uniqueID", BundleManager.getInstance().getMessage(Resource.titles, "TOP_DOMAIN_NAME"), BundleManager.getInstance().getMessage(Resource.titles, "IOPS"),
									BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_LATENCY"), BundleManager.getInstance().getMessage(Resource.titles, "TOP_STATISTICS_BW") } // DOMAIN TABLE
			};
	
	/**
	 * An id's position in this list is the sample slot (0 to MAX_INODES - 1) given to that
	 * interface; switchSystem clears it, so slots are handed out again for each system.
	 */
	private static final List<String> interfaceNameToIndex=new ArrayList<String>();
	
	private static Class[] colClass =
	{ String.class, String.class, Long.class, Long.class, Long.class };
	// Coloring Attributes:
	private static final Color columnColor1 = new Color(255, 255, 255, 40);
	private static final Color columnColor2 = new Color(255, 255, 255, 60);
	
	// All panels:
	private JPanel controlP;
	private JPanel tablesPanel;
	// Tables panel
	private final JPanel volumesP;
	private final JLabel lblVolumesRowComplemental;
	private final JLabel lblHostsRowComplemental;
	private final JPanel hostsP;
	// Domain
	private final JPanel domainsP;
	private final JLabel lblDomainsRowComplemental; // the label handle the white blank gap between the last line and the bottom
	private JPanel domainsPanel;

	// EKG panel
	private final XIVTopEkgPanel ekgP;
	private final EKGObjectTransferHandler ekgTransferHandler = new EKGObjectTransferHandler();

	// TOP Control panel
	private JComboBox jComboSystems = null;
	private boolean ignoreSystemChangedEvent = false; // Used to disable
	// processing off system changed
	// events
	private JComboBox jComboInterfaces = null;
	private XIVSpinObject jSpinnerPullTime = null;
	/**
	 * Last object clicked in each table (volumes, hosts, domains), used as the anchor of a
	 * Shift-click range.
	 */
	private String[] currentSelectedObject = new String[3];
	/**
	 * Set from the spinner as seconds * 1000; the first timer after a system or interface change
	 * waits 1000 ms instead (restartTimer).
	 */
	private int pullTime = 4000; // 4 sec
	/**
	 * Unit suffixes keyed by model column, 3 for latency and 4 for bandwidth; the cell renderer
	 * appends them in the first visible row.
	 */
	private HashMap<Integer, String> tableUnits = new HashMap<Integer, String>();

	// Dimensions of panels:
	private final int topW = 900;
	private final int topH = 250;

	private static String systemName = "";
	private static int activeManager = -1; // Index of the active manager
	// of the system
	private static int managementNo = 0; // The number of managers in this
	// system
	private static String machineIP = null; // Machine address
	private static String machineProxy = null;
	private static int machineProxyPort = -1;
	private boolean isConnecting = false;
	/**
	 * One connection shared by the static helpers; setting it to null makes the next
	 * getSystemConnection open a new one, which is how a system or manager change forces a
	 * reconnect.
	 */
	private static SocketSessionCmds systemConnection = null;

	/**
	 * Pending delay before the next refresh; doRefresh interrupts it and restartTimer creates the
	 * next one.
	 */
	private TimeThread autoRefreshThread = null;

	/**
	 * Worker of the refresh in progress; doRefresh cancels it before starting another.
	 */
	private SwingWorker<Void, Void> swUpdateTask = null;
	private static JScrollPane[] scrollPane = new JScrollPane[3];

	private static JTable[] table = new JTable[3];

	private static DefaultTableModel[] tableModel = new DefaultTableModel[3];

	/**
	 * Rows per table index, each row being [object key, name, IOPS, latency, bandwidth]. refreshUI
	 * replaces the outer vector each cycle and refreshTable rebuilds each table's rows in it
	 * before handing them to the model.
	 */
	private static Vector<Vector<Vector<Object>>> dataVector = new Vector<Vector<Vector<Object>>>();

	/**
	 * Number of interface slots; each current/previous map vector and each time array holds one
	 * entry per slot.
	 */
	public static int MAX_INODES = 30;
	/**
	 * Sample times per interface slot for the previous and current fetch; a previous time of 0
	 * means no earlier sample, and refreshTable skips that slot.
	 */
	private static double[] previousTime = new double[MAX_INODES];
	private static double[] currentTime = new double[MAX_INODES];

	/**
	 * True while a mouse button is held on a table header; doRefresh postpones the refresh while
	 * it is set.
	 */
	private static boolean mousePressed = false;

	private static JFrame frame;
	private static JLabel userCategoryLbl;
	private static JLabel usernameLbl;
	/**
	 * Text explaining the last refusal, set by isUserAuthorizedForSystem or switchSystem and shown
	 * in a dialog or the login screen; null after the user is accepted.
	 */
	private static String unauthorizedReason = null;
	/**
	 * While true, the interfaces combo listener ignores selection changes that code makes when
	 * rebuilding its items.
	 */
	private static boolean ignoreOwnRaisedEvents = false;
	/**
	 * Navigation keys the tables consume, so the keyboard cannot move the row selection away from
	 * what the chart shows.
	 */
	private static Set<Integer> unsupportedKeysSet = new HashSet<Integer>();

	/**
	 * Toggled at the start of each fetch; ObjectData.flag keeps the value from when an entry was
	 * stored, so updateCurrentResults can tell entries of this fetch from older ones.
	 */
	private static boolean iterationPassedFlag = false;

	/**
	 * Set when a system or interface is chosen; makes doRefresh show the wait cursor and
	 * restartTimer use a 1000 ms delay once.
	 */
	private static boolean isFirstFetch = false;
	private ExpandPanelsManager epm = null;
    private boolean isFreshChart = true; // true if the chart is empty

	/**
	 * Modifier state kept by each table's key listener and read by the row mouse handler to choose
	 * toggle, range or single selection.
	 */
	private boolean isCtrlPressed = false;
	private boolean isShiftPressed = false;

	/**
	 * Arrow up and down, page up and down.
	 */
	static
	{
		unsupportedKeysSet.add(KeyEvent.VK_DOWN);
		unsupportedKeysSet.add(KeyEvent.VK_UP);
		unsupportedKeysSet.add(KeyEvent.VK_PAGE_DOWN);
		unsupportedKeysSet.add(KeyEvent.VK_PAGE_UP);
	}

	// historical data for each selected object, by object name:
	// [observation][Data point:IOPS/Latency/BW/Time]
	private final HashMap<String, ArrayList<ArrayList<Object>>> selectedObjectsChartData = 
		new HashMap<String, ArrayList<ArrayList<Object>>>();

	// Performance data of each object, per interface
	private static Vector<HashMap<String,ObjectData>> currentHostsData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// hosts
	// performance
	// data
	// of
	// current
	// status
	private static Vector<HashMap<String,ObjectData>> previousHostsData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// hosts
	// performance
	// data
	// of
	// previous
	// status
	private static Vector<HashMap<String,ObjectData>> currentVolumesData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// volumes
	// performance
	// data
	// of
	// current
	// status
	private static Vector<HashMap<String,ObjectData>> previousVolumesData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// volumes
	// performance
	// data
	// of
	// previous
	// status 
	private static Vector<HashMap<String,ObjectData>> currentDomainsData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// domains performance data of current status
	private static Vector<HashMap<String,ObjectData>> previousDomainsData = new Vector<HashMap<String,ObjectData>>(); // Stores
	// domains performance data of previous status
	private static int noInterfaces=0;
	/**
	 * Set by the static initialize entry point and reported by isTopMode.
	 */
	private static boolean TOP_MODE=false;
	private static int num = 0;
	
	
	/**
	 * This method creates or returns the one and only instance for XIVTop class
	 * (Singleton pattern).
	 * 
	 * @return an instance of XIVTop
	 */
	public static synchronized XIVTop getInstance()
	{
		// Synchronized, so racing first calls create only one panel; createAndShowGUI reads the
		// static field directly and relies on this call having run first.
		if (instance == null)
		{
			instance = new XIVTop();
		}
		return instance;
	}

	/**
	 * This class holds the IOPS/Latency/Bandwidth (BW) and Name of a data
	 * object
	 * 
	 */
	public class ObjectData
	{
		/**
		 * Raw cumulative counters from one statistics reply; refreshTable turns the difference
		 * between two samples into rates.
		 */
		public int id = 0;
		public String name;
		public long io = 0;
		public long latency = 0;
		public long blocks = 0;
		public boolean flag; /* marks the iteration in which the data was received */

		/**
		 * Constructor
		 * 
		 * @param id
		 * @param name
		 * @param io
		 * @param latency
		 * @param blocks
		 * @param flag
		 */
		public ObjectData(int id, String name, long io, long latency, long blocks, boolean flag)
		{
			this.id = id;
			this.name = name;
			this.io = io;
			this.latency = latency;
			this.blocks = blocks;
			this.flag = flag;
		}

		/**
		 * Used by copyCurrentToPrevious, so later additions to a current entry by
		 * mergeTwoInstances leave the previous sample unchanged.
		 */
		@Override
		public ObjectData clone()
		{
			return new ObjectData(id, name, io, latency, blocks, flag);
		}
	}

	/**
	 * Table UI that handles the selection of the objects shown in the chart
	 */
	private class DragDropRowTableUI extends BasicTableUI
	{
		/**
		 * Installs the handler below, so row presses drive the chart selection instead of plain
		 * JTable selection.
		 */
		@Override
		protected MouseInputListener createMouseInputListener()
		{
			return new DragDropRowMouseInputHandler();
		}

		class DragDropRowMouseInputHandler extends BasicTableUI.MouseInputHandler
		{
			@Override
			public void mousePressed(MouseEvent e)
			{
				// Right clicks are consumed and change neither the selection nor the chart.
				if (SwingUtilities.isRightMouseButton(e))
				{
					e.consume();
					return;
				}
				JTable table = (JTable) e.getComponent();
				int rowPressed = table.rowAtPoint(new Point(e.getX(), e.getY()));
				// Shift stays latched when the key listener already saw it; a press with Shift
				// held also sets it.
				isShiftPressed = isShiftPressed || e.isShiftDown();
				// A press below the last row selects nothing.
				if (rowPressed == -1)
				{
					return;
				}
				String[] objectsNames = null;
				String tableID = table.getName();
				int objectIndex = getTableIndexById(tableID);
				// The chart panel indexes volumes as 1, hosts as 2 and domains as 12, while tables
				// use 0 to 2. Domains are mapped to 3, so tableIndex - 1 is the table's index and
				// its slot in currentSelectedObject.
				int tableIndex = objectIndex == 12 ? DOMAIN_INDEX + 1 : objectIndex;
				// The name column may have been dragged to another position, so its view index is
				// looked up before names are read.
				int viewIndex = table.convertColumnIndexToView(1);
				String selectedObjectName = table.getValueAt(rowPressed, viewIndex).toString();
				boolean ignoreNewRowSelection = false;
				// Ctrl-click: the pressed name becomes the new anchor and is removed from, or
				// appended to, the chart's list for this table.
				if (isCtrlPressed)
				{
					// Toggle the pressed object in the chart
					currentSelectedObject[tableIndex - 1] = selectedObjectName;
					String[] currentSelectedObjects = ekgP.getCurrentSelectedObjects(objectIndex);
					int objectsSelectedNum = 0;
					boolean isObjectAlreadyInChart = false;
					for (int i = 0; i < currentSelectedObjects.length; i++)
					{
						if (selectedObjectName.equals(currentSelectedObjects[i]))
						{
							isObjectAlreadyInChart = true;
						}
						if (currentSelectedObjects[i] != null)
						{
							objectsSelectedNum++;
						}
					}
					// Copies every other entry, nulls included, into an array one shorter.
					// Example: the chart holds [a, b, c] and b is pressed, giving [a, c].
					if (isObjectAlreadyInChart)
					{
						objectsNames = new String[currentSelectedObjects.length - 1];
						int j = 0;
						for (int i = 0; i < currentSelectedObjects.length; i++)
						{
							if (!selectedObjectName.equals(currentSelectedObjects[i]))
							{
								objectsNames[j++] = currentSelectedObjects[i];
							}
						}
					}
					else if (objectsSelectedNum == MAX_OBJECTS_IN_CHART)
					{
						// The chart is full: if it already shows this table the press is ignored;
						// otherwise the chart is handed this table's existing list unchanged.
						if (objectIndex == ekgP.getCurrentObjectIndex())
						{
							ignoreNewRowSelection = true;
						}
						else
						{
							objectsNames = currentSelectedObjects;
						}
					}
					else
					{
						// Packs the non-null names and appends the pressed one. Example: [a, null,
						// b] plus c gives [a, b, c].
						objectsNames = new String[objectsSelectedNum + 1];
						int j = 0;
						for (int i = 0; i < currentSelectedObjects.length; i++)
						{
							if (currentSelectedObjects[i] != null)
							{
								objectsNames[j++] = currentSelectedObjects[i];
							}
						}
						objectsNames[objectsSelectedNum] = selectedObjectName;
					}
				}
				else if (isShiftPressed)
				{
					// Select the range between the last selected object and the pressed one. An
					// object no longer in the table counts as none.
					if (getObjectIndex(currentSelectedObject[tableIndex - 1], table, viewIndex) == -1)
					{
						currentSelectedObject[tableIndex - 1] = null;
					}
					// Without an anchor the range starts at the top row.
					String selected = currentSelectedObject[tableIndex - 1] == null
							? table.getValueAt(0, viewIndex).toString()
							: currentSelectedObject[tableIndex - 1];
					String[] currentSelectedObjects = ekgP.getCurrentSelectedObjects(objectIndex);
					// Rows are counted in view order, so the range follows the current sort.
					// Example: anchor on row 7 and a press on row 3 give first 3, last 7 and five
					// objects.
					int first = Math.min(getObjectIndex(selected, table, viewIndex), rowPressed);
					int last = Math.max(getObjectIndex(selected, table, viewIndex), rowPressed);
					int totalObjectsSelected = Math.abs(first - last) + 1;
					// A range of more than MAX_OBJECTS_IN_CHART (12) rows is refused the same way
					// a full chart is for Ctrl-click.
					if (totalObjectsSelected > MAX_OBJECTS_IN_CHART)
					{
						if (objectIndex == ekgP.getCurrentObjectIndex())
						{
							ignoreNewRowSelection = true;
						}
						else
						{
							objectsNames = currentSelectedObjects;
						}
					}
					else
					{
						objectsNames = getObjectsFromRange(first, last, table, viewIndex);
						// The first Shift-click without an anchor makes the pressed object the
						// anchor.
						if (currentSelectedObject[tableIndex - 1] == null)
						{
							currentSelectedObject[tableIndex - 1] = selectedObjectName;
						}
					}
				}
				else
				{
					// Plain click: the pressed object alone replaces the chart's list and becomes
					// the anchor.
					currentSelectedObject[tableIndex - 1] = selectedObjectName;
					objectsNames = new String[1];
					objectsNames[0] = selectedObjectName;
				}
				// The chart shows one table's objects at a time; a press on a table other than the
				// chart's previous one clears that table's rows, chart objects and anchor. Chart
				// index 1, 2 or 12 maps to table 0, 1 or 2.
				if (ekgP.getPreviousObjectIndex() != -1 && objectIndex != ekgP.getPreviousObjectIndex())
				{
					int previousIndex = ekgP.getPreviousObjectIndex();
					previousIndex = previousIndex == 12 ? DOMAIN_INDEX : previousIndex - 1;
					clearTableSelection(previousIndex);
					currentSelectedObject[previousIndex] = null;
				}
				// objectsNames may contain nulls after a Ctrl removal, or be the chart's own list.
				if (!ignoreNewRowSelection)
				{
					ekgP.applyObjectsToChart(objectIndex, objectsNames);
				}
				// The default handler runs first for focus and its own selection;
				// restoreTableSelection then reselects exactly the rows the chart holds.
				super.mousePressed(e);
				restoreTableSelection(tableIndex - 1);
			}

			/**
			 * A drag exports the selected rows for a drop on the chart. The default handler is not
			 * called, so a drag cannot extend the row selection beyond what the chart holds.
			 */
			@Override
			public void mouseDragged(MouseEvent e)
			{
				ekgTransferHandler.exportAsDrag((JTable) e.getComponent(), e, javax.swing.TransferHandler.COPY);
			}
		}
	}

	/**
	 * Returns the view row whose value in the given column equals name, or -1; a null name matches
	 * no row.
	 */
	private int getObjectIndex(String name, JTable table, int viewIndex)
	{
		for (int i = 0; i < table.getRowCount(); i++)
		{
			if (table.getValueAt(i, viewIndex).equals(name))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Names of view rows first to last inclusive, with first <= last as the caller passes them.
	 * Example: rows 3 to 5 give three names.
	 */
	private String[] getObjectsFromRange(int first, int last, JTable table, int viewIndex)
	{
		String[] names = new String[Math.abs(first - last) + 1];
		for (int i = 0; i < names.length; i++)
		{
			names[i] = table.getValueAt(first + i, viewIndex).toString();
		}
		return names;
	}

	/**
	 * Header that uses the application's tooltip and paints its container in the table background
	 * color.
	 */
	private final class XIVTopTableHeader extends JTableHeader implements XIVTooltipable
	{
		private XIVTopTableHeader(TableColumnModel cm)
		{
			super(cm);
		}

		@Override
		public JToolTip createToolTip()
		{
			return XIVToolTip.createToolTip(this);
		}

		@Override
		public Point getToolTipLocation(MouseEvent event)
		{
			return XIVToolTip.getTooltipLocation(event, this);
		}

		@Override
		public void addNotify()
		{
			super.addNotify();
			// Once the header is added, its parent gets the table background, so the area beside
			// the columns matches the rows.
			getParent().setBackground(XIVImages.tableBGColor);
		}
	}

	/**
	 * The steps run in a fixed order because later steps read what earlier ones create.
	 */
	private XIVTop()
	{
		super(new BorderLayout());

		if ( LauncherConstants.isMacOS )
		{
			System.setProperty("apple.laf.useScreenMenuBar", "true");
		}
		// Resize events only restart this timer, so tablesResized runs once, 100 ms after the last
		// resize; the field is already set because field initializers run before the constructor
		// body.
		expandPanelResizeTimer.setRepeats(false);
		setOpaque(false);
		// Properties, images and look and feel are loaded before any component is created.
		initialize();

		// Initialize volumes table
		initializeModel(VOLUMES_INDEX,VOLUMES_INDEX);
		// Models come before tables, because initTable wraps tableModel[index]; the second call
		// for each index replaces the model built by the first.
		initializeModel(VOLUMES_INDEX,HOSTS_INDEX);
		
		// Initialize hosts table
		initializeModel(HOSTS_INDEX,VOLUMES_INDEX);
		initializeModel(HOSTS_INDEX,HOSTS_INDEX);
		
		// Initialize domains table
		initializeModel(DOMAIN_INDEX,VOLUMES_INDEX);
		initializeModel(DOMAIN_INDEX,HOSTS_INDEX);
		
		// Initialize chart panel
		ekgP = new XIVTopEkgPanel(MAX_EKG_ITEM_AGE);
		ekgP.setTransferHandler(ekgTransferHandler);

		initControlPanel();

		// Build panels:

		// Tables panel
		volumesP = new JPanel(new BorderLayout());
		volumesP.setOpaque(false);
		volumesP.setPreferredSize(new Dimension(topW, topH));
		
		hostsP = new JPanel(new BorderLayout());
		hostsP.setOpaque(false);
		hostsP.setPreferredSize(new Dimension(topW, topH));
		
		domainsP=new JPanel(new BorderLayout());
		domainsP.setOpaque(false);
		domainsP.setPreferredSize(new Dimension(topW, topH));
		
		// Initialize tables:
		initTable(VOLUMES_INDEX);
		initTable(HOSTS_INDEX);
		initTable(DOMAIN_INDEX);

		// Initial sort:
		table[VOLUMES_INDEX].getRowSorter().toggleSortOrder(2);
		table[HOSTS_INDEX].getRowSorter().toggleSortOrder(2);
		table[DOMAIN_INDEX].getRowSorter().toggleSortOrder(2);
		
		// Fills the per-slot sample maps; reset and refreshTable index into them and would fail
		// before this runs.
		initTableDataObject();
		
		// Add all panels into this class:

		BorderLayout bl = new BorderLayout();
		
		// main:
		JPanel mainP = new JPanel(bl);

		// Now add components:
		// add top panel:
		mainP.add(controlP, BorderLayout.NORTH);
		mainP.setOpaque(false);
		// Add tables to volumesP
		JPanel tableWithShadow1 = new XIVComponentShadow(scrollPane[VOLUMES_INDEX], true, 0);
		tableWithShadow1.setOpaque(false);
		volumesP.add(tableWithShadow1, BorderLayout.CENTER);
		// Only the volumes panel is watched; tablesResized applies its height to all three tables,
		// which share one grid row.
		volumesP.addComponentListener(new ComponentAdapter() {
            @Override
            public void componentResized(ComponentEvent e)
            {
            	expandPanelResizeTimer.restart();
            }
        });
        // Filler under each table, sized by tablesResized so that the space left for rows is a
        // whole number of rows.
        lblVolumesRowComplemental = StorageUtil.getLabel(" ", new Dimension(1, 1));
        lblVolumesRowComplemental.setOpaque(false);
        volumesP.add(lblVolumesRowComplemental, BorderLayout.SOUTH);
        JPanel volumesPanel = new JPanel(new BorderLayout());
        volumesPanel.setOpaque(false);
        volumesPanel.add(volumesP, BorderLayout.CENTER);
        volumesPanel.setMinimumSize(new Dimension(1, MINIMUM_TABLE_PANEL_HEIGHT));

		// Add tables to hostsP
		JPanel tableWithShadow2 = new XIVComponentShadow(scrollPane[HOSTS_INDEX], true, 0);
		tableWithShadow2.setOpaque(false);
		hostsP.add(tableWithShadow2, BorderLayout.CENTER);
        lblHostsRowComplemental = StorageUtil.getLabel(" ", new Dimension(1, 1));
        lblHostsRowComplemental.setOpaque(false);
        hostsP.add(lblHostsRowComplemental, BorderLayout.SOUTH);
        JPanel hostsPanel = new JPanel(new BorderLayout());
        hostsPanel.setOpaque(false);
        hostsPanel.add(hostsP, BorderLayout.CENTER);
        hostsPanel.setMinimumSize(new Dimension(1, MINIMUM_TABLE_PANEL_HEIGHT));
        	
        // Add tables to DomainsP
        JPanel tableWithShadow3 = new XIVComponentShadow(scrollPane[DOMAIN_INDEX], true, 0);
		tableWithShadow3.setOpaque(false);
		domainsP.add(tableWithShadow3, BorderLayout.CENTER);
        lblDomainsRowComplemental  = StorageUtil.getLabel(" ", new Dimension(1, 1));
        lblDomainsRowComplemental.setOpaque(false);
        domainsP.add(lblDomainsRowComplemental, BorderLayout.SOUTH);
        domainsPanel  = new JPanel(new BorderLayout());
        domainsPanel.setOpaque(false);        
        domainsPanel.add(domainsP, BorderLayout.CENTER);
        domainsPanel.setMinimumSize(new Dimension(1, MINIMUM_TABLE_PANEL_HEIGHT));

        // Set a default system configuration until a system is selected
        XIVState.setCurrentSystem(new SystemState(new SystemConfiguration()));
        
        int symetricGap = 9;
        tablesPanel = new JPanel();
        tablesPanel.setOpaque(false);
        // Three cells, but only volumes and hosts are added here; lockedUpdateData adds the
        // domains panel when the system supports it.
        GridLayout gl = new GridLayout(1, 3);
        gl.setHgap(symetricGap);
        tablesPanel.setLayout(gl);
        tablesPanel.add(volumesPanel);
        tablesPanel.add(hostsPanel);
        
        // Gaps around the tables and ekg panels
        int leftGap   = symetricGap + 4;
        int rightGap  = symetricGap + 3;
        int topGap    = symetricGap + 2;
        int bottomGap = symetricGap;
        JPanel tablesPWithGaps = addGapsToPanel(tablesPanel, leftGap, rightGap, topGap, bottomGap);
        JPanel ekgPWithGaps = addGapsToPanel(ekgP, leftGap, rightGap, topGap, bottomGap);
        
        ArrayList<ExpandPanelsManager.PotentialExpandPanel> xivTopExpandedPanels = new ArrayList<ExpandPanelsManager.PotentialExpandPanel>();
		
		int i=0;
		xivTopExpandedPanels.add(i++, new ExpandPanelsManager.PotentialExpandPanel(
				BundleManager.getInstance().getMessage(Resource.titles, "TOP_VOLUMES_AND_HOSTS_AND_DOMAINS"), tablesPWithGaps));
		xivTopExpandedPanels.add(i++, new ExpandPanelsManager.PotentialExpandPanel(
				BundleManager.getInstance().getMessage(Resource.titles, "TOP_PERFORMANCE_CHART"), ekgPWithGaps, false));
		
		// Shows the tables and the chart as two expandable sections of the main area.
		epm = new ExpandPanelsManager(xivTopExpandedPanels);
		
		mainP.add(epm.getMainPanel(), BorderLayout.CENTER);
		
		add(mainP, BorderLayout.CENTER);
        
        // Any mouse or key input while logged in restarts the session timeout. Closing the
        // window removes the listener.
        Toolkit.getDefaultToolkit().addAWTEventListener(
                                    activityListener = new AWTEventListener()
                                    {
                                        @Override
                                        public void eventDispatched(AWTEvent e)
                                        {
                                            // Input restarts the session timeout only while a
                                            // password is held.
                                            if (!Util.isEmpty(XIVState.s_userTopPass))
                                            { 
                                            	getXivSessionTimer().init();
                                            }
                                        }
                                    }, AWTEvent.MOUSE_EVENT_MASK | 
                                       AWTEvent.MOUSE_MOTION_EVENT_MASK |
                                       AWTEvent.KEY_EVENT_MASK |
                                       AWTEvent.MOUSE_WHEEL_EVENT_MASK);	
	}
	
    /**
     * When the timeout expires while a password is held, the password is cleared and, unless the
     * login dialog is already showing, all dialogs are closed and the login dialog opens again.
     */
    private XivSessionTimer.TimeoutActionListener timeoutActionListener =  new XivSessionTimer.TimeoutActionListener()
    {
        @Override
        protected boolean shouldTimeoutActionPerformed()
        {
      	        return !Util.isEmpty(XIVState.s_userTopPass);
        }

        @Override
        protected void performTimeoutAction()
        {
        	// Clearing the password first makes shouldTimeoutActionPerformed and the activity
        	// listener treat the session as ended.
        	XIVState.s_userTopPass = "";
        	closeAboutWindow();
        	if (!XIVTopLogin.getInstance().isShowing()) 
        	{
        		LayersManager.getInstance().closeAllDialogs(false, null);
        		login();
        	}
        }
        
    };
    private XivSessionTimer xivSessionTimer=null; 
    private AWTEventListener activityListener;
    
	/**
	 * Builds the header bar: on the west the about button, systems combo, interfaces combo and
	 * refresh spinner with separators; on the east the user name and category.
	 */
	private void initControlPanel()
	{
		JLabel jLabel1 = new XIVLabel();
		jLabel1.setText(BundleManager.getInstance().getMessage(Resource.titles, "TOP_REFRESH"));
		jLabel1.setFont(XIVImages.topComboBoxFont);

		JLabel jLabel2 = new XIVLabel();
		jLabel2.setText(BundleManager.getInstance().getMessage(Resource.titles, "TOP_SECONDS"));

		jLabel2.setFont(XIVImages.topComboBoxFont);
		usernameLbl = new XIVLabel();
		// Sets the label to the last user; the listener below underlines it on hover.
		underlineUsername(false);
		usernameLbl.setFont(XIVImages.topUserAndCategoryFont);
		usernameLbl.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				// Clicks are ignored while a connection is being opened.
				if ( isConnecting )
				{
					return;
				}
				login();
			}
			
			@Override
			public void mouseEntered(MouseEvent e) {
				underlineUsername(true);
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				underlineUsername(false);
			}
		});

		userCategoryLbl = new XIVLabel();
		userCategoryLbl.setFont(XIVImages.topUserAndCategoryFont);
		
		controlP = new JPanel(new BorderLayout());
		controlP.setOpaque(false);
		XIVLayout.setComponentWidthFitSize(controlP, XIVMachineLayout.headerLHeight);


		int sideSpace = 40;
		FlowLayout flowWest = new FlowLayout();
		FlowLayout flowEast = new FlowLayout();

		flowWest.setVgap(0);
		flowEast.setVgap(8);

		JPanel westControlP = new JPanel(flowWest);
		westControlP.setOpaque(false);

		JButton aboutBtn = createAboutButton();
		westControlP.add(aboutBtn);
		
		// Blank label 40 pixels wide that only adds space.
		JLabel lblSpc1 = StorageUtil.getLabel("", new Dimension(sideSpace, INSIDE_BORDER_WIDTH));
		westControlP.add(lblSpc1, null);
		westControlP.add(getJComboSystems(), null);
		
		// Separator panels paint just the bar image, centered horizontally, 3 pixels from the top.
		JPanel seperator1 = new JPanel()
		{
			@Override
			public void paint(Graphics g)
			{
				g.drawImage(XIVPreloadImages.barSeparator, getWidth() / 2, 3, this);
			}
		};
		XIVLayout.setComponentSize(seperator1, new Dimension(sideSpace, XIVMachineLayout.headerLHeight));
		westControlP.add(seperator1, null);
		
		westControlP.add(getJComboInterfaces(), null);
		
		JPanel seperator2 = new JPanel()
		{
			@Override
			public void paint(Graphics g)
			{
				g.drawImage(XIVPreloadImages.barSeparator, getWidth() / 2, 3, this);
			}
		};
		XIVLayout.setComponentSize(seperator2, new Dimension(sideSpace, XIVMachineLayout.headerLHeight));
		westControlP.add(seperator2, null);

		westControlP.add(jLabel1, null);
		westControlP.add(getJSpinnerPullTime(), null);
		westControlP.add(jLabel2, null);

		JPanel eastControlP = new JPanel(flowEast);
		eastControlP.setOpaque(false);
		eastControlP.add(usernameLbl, null);
		eastControlP.add(userCategoryLbl, null);

		controlP.add(westControlP, BorderLayout.WEST);
		controlP.add(eastControlP, BorderLayout.EAST);
	}
	
	/**
	 * Shows the login dialog with the last user; on success switchSystem connects, and the user's
	 * category is then checked. A refused user gets empty tables and a stopped refresh.
	 */
	public void login()
	{
		boolean isConnectionInitiated = false;
		if (XIVTopLogin.getInstance().initAndShowLogin(XIVProperties.getInstance().getProperty("last_user_top"), usernameLbl, this))
		{
			switchSystem();
			isConnectionInitiated = true;
		}
		
		// Passing true lets isUserAuthorizedForSystem open a connection itself when login did not
		// already run switchSystem.
		if (!isUserAuthorizedForSystem(!isConnectionInitiated))
		{
			reset();
			stopTableRefreshThread();
		}
		System.out.println("Login print");
		// Restarts the session timeout after every login attempt, successful or not.
		getXivSessionTimer().init();
	}

	private JButton createAboutButton() {
		JButton aboutBtn = new XIVListsMoveDialog.XIVNoBorderButton();
		aboutBtn.setOpaque(false);
		ImageIcon icon = XIVImages.logoIcon;
		aboutBtn.setIcon(icon);
		// Width from the icon image, height from the header bar.
		Dimension minSize = new Dimension(icon.getImage().getWidth(this), XIVMachineLayout.headerLHeight);
		aboutBtn.setMinimumSize(minSize);
		aboutBtn.setPreferredSize(minSize);
		// The same icon in normal, rollover and pressed states, so the button's look never
		// changes.
		aboutBtn.setRolloverIcon(icon);
		aboutBtn.setContentAreaFilled(false);
		aboutBtn.setPressedIcon(icon);
		aboutBtn.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				launchAboutDialog();
			}
		});
		return aboutBtn;
	}

	/**
	 * The main frame is disabled while the about window is open; closing that window, or
	 * closeAboutWindow, enables the frame again.
	 */
	protected void launchAboutDialog()
	{
		aboutWindow = new AboutWindow("ABOUT_TOP");
		aboutWindow.setLocationRelativeTo(XIVTop.this);
		frame.setEnabled(false);
		aboutWindow.setVisible(true);
		aboutWindow.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosed(WindowEvent e)
			{
				frame.setEnabled(true);
				requestFocus();
			}
		});
	}

	/**
	 * Wraps panel in a transparent BorderLayout panel with empty spacer panels of the given sizes
	 * on each side.
	 */
	private JPanel addGapsToPanel(JPanel panel, int leftGap, int rightGap, int topGap, int bottomGap)
	{
		JPanel panelWithGaps = new JPanel(new BorderLayout());
		panelWithGaps.setOpaque(false);

        JPanel eastP = new JPanel();
        eastP.setOpaque(false);
        eastP.setPreferredSize(new Dimension(rightGap, 1));
        panelWithGaps.add(eastP, BorderLayout.EAST);

        JPanel westP = new JPanel();
        westP.setOpaque(false);
        westP.setPreferredSize(new Dimension(leftGap, 1));
        panelWithGaps.add(westP, BorderLayout.WEST);
        	
        JPanel southP = new JPanel();
        southP.setOpaque(false);
        southP.setPreferredSize(new Dimension(1, bottomGap));
        panelWithGaps.add(southP, BorderLayout.SOUTH);
        
        JPanel northP = new JPanel();
        northP.setOpaque(false);
        northP.setPreferredSize(new Dimension(1, topGap));
        panelWithGaps.add(northP, BorderLayout.NORTH);
        
        panelWithGaps.add(panel, BorderLayout.CENTER);
		
		return panelWithGaps;
	}
	
	/**
	 * Shows the category in parentheses next to the user name.
	 */
	private void updateUserCategory(String cat)
	{
		userCategoryLbl.setText( "(" + UserCategories.getUserCategory(cat) + ")" );
	}
	
	/**
	 * HTML underline only on hover and not while connecting; the name is read from the properties
	 * on every call.
	 */
	private void underlineUsername(boolean underline)
	{
		String username = XIVProperties.getInstance().getProperty("last_user_top");
		if ( !isConnecting && underline )
		{
			usernameLbl.setText( "<html><u>" + username + "</u>" );
		}
		else
		{
			usernameLbl.setText( username );
		}
	}

	/**
	 * Table that keeps the drag-and-drop row UI and uses the application's header and tooltips.
	 */
	private class TopTable extends JTable implements XIVTooltipable
	{
		public TopTable(DefaultTableModel defaultTableModel)
		{
			super(defaultTableModel);
		}

		@Override
		protected JTableHeader createDefaultTableHeader()
		{
			return new XIVTopTableHeader(columnModel);
		}

		@Override
		public void setUI(TableUI ui)
		{
			// Ignores the argument, so updateUI or a look-and-feel change cannot remove the chart
			// selection handler.
			super.setUI(new DragDropRowTableUI());
		}

		@Override
		public JToolTip createToolTip()
		{
			return XIVToolTip.createToolTip(this);
		}

		@Override
		public Point getToolTipLocation(MouseEvent event)
		{
			return XIVToolTip.getTooltipLocation(event, this);
		}
	}

	private void initTable(int objectIndex) {
		// objectIndex - indicates the type of items in the table (volumes,
		// hosts or domains)
		
		dataVector.add(objectIndex, new Vector<Vector<Object>>());
		// Each table wraps the model built in the constructor for its index.
		table[objectIndex] = new TopTable(tableModel[objectIndex]);

		// Records Ctrl (or Meta) and Shift on both press and release, so the mouse handler knows
		// the modifiers held at the moment of a click.
		table[objectIndex].addKeyListener(new KeyAdapter()
		{
			@Override
			public void keyPressed(KeyEvent e)
			{
				isCtrlPressed = ViewUtils.isCtrlOrMetaDown(e);
				isShiftPressed = e.isShiftDown();
				if (unsupportedKeysSet.contains(e.getKeyCode()))
				{
					e.consume();
				}
			}

			@Override
			public void keyReleased(KeyEvent e)
			{
				isCtrlPressed = ViewUtils.isCtrlOrMetaDown(e);
				isShiftPressed = e.isShiftDown();
				if (unsupportedKeysSet.contains(e.getKeyCode()))
				{
					e.consume();
				}
			}
		});
		
		// Initialize header:
		initTableHeader(objectIndex);
	
		// Set table properties:
		customizeTable(objectIndex);
		
		// Initialize sorters of table:
		initTableSorter(objectIndex);
		
		// Set columns properties:
		customizeColumns(objectIndex);
		
		// Sets and optimize table cells:
		customizeTableCells(objectIndex);
		// Add Table to Scroller:
		scrollPane[objectIndex] = new JScrollPane();
		scrollPane[objectIndex].setOpaque(false);

		// Vertical scroll bar with the application's own UI.
		XIVScrollBarUI searchUI = new XIVScrollBarUI(XIVScrollBarUIImages.ScrollBarTheme.Search, false);
		scrollPane[objectIndex].getVerticalScrollBar().setUI(searchUI);
		
		XIVViewport vp = new XIVViewport();
		vp.setOpaque(false);
		vp.setView(table[objectIndex]);
		scrollPane[objectIndex].setViewport(vp);
		
		scrollPane[objectIndex].getViewport().setOpaque(false);
		scrollPane[objectIndex].setCorner(JScrollPane.UPPER_RIGHT_CORNER, new XIVTableCorner());
		// A row is 21 pixels; a block scroll moves 11 rows, 231 pixels.
		scrollPane[objectIndex].getVerticalScrollBar().setUnitIncrement(21);
		scrollPane[objectIndex].getVerticalScrollBar().setBlockIncrement(11 * 21);
		// Snaps every scroll position down to a whole row, so the top row is never cut. Example: a
		// value of 50 becomes 42.
		scrollPane[objectIndex].getVerticalScrollBar().addAdjustmentListener(new AdjustmentListener()
		{
			@Override
			public void adjustmentValueChanged(AdjustmentEvent e)
			{
				((JScrollBar) e.getAdjustable()).setValue(21 * (int) Math.floor(e.getValue() / 21));
			}
		});

	}
	
	/**
	 * Header fixed at 21 pixels, the same as a row; tablesResized subtracts it.
	 */
	private void initTableHeader(int objectIndex) {
		table[objectIndex].getTableHeader().setForeground(XIVPreloadImages.tableHeaderFG);
		table[objectIndex].getTableHeader().setBackground(XIVPreloadImages.tableHeaderBG);
		table[objectIndex].getTableHeader().setFont(XIVImages.topTableHeaderFont);
		table[objectIndex].getTableHeader().setMinimumSize(new Dimension(1, 21));
		table[objectIndex].getTableHeader().setMaximumSize(new Dimension(1, 21));
		table[objectIndex].getTableHeader().setPreferredSize(new Dimension(1, 21));
		// Tracks header mouse presses for doRefresh.
		table[objectIndex].getTableHeader().addMouseListener(new MouseAdapter()
		{
			@Override
			public void mouseReleased(MouseEvent e)
			{
				mousePressed = false;
			}

			@Override
			public void mousePressed(MouseEvent e)
			{
				mousePressed = true;
				super.mousePressed(e);
			}
		});
	}

	/**
	 * 0 gives "v", 1 gives "h", any other index "d".
	 */
	private String getTableId(int objectIndex)
	{
		return (objectIndex == VOLUMES_INDEX ? VOLUMES_TABLE_ID : 
			    objectIndex == HOSTS_INDEX ?HOSTS_TABLE_ID:
			    DOMAIN_TABLE_ID);
	}
	private void customizeTable(int objectIndex)
	{
		// Add name:
		table[objectIndex].setName(getTableId(objectIndex));
		// Add properties to table:
		table[objectIndex].setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		// Rows can be dragged onto the chart with the handler the chart panel also uses; multiple
		// selection lets restoreTableSelection mark every charted row.
		table[objectIndex].setDragEnabled(true);
		table[objectIndex].setTransferHandler(ekgTransferHandler);
		table[objectIndex].setOpaque(false);
		table[objectIndex].setBackground(XIVImages.tableBGColor);
		table[objectIndex].setFont(XIVPreloadImages.tableRowFont);
		table[objectIndex].setShowHorizontalLines(false);
		table[objectIndex].setShowVerticalLines(false);
		table[objectIndex].setPreferredScrollableViewportSize(new Dimension(topW, topH));
		// The table fills the viewport, so drops below the last row still reach it.
		table[objectIndex].setFillsViewportHeight(true);
		table[objectIndex].setRowHeight(21);
		table[objectIndex].setIntercellSpacing(XIVLayout.emptyDimension);
	}
	private void initTableSorter(int objectIndex) {
		// A column clicked for the first time sorts descending instead of the default ascending.
		table[objectIndex].setRowSorter(new TableRowSorter<DefaultTableModel>(tableModel[objectIndex]) {
            @Override
            public void toggleSortOrder(int column)
            {
                log.debug("Column " + column + " was clicked for sorting");
                // Rejects indexes outside the model's columns.
                checkColumn(column);
                if (isSortable(column))
                {
                    List<SortKey> keys = new ArrayList<SortKey>(getSortKeys());
                    int sortIndex;
                    // Searches the current keys from the end for this column; sortIndex ends at -1
                    // when the column is not sorted yet.
                    for (sortIndex = keys.size() - 1; sortIndex >= 0; sortIndex--)
                    {
                        if (keys.get(sortIndex).getColumn() == column)
                        {
                            break;
                        }
                    }

                    // A new column goes first, descending; the primary column flips direction; a
                    // secondary column moves to the front, descending. Example: keys [IOPS desc,
                    // BW asc] and a click on BW give [BW desc, IOPS desc].
                    if (sortIndex == -1)
                    {
                        // Key doesn't exist
                        final SortKey sortKey = new SortKey(column, SortOrder.DESCENDING);
                        keys.add(0, sortKey);
                    }
                    else if (sortIndex == 0)
                    {
                        // It's the first SortKey, toggle it
                        keys.set(0, toggle(keys.get(0)));
                    }
                    else
                    {
                        // It's not the first, but was sorted on, remove old
                        // entry, insert as first with descending.
                        keys.remove(sortIndex);
                        keys.add(0, new SortKey(column, SortOrder.DESCENDING));
                    }

                    // Keeps at most getMaxSortKeys keys, dropping those at the end.
                    if (keys.size() > getMaxSortKeys())
                    {
                        keys = keys.subList(0, getMaxSortKeys());
                    }
                    setSortKeys(keys);
                }
            }
            private void checkColumn(int column)
            {
                if (column < 0 || column >= getModelWrapper().
                          getColumnCount())
                {
                    throw new IndexOutOfBoundsException(
                          "column beyond range of TableModel");
                }
            }
            // Ascending becomes descending; any other order becomes ascending.
            private SortKey toggle(SortKey key)
            {
                if (key.getSortOrder() == SortOrder.ASCENDING)
                {
                    return new SortKey(key.getColumn(), SortOrder.DESCENDING);
                }
                return new SortKey(key.getColumn(), SortOrder.ASCENDING);
            }
        });
		
	}
	/**
	 * Each column gets its own left-aligned renderer and the custom header renderer; columns 2 to
	 * 4 get preferred width 180, overriding what customizeColumns set just before.
	 */
	private void customizeTableCells(int objectIndex) {
		DefaultTableCellRenderer[] columnRenderer = new DefaultTableCellRenderer[columnNames[objectIndex].length];

		for (int i = 0; i < columnNames[objectIndex].length; i++)
		{
			columnRenderer[i] = new XIVTopTableCellRenderer();
			columnRenderer[i].setHorizontalAlignment(SwingConstants.LEFT);
			columnRenderer[i].setOpaque(false);
			table[objectIndex].getColumnModel().getColumn(i).setCellRenderer(columnRenderer[i]);
			table[objectIndex].getColumnModel().getColumn(i).setHeaderRenderer(new TableHeaderRenderer());
			if (i > 1)
			{
				table[objectIndex].getColumnModel().getColumn(i).setPreferredWidth(DEFAULT_COLUMN_WIDTH);
			}
		}
	}

	/**
	 * Highest model column index whose column is wider than 0; the header renderer leaves the
	 * right border off that one.
	 */
	private int getLastVisibleColumnIndex(JTable table) {
		int index = 0;
		for(int i=0;i<table.getModel().getColumnCount();i++)
		{
			if (table.getColumnModel().getColumn(i).getWidth() > 0)
			{
				index=i;
			}
		}
		return index;
	}
	
	/**
	 * Custom header
	 * 
	 */
	private final class TableHeaderRenderer extends DefaultTableCellRenderer implements XIVTooltipable
	{

		private static final long serialVersionUID = 12L;
		/**
		 * False for the last visible column, whose header has no right border line and stretches
		 * one pixel further.
		 */
		private boolean shouldDrawRightBorderLine=true;

		/**
		 * Public class constructor
		 */
		public TableHeaderRenderer()
		{
		}

		/**
		 * A DefaultTableCellRenderer is a JLabel, so the first branch always runs and the header
		 * UI is installed.
		 */
		@Override
		public void setUI(LabelUI ui)
		{
			if (this instanceof JLabel)
			{
				super.setUI(new XIVTableHeaderUI());
			}
			else
			{
				super.setUI(ui);
			}
		}

		
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
				{
			// Checked with the view index, before the index is converted to the model index for
			// the sort lookup.
			boolean isLastColumn = column == getLastVisibleColumnIndex(table);
			column = table.convertColumnIndexToModel(column);
			shouldDrawRightBorderLine = !isLastColumn;
			setForeground(table.getTableHeader().getForeground());
			setBackground(table.getTableHeader().getBackground());
			setFont(table.getTableHeader().getFont());
			setValue(value);

			 // The tooltip shows the full title only when it does not fit beside the sort icon;
			 // otherwise an old tooltip is cleared.
			 if (value != null && !value.toString().trim(). isEmpty() && XIVTop.this.isTooLong(value.toString(), column, getIcon(), table))
	            {
	            	setToolTipText(value.toString());
	            }
	            else
	            {
	            	setToolTipText(null);
	            }

			setHorizontalAlignment(SwingConstants.CENTER);
			setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 4));


			if (this instanceof JLabel)
			{
				JLabel l = (JLabel) this;
				l.setHorizontalTextPosition(SwingConstants.LEFT);
				List<? extends RowSorter.SortKey> sortKeys = table.getRowSorter().getSortKeys();

				boolean isColumnSorted = false;
				if (!sortKeys.isEmpty())
				{
					// Only the primary sort key shows an icon, sortIcons[0][0] for descending and
					// [1][0] for ascending; other columns lose theirs.
					RowSorter.SortKey sortKey = sortKeys.get(0);
					if (sortKey.getColumn() == column)
					{
						SortOrder sortOrder = sortKey.getSortOrder();
						l.setIcon(XIVPreloadImages.sortIcons[sortOrder == SortOrder.DESCENDING ? 0 : 1][0]);
						isColumnSorted = true;
					}
				}
				if (!isColumnSorted)
				{
					l.setIcon(null);
				}
			}

			return this;
				}

		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;
			g2d.setRenderingHints(XIVPreloadImages.aAliasT);

			int leftWidth = XIVImages.tableHeaderL.getWidth(null);
			int rightWidth = XIVImages.tableHeaderR.getWidth(null);

			g.drawImage(XIVImages.tableHeaderL, 0, 0, this);
			// Left cap, stretched middle and right cap; in the last column the cap moves one pixel
			// right to fill the place of the missing border line.
			g.drawImage(XIVImages.tableHeaderM, leftWidth, 0, getWidth() - 1 - leftWidth - rightWidth + (shouldDrawRightBorderLine ? 0:1),
					XIVImages.tableHeaderM.getHeight(null), this);
			g.drawImage(XIVImages.tableHeaderR, getWidth() - 1 - rightWidth + (shouldDrawRightBorderLine ? 0:1), 0, this);

			g.setColor(XIVImages.tableHeaderBB);
			g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
			// Bottom line on every header, right separator only between columns.
			if ( shouldDrawRightBorderLine )
			{
				g.drawLine(getWidth() - 1, 0, getWidth() - 1, getHeight() - 1);
			}
			super.paintComponent(g2d);
		}

		@Override
        public JToolTip createToolTip()
        {
            return XIVToolTip.createToolTip(this);
        }

        @Override
        public Point getToolTipLocation(MouseEvent event)
        {
            return XIVToolTip.getTooltipLocation(event, this);
        }
	}//end header class


	
	/**
	 * Example: width 100 with a 10-pixel icon leaves 100 - 14 - 12 = 74 pixels, so an 80-pixel
	 * title is too long. The text is measured with this panel's font.
	 */
	public boolean isTooLong(String string, int column, Icon icon, JTable table)
    {
        int iconWidth = icon == null ? 0 : (icon.getIconWidth() + 4);
        TableColumn col = table.getColumnModel().getColumn(column);
        if (col.getWidth() - iconWidth - 12 <
                getFontMetrics(getFont()).stringWidth(string))
            return true;
        else
            return false;
    }
	
	/**
	 * Initializes the properties, images, the systems file listener and the look and feel
	 */
	private void initialize()
	{
		// Properties come from the directory given on the command line; the systems file is named
		// before images load.
		XIVProperties.init(false, XIVTopArguments.getInstance().getPropertiesHomeDir());
		
		SystemsManager.getInstance().setSystemFile("xiv-systems");
		
		XIVImages.getInstance().load(false);

		// Watches the systems file; SystemsFileChangeListener refills the systems combo when it
		// changes.
		FileDataChangeNotifier wd =
		        new FileDataChangeNotifier(SystemsManager.getInstance().getSystemFileFullPath());
	    wd.addObserver(new SystemsFileChangeListener());
	    
		
		initializeLookAndFeel();

		String space = " ";
		// Keys are model columns 3 (latency) and 4 (bandwidth); the leading space separates the
		// unit from the value.
		tableUnits.put(3, space + Constants.MS_UNITS);
		tableUnits.put(4, space + Constants.MBPS_UNITS);
	}

	/**
	 * Sets columns properties
	 * 
	 */
	private void customizeColumns(int objectIndex)
	{
		// Set columns:
		tableModel[objectIndex].setColumnIdentifiers(columnNames[objectIndex]);

		// Set column sizes:
		// hide uniqueID column:
		table[objectIndex].getColumnModel().getColumn(0).setPreferredWidth(0);
		// Setting the identifiers rebuilds the columns, so widths are set afterwards; column 0 is
		// held at width 0 to hide the object key.
		table[objectIndex].getColumnModel().getColumn(0).setMinWidth(0);
		table[objectIndex].getColumnModel().getColumn(0).setMaxWidth(0);
		// other columns:
		table[objectIndex].getColumnModel().getColumn(1).setPreferredWidth(360);
		// The name column is wider than the number columns; customizeTableCells later sets columns
		// 2 to 4 to 180.
		table[objectIndex].getColumnModel().getColumn(2).setPreferredWidth(90);
		table[objectIndex].getColumnModel().getColumn(3).setPreferredWidth(90);
		table[objectIndex].getColumnModel().getColumn(4).setPreferredWidth(120);
	}

	/**
	 * This method will reset and clear the table and chart.
	 */
	private void reset()
	{
		try
		{
			// Locked, so a background updateData cannot refill the maps while they are cleared.
			lock.lock();
			lockedReset();
		}
		catch (Exception e)
		{
			log.error(e);
		}
		finally
		{
			lock.unlock();
		}
	}

	/**
	 * Clears table rows, current samples, sample times and the chart. Previous samples stay, but
	 * with previous times at 0 refreshTable skips every slot until two new fetches have been made.
	 */
	private void lockedReset() {
		// Clear all data:
		tableModel[0].setRowCount(0);
		tableModel[1].setRowCount(0);
		tableModel[2].setRowCount(0);
		// Inserts new empty row vectors at positions 0 to 2, ahead of the existing ones; refreshUI
		// replaces the whole outer vector on the next cycle.
		dataVector.add(0, new Vector<Vector<Object>>());
		dataVector.add(1, new Vector<Vector<Object>>());
		dataVector.add(2, new Vector<Vector<Object>>());
		for (int i = 0; i < MAX_INODES; i++)
		{
			currentVolumesData.get(i).clear();
			currentHostsData.get(i).clear();
			currentDomainsData.get(i).clear();
			previousTime[i] = currentTime[i] = 0.0D;
		}

		// reset EKG:
		ekgP.resetChart();
	}

	/**
	 * Initialize each dataObject for each place to be stored => collect data
	 * objects for Volumes, Hosts, Domains and data interfaces separately
	 * 
	 */
	@SuppressWarnings("static-access")
	private void initTableDataObject()
	{
		// Adds a current and a previous map for each of the MAX_INODES slots and for each of
		// volumes, hosts and domains.
		for (int i = 0; i < this.MAX_INODES; i++)
		{

			HashMap<String, ObjectData> volsInterfaceData = new HashMap<String, ObjectData>();
			currentVolumesData.add(i, volsInterfaceData);
			HashMap<String, ObjectData> volsPrevInterfaceData = new HashMap<String, ObjectData>();
			previousVolumesData.add(i, volsPrevInterfaceData);

			HashMap<String, ObjectData> hostsInterfaceData = new HashMap<String, ObjectData>();
			currentHostsData.add(i, hostsInterfaceData);
			HashMap<String, ObjectData> hostsPrevInterfaceData = new HashMap<String, ObjectData>();
			previousHostsData.add(i, hostsPrevInterfaceData);
			
			HashMap<String, ObjectData> domainsInterfaceData= new HashMap<String,ObjectData>();
			currentDomainsData.add(i, domainsInterfaceData);
			HashMap<String, ObjectData> domainsPrevInterfaceData = new HashMap<String, ObjectData>();
			previousDomainsData.add(i, domainsPrevInterfaceData);
		}
	}

	/**
	 * Called on system selection changes
	 * 
	 */
	private void switchSystem() {
		// Interface slots are handed out again for each system.
		interfaceNameToIndex.clear();
		reset();
		// For the placeholder, the interfaces combo shrinks to its single 'all' item and nothing
		// is fetched; ignoreOwnRaisedEvents stays true until updateActiveInterfacesForSystem
		// clears it.
		boolean noSelectedSystem = getJComboSystems().getSelectedItem().equals(SELECT_A_SYSTEM);
		ekgP.setFilterEnableState(!noSelectedSystem);
		if (noSelectedSystem)
		{
			ignoreOwnRaisedEvents = true;
			jComboInterfaces.removeAllItems();
			jComboInterfaces.addItem(Constants.ST_ALL[0]);
			return;
		}

		// Dropping the connection makes initConnection open a new one for this system.
		systemName = getJComboSystems().getSelectedItem().toString();

		// clear connection
		systemConnection = null;
		
		// A demo-mode user never connects, since the || stops before initConnection, and is
		// refused below with its own message.
		boolean isDemoModeUser = XIVProperties.getInstance().getProperty("last_user_top").trim().equalsIgnoreCase(Constants.MODES[2]);
		if (isDemoModeUser || !initConnection())
		{
			log.warn("Couldn't connect to " + systemName);
			// A certificate error returns to no system without a login prompt.
			if (isCertificateError)
			{
				initSystemSelection();
				return;
			}
		}
		
		if (isDemoModeUser)
		{
			unauthorizedReason = BundleManager.getInstance().getMessage(Resource.messages, "TOP_DEMO_MODE_NOT_SUPPORTED");
		}
		
		// When authorized, or during login, the interface list is loaded and the first fetch runs
		// at once; restartTimer schedules the second after 1000 ms, which gives the first rates.
		if (!isDemoModeUser && (isUserAuthorizedForSystem(false) || XIVTopLogin.isDuringLogin()))
		{	
			updateActiveInterfacesForSystem();
			isFirstFetch = true;
			callBackAfterTimeout(-1);
		}
		else
		{
			reset();
			stopTableRefreshThread();
			// Communication failures show a message and return to no system; other refusals reopen
			// the login dialog with the reason, and a successful login retries the switch.
			if (isConnectionError || Constants.BAR_S_NO_COMM.equals(unauthorizedReason) ||  Constants.BAR_S_NO_COMM_BAD_IP.equals(unauthorizedReason) )
			{
				initSystemSelection();
				MessageDialogs.showMessage(unauthorizedReason, frame.getTitle());
			}
			else if (XIVTopLogin.getInstance().initAndShowLogin(XIVProperties.getInstance().getProperty("last_user_top"), unauthorizedReason != null ? unauthorizedReason : "", usernameLbl, this))
			{
				switchSystem();
			}
		}
	}

	private JComboBox getJComboSystems()
	{
		// Built once, lazily. A machine named on the command line is selected before the action
		// listener exists, so that selection fires no switch; switchSystem is queued on the event
		// thread instead.
		if (jComboSystems == null)
		{
			Vector<String> systemList = getSystemsList();
			
			String machineAsArgument = XIVState.s_preSelectedMachineName;
			boolean machineAlreadySelected = machineAsArgument != null && systemList.contains(machineAsArgument);
			ekgP.setFilterEnableState(machineAlreadySelected);
			jComboSystems = new XIVComboBox(systemList, null);
			if ( machineAlreadySelected )
			{
				jComboSystems.getModel().setSelectedItem(machineAsArgument);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						switchSystem();
					}
				});
			}

			jComboSystems.setPreferredSize(new Dimension(200, 17));
			jComboSystems.setFont(XIVImages.topComboBoxFont);

			jComboSystems.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					// Suppressed while SystemsFileChangeListener rebuilds the items.
					if ( !ignoreSystemChangedEvent )
					{
						switchSystem();
					}
				}
			});
		}
		return jComboSystems;
	}
	private JComboBox getJComboInterfaces()
	{
		// Item 0 is the 'all interfaces' entry; lockedUpdateData and refreshTable treat selected
		// index 0 as all.
		if (jComboInterfaces == null)
		{
			jComboInterfaces = new XIVComboBox("STATISTICS_ALL_COMBO");
			jComboInterfaces.addItem(Constants.ST_ALL[0]);
			jComboInterfaces.setPreferredSize(new Dimension(100, 17));
			jComboInterfaces.setFont(XIVImages.topComboBoxFont);
			jComboInterfaces.addActionListener(new ActionListener()
			{
				@Override
				public void actionPerformed(ActionEvent e)
				{
					if ( ignoreOwnRaisedEvents ){
						return;
					}
					// A new interface choice drops the old samples and fetches at once, so rates
					// restart from samples of the new choice.
					reset();
					isFirstFetch = true;
					callBackAfterTimeout(-1);
				}
			});
		}
		return jComboInterfaces;
	}

	private void updateActiveInterfacesForSystem()
	{
		if ( this.jComboInterfaces  == null )
		{
			return;
		}
		// Suppressed while the list is rebuilt, so removing and adding items triggers no fetch.
		ignoreOwnRaisedEvents = true;
		jComboInterfaces.removeAllItems();
		jComboInterfaces.addItem(Constants.ST_ALL[0]);

		ignoreOwnRaisedEvents = false;
		Object myDoc = null;

		try
		{
			// The trailing space is part of the command as sent.
			myDoc = getSystemConnection(machineIP, machineProxy, machineProxyPort).runAdminCommandForTop("service_list ");
		}
		catch (Exception e)
		{
			log.error("Couldn't get service list.");
		}
		if (myDoc != null)
		{
			Object commandElement = XMLMachine.getCommandElement(myDoc);
			int rc = XMLMachine.getXMLrc(commandElement);
			if (rc != 0)
			{
				log.error("Bad RC from system. Msg: " + XMLMachine.getXMLmsg(commandElement));
				return;
			}

			Object returnElement = XMLMachine.xmlParser.getFirstChildElement(commandElement, "return");
			if( returnElement !=null )
			{
				
				List services = XMLMachine.xmlParser.getAllSonElements(returnElement, "service");

				for (Object service : services)
				{
					String componentId = XMLMachine.xmlParser.getElementSonValueAtt(service, "component_id");
					// Only services whose component id contains the second MODULE_CO_SERVICE entry
					// and whose status is "OK" become combo items.
					if (componentId.indexOf(Constants.MODULE_CO_SERVICE[1]) < 0)
					{
						continue;
					}

					String serviceStatus = XMLMachine.xmlParser.getElementSonValueAtt(service, "status");
					if (!serviceStatus.equals("OK"))
					{
						continue;
					}
					
					// Uses the second and third colon-separated fields. Example: id "p:q:r" adds
					// the item "q r".
					StringTokenizer compIdTokenizer = new StringTokenizer(componentId, ":");
					compIdTokenizer.nextToken(); // skip the first token
					String ifcString = compIdTokenizer.nextToken();
					String ifcNumber = compIdTokenizer.nextToken();
					jComboInterfaces.addItem(ifcString + " " + ifcNumber);
				}
			}
		}
	}

	
	private JPanel getJSpinnerPullTime()
	{
		if (jSpinnerPullTime == null)
		{
			// Range 1 to 45 seconds, default 4, matching the initial pullTime of 4000 ms.
			jSpinnerPullTime = new XIVSpinObject(1,45);

			XIVLayout.setComponentSize(jSpinnerPullTime, new Dimension(40, 17));
			jSpinnerPullTime.setFieldFont(XIVImages.topComboBoxFont);
			jSpinnerPullTime.setValue(4);
			jSpinnerPullTime.addPropertyChangeListener("value", new PropertyChangeListener()
			{
				@Override
				public void propertyChange(PropertyChangeEvent e) {
					// Example: 10 seconds gives 10000 ms; a refresh runs at once and the next
					// waits the new period.
					pullTime = 1000*jSpinnerPullTime.getValue();
					callBackAfterTimeout(pullTime);
				}
			});
		}
		return jSpinnerPullTime;
	}

	private static SocketSessionCmds getSystemConnection(String address, String proxy, int proxyPort)
	{

		// Opens a connection only when none is held; setConnecting disables the controls before
		// the connection is opened and enables them after.
		if (systemConnection == null) // Create connection
		{
			Runnable after = new Runnable()
			{
				@Override
				public void run()
				{
					getInstance().setConnecting(false);
				}
			};

			Runnable before = new Runnable()
			{
				@Override
				public void run()
				{
					getInstance().setConnecting(true);
				}
			};

			new XIVSwingWorker<SocketSessionCmds>("initSystemConnection", before, after, true, getInstance())
			{
				@Override
				public SocketSessionCmds executeInBackground()
				throws Exception
				{
					systemConnection = new SocketSessionCmds(address, Constants.REMOTE_SOCKET_PORT[1], proxy, proxyPort, false,
							"XIVTop");
					return systemConnection;
				}
			}.executeTask();
		
			// On a certificate problem the user is shown the certificate; accepting it once stores
			// it as temporary under a random alias and retries with a new connection. Declining
			// returns the connection with the problem still set, which getMachineVersionSucceeded
			// turns into a certificate exception.
			if (systemConnection.isCertificateProblem() && systemConnection.getCertificate() != null)
			{
				CertificateDetailsDialog dlg =
		                new CertificateDetailsDialog(systemConnection.getCertificate(),
		                                             systemConnection.getCertificateProblem(),
		                                             CertificateDetailsDialog.CertificateDetailsDialogType.ACCEPT_ONCE_ONLY);
		        dlg.setVisible(true);
		        if (CertificateDetailsDialog.CertificateDetailsDialogResponse.ACCEPT_ONCE.equals(dlg.getResponse()))
		        {
		        	String alias = UUID.randomUUID().toString();
		            
		            SSLCertificatesManager.instance().addCertificate(MsmsCertificateAlias.CERTIFICATE_TYPE.TMP, alias, systemConnection.getCertificate());
		            
		            // Retry:
		            systemConnection = null;
		            systemConnection = getSystemConnection( address,  proxy,  proxyPort);
		        }
			}
			
		}
		
		return systemConnection;
	}

	protected void setConnecting(boolean isConnecting)
	{
		// The flag also blocks clicks on the user name; the system, interface and refresh controls
		// are disabled while connecting.
		this.isConnecting = isConnecting;
		enableAll(!isConnecting);
	}

	private void enableAll( boolean isEnabled) {
		// Fonts are set to the dialog default every time the controls are enabled or disabled.
		jComboSystems.setEnabled(isEnabled);
		jComboInterfaces.setEnabled(isEnabled);
		jSpinnerPullTime.setEnabled(isEnabled);
		jComboSystems.setFont(XIVPreloadImages.dialogDefaultFont);
		jComboInterfaces.setFont(XIVPreloadImages.dialogDefaultFont);
		jSpinnerPullTime.setFont(XIVPreloadImages.dialogDefaultFont);
	}

	private static boolean getMachineVersionSucceeded(String machineIP, String machineProxy, int machineProxyPort) throws Exception
	{
		// Connects, checks certificate and status, then runs version_get. Returns false on no
		// reply or a non-zero return code, else stores the parsed version on the connection; a
		// version that fails to parse is only logged and true is still returned.
		SocketSessionCmds sysConn = getSystemConnection(machineIP, machineProxy, machineProxyPort);
		
		if (sysConn.isCertificateProblem())
		{
		    throw new SSLCertificatesManager.MsmsCertificateException(new X509Certificate[]{sysConn.getCertificate()}, null);
		}
		
		// These statuses become UnknownHostException, which initConnection counts as a connection
		// error rather than a general failure.
		if (ViewUtils.contains(CONNECTION_ERROR_CODES, sysConn.getConnectionStatus()))
        {
            throw new UnknownHostException(sysConn.getConnectionStatus());
        }
		
		Object myDoc = sysConn.runAdminCommandForTop("version_get");
		if (myDoc == null)
		{
			return false;
		}

		// Parsing the response and looking for return code
		Object commandElement = XMLMachine.getCommandElement(myDoc);
		int rc = XMLMachine.getXMLrc(commandElement);
		if (rc != 0)
		{
			return false;
		}
		if (myDoc != null)
		{
			// Retrieving the 'return' element that contains the version
			// element
			Object returnElement = XMLMachine.xmlParser.getFirstChildElement(commandElement, "return");
			if (returnElement != null)
			{
				Object versionElement = AdministratorCmd.getVersionElementFromReturnElement(returnElement);
				
				try
				{
					// Get the version number and its relevant system version
					// information.
					String fullSystemVersion = AdministratorCmd.getVersionFromVersionElement(versionElement);
					String version = SystemState.getVersionFromFullVersion(fullSystemVersion);
					sysConn.setSystemVersion(SystemState.getVersionByString(version));
				}
				catch (Exception e)
				{
					log.debug("Error parsing version number: " + e.getMessage());
				}
			}
			log.debug("After loading system version");
		}
		
		return true;
		
	}

	private boolean initConnection()
	{
		// The stored active manager is one-based and is decremented to index the addresses;
		// updateSystemActiveManager later receives the index plus one.
		SystemConfiguration system = XIVSystems.getInstance().getSystem(null, systemName);
		activeManager = system.getActiveManager();
		managementNo = system.getMachineIPsCount();

		// set initial ip to try
		machineIP = system.getMachineIP(--activeManager);
		machineProxy = system.getProxyIP();
		machineProxyPort = system.getProxyPort();
		// Trying managers in this system until one succeeds
		try
		{
			// Each manager address is tried once, starting with the active one. Example: 3
			// managers with stored value 3 try indexes 2, 0, 1.
			for (int i = 0; i < managementNo; i++)
			{
				try
				{
					boolean rc = false;

					try
					{
						// Reset per attempt, so only the last attempt's outcome remains.
						isCertificateError = false;
						isConnectionError = false;
						// Check connection to the current manager
						
						rc = getMachineVersionSucceeded(machineIP, machineProxy, machineProxyPort);
						
					}
					catch (SSLCertificatesManager.MsmsCertificateException ce)
					{
						// A certificate problem ends the search at once; other failures move on to
						// the next manager.
						isCertificateError = true;
						return false;
					}
					catch (UnknownHostException e)
					{
						isConnectionError = true;
					}
					catch (Exception e)
					{
						log.warn("Couldn't get version from system " +systemName+". Error: " + e.getMessage(), e);
					}
					
					if (rc)
					{
						return true;
					}
					// No communication
					log.info("Manager " + machineIP + " is not active. Going to try next one ...");
					// Wraps past the last manager to index 0, saves the new index as active and
					// drops the connection, so the next attempt reconnects.
					if (++activeManager >= managementNo) activeManager -= managementNo;
					machineIP = system.getMachineIP(activeManager);
					XIVSystems.getInstance().updateSystemActiveManager(systemName, activeManager + 1);
					systemConnection = null;
				}
				catch (Exception e)
				{
					log.error(e.getMessage(), e);
				}
			}
			return false;
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
			return false;
		}
	}

	@SuppressWarnings("unused")
	@Override
	public void callBackAfterTimeout(int timePassed)
	{
		// TimeThread callbacks may arrive off the event thread; the refresh always starts on it.
		if ( SwingUtilities.isEventDispatchThread() )
		{
			doRefresh();
		}
		else
		{
			SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					doRefresh();
				}
			});
		}
	}
	
	private void doRefresh()
	{
		// Cancels the pending timer, so two refresh chains cannot run side by side.
		if ( autoRefreshThread != null )
		{
			autoRefreshThread.interrupt();
			autoRefreshThread = null;
		}
		// Wait cursor during the first fetch after a change or while connecting.
		if (isFirstFetch || isConnecting )
    	{
    		getInstance().setCursor(XIVPreloadImages.WaitCursor);
    	}
    	else
    	{
    		getInstance().setCursor(XIVPreloadImages.DefaultCursor);
    	}
    	
		// No fetch while the placeholder is selected, or while the combo shows a system other than
		// systemName.
		if (getJComboSystems().getSelectedItem().equals(SELECT_A_SYSTEM) 
			|| systemName != null && !systemName.equals( getJComboSystems().getSelectedItem().toString() ) )
		{
			return;
		}
		if (mousePressed) // prevents table selectionlisteners from being overrun
		{
			// Schedules another attempt one period later instead of refreshing now.
			restartTimer();
			return;
		}
		
		
		if ( swUpdateTask != null && ( !swUpdateTask.isDone() || !swUpdateTask.isCancelled() ) )
		{
			swUpdateTask.cancel(true);
		}

		// updateData runs off the event thread; done runs on it, where tables and chart are
		// updated and the next timer is started, so each period counts from the end of a refresh.
		swUpdateTask = new SwingWorker<Void, Void>()
		{
			@Override
			protected Void doInBackground() throws Exception {
				
				try
				{
					updateData();
				}
				catch (Exception e)
				{
					log.warn("exception while trying to parse response and update tables", e);
				}
				
				return null;
			}
			
			@Override
			protected void done() {
				
				refreshUI();
				
				restartTimer();
			}
		};
		swUpdateTask.execute();

	}

	private void restartTimer()
	{
		// Each timer fires once, 1000 ms after a first fetch and pullTime after any other;
		// isFirstFetch is cleared here.
		autoRefreshThread = new TimeThread(isFirstFetch ? 1000 : pullTime, -1, this);
		isFirstFetch = false;
		autoRefreshThread.start();
	}
	
	private void refreshUI()
	{
		
		// The chart receives the raw current samples of every slot before the tables are rebuilt.
		ekgP.updateHosts(currentHostsData);
		ekgP.updateVolumes(currentVolumesData);
		ekgP.updateDomains(currentDomainsData);
		
		// refresh data anyways to remove old objects
		dataVector = new Vector<Vector<Vector<Object>>>();
		// Whether the chart was empty decides below whether refreshTable widens the chart's value
		// ranges.
		isFreshChart = ekgP.testAndSetIsChartEmpty();
		
		try
		{
			long currentTimeMillis = System.currentTimeMillis();
			Second second = new Second(new Date(currentTimeMillis));
			// One timestamp for the whole cycle, so all three tables add chart points for the same
			// second.
			ekgP.updateTimeRange(currentTimeMillis);
			
			// For each table: first update table then push the new data to the
			// objects' charts
			// Volumes table:			
			refreshTable(VOLUMES_INDEX, second);
			// Refresh Hosts table:
			refreshTable(HOSTS_INDEX, second);
			// Refresh Domain table:
			refreshTable(DOMAIN_INDEX,second);
			ekgP.rescale();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		// Current samples become previous ones. Each call copies every slot's maps but sets only
		// its own slot's time, so after the loop every slot's time is copied.
		for (int i = 0; i < MAX_INODES; i++)
		{
			copyCurrentToPrevious(i);
		}
		
	}

	private void stopTableRefreshThread()
	{
		if (autoRefreshThread != null)
		{
			autoRefreshThread.interrupt();
		}
		autoRefreshThread = null;
	}

	/**
	 * Update data by running the simple statistics command on the system.
	 * 
	 */
	private void updateData() {
		try
		{
			// Same lock as reset; the fetch and parsing run under it.
			lock.lock();
			lockedUpdateData();
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		finally
		{
			lock.unlock();
		}
	}

	private void lockedUpdateData() {
		// Marks entries stored during this fetch.
		iterationPassedFlag = !iterationPassedFlag;
		log.debug("Going to refresh the volumes table and the hosts table data at " + System.currentTimeMillis());

		// Assumed version until the connection reports one.
		SystemState.Version systemVersion = SystemState.Version.Version_10_0;
		Object myDoc = null;
		String returnItemStr = "inode";
		String command = null;
		String[] pathElems = null;
		String lastElem = null;
		SocketSessionCmds systemConn = null;
		try
		{
			systemConn = getSystemConnection(machineIP, machineProxy, machineProxyPort);
			systemVersion = systemConn.getSystemVersion();
			
			final SystemState.Version version = systemVersion;
			// inode_get_simple_stats when multi-tenancy is supported; otherwise a conf_get path
			// that differs for versions at or above Version_11_0. The trailing space in the
			// conf_get forms is sent as is.
			if (FeatureSupport.Feature.MultiTenancy.isSupported(systemVersion))
			{
				command = returnItemStr + "_get_simple_stats";
			}
			else
			{
				command = isGen3(systemVersion) ? "conf_get path=misc.remote_status." + returnItemStr
						+ ".simple_stats " : "conf_get path=status." + returnItemStr + "_simple_stats ";
			}
			// This runs on a worker thread, so the panels change on the event thread.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					if (FeatureSupport.Feature.MultiTenancy.isSupported(version))
					{
						tablesPanel.add(domainsPanel);
					}
					else
					{
						tablesPanel.remove(domainsPanel);
					}
					tablesPanel.revalidate();
					ekgP.updateDomainsRadio(version);
				}
			});
			
			// Without a reply myDoc stays null, and the branch below handles it.
			myDoc = systemConn.runAdminCommandForTop(command);
		}
		catch (Exception e)
		{
			log.error("Couldn't refresh table data.");
		}
		// A failed fetch while a real system is selected resets the selection to index 0, on the
		// event thread. That fires the combo listener and switches to "no system".
		if (myDoc == null)
		{
			// Neither a certificate problem nor a failure while the placeholder is selected
			// triggers this.
			if( (systemConn == null || !systemConn.isCertificateProblem()) && getJComboSystems().getSelectedIndex() > 0)
			{
				final String systemName = (String)getJComboSystems().getSelectedItem();
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						getJComboSystems().setSelectedIndex(0);
						MessageDialogs.showMessage(
								XIVProperties.getInstance().getMessageProperty("XIVTOP_SYSTEM_COMM_LOSS", new Object[]{systemName}),
						BundleManager.getInstance().getMessage(Resource.tooltips, "STATISTICS_TOP"));
					}
				});
			}
			return;
		}
		// A non-zero return code clears all tables and samples; reset takes the lock this thread
		// already holds.
		Object commandElement = XMLMachine.getCommandElement(myDoc);
		int rc = XMLMachine.getXMLrc(commandElement);
		if (rc != 0)
		{
			log.error("Bad RC from system. Msg: " + XMLMachine.getXMLmsg(commandElement));
			reset();
			return;
		}

		Object returnElement = XMLMachine.xmlParser.getFirstChildElement(commandElement, "return");
		if ( returnElement != null)
		{

            // Tokenize command
			Object currentElem = null;
			// For inode_get_simple_stats the interface elements are children of the return element
			// named inode_simple_stats; for conf_get the path after "path=" is walked. Example:
			// "misc.remote_status.inode.simple_stats " walks misc, remote_status and inode, then
			// collects children named simple_stats.
			if (FeatureSupport.Feature.MultiTenancy.isSupported(systemVersion))
			{
                pathElems = new String[]{command};
                lastElem ="inode_simple_stats";
                currentElem = returnElement;
			}
			else
			{
				pathElems = command.split("path=")[1].split("\\.");
				lastElem = pathElems[pathElems.length - 1].trim();

				currentElem = XMLMachine.xmlParser.getFirstChildElement(returnElement, pathElems[0]);
			}
            // Stops quietly when the reply lacks the first path element.
            if ( currentElem == null )
            {
                return;
            }
            for (int i = 1; i < pathElems.length - 1; i++)
            {
                if (currentElem != null)
                {
                    currentElem = XMLMachine.xmlParser.getFirstChildElement(currentElem, pathElems[i]);
                }
            }
            
            
            // Each element found is one interface; its simple_stats child holds the counters.
            List interfaces = XMLMachine.xmlParser.getAllSonElements(currentElem, lastElem);
            
            // Index 0 is the 'all' entry.
            boolean allInterfaces = getJComboInterfaces().getSelectedIndex() == 0; // If the first item is selected
            
            noInterfaces=interfaces.size();
            
            for (int returnedInterfacesIndex = 0; returnedInterfacesIndex < noInterfaces; returnedInterfacesIndex++)
            {
                String interfaceId = XMLMachine.xmlParser.getElementAttributeValue(interfaces.get(returnedInterfacesIndex), "id").toString();
                // With one interface chosen, its id must equal "100" followed by the combo label
                // from the eleventh character on.
                if ( allInterfaces || interfaceId.equals("100" + getJComboInterfaces().getSelectedItem().toString().substring(10)) )
                {
                	// Slot for this interface id, assigned the first time the id is seen.
                	int j=getInterfaceRealIndex(interfaceId);
                	 
                    // Get simple stats:
                    Object statElement = XMLMachine.xmlParser.getFirstChildElement(interfaces.get(returnedInterfacesIndex), "simple_stats");
                    if (statElement != null)
                    {
                    	try
            			{
                    		// The reply's time divided by 1,000,000; when it is not a number the
                    		// local clock in seconds is used. refreshTable divides counter
                    		// differences by the difference of these times.
                    		currentTime[j] = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(statElement, "time"))/1000000.0;
            			}
            			catch ( Exception e )
            			{
            				// Fall back to the local time when 'time' is not numeric
    						currentTime[j] = System.currentTimeMillis() / 1000.0;
            			}
                        
                        // Each kind is parsed into a new map that replaces the slot's map, so
                        // objects absent from this reply drop out of the current sample.
                        List volumesList = XMLMachine.xmlParser.getAllSonElements(statElement, "volume_stats");
                        List hostsList = XMLMachine.xmlParser.getAllSonElements(statElement, "host_stats");
                        List domainList= XMLMachine.xmlParser.getAllSonElements(statElement, "domain_stats");
                        // Parse volumes data
                        HashMap<String, ObjectData> newVolumesData = new HashMap<String, ObjectData>(volumesList.size());
                        for (int i = 0; i < volumesList.size(); i++)
                        {
                            updateCurrentResults(volumesList.get(i), newVolumesData);
                        }

                        // remove then add at j keeps every other slot at its position.
                        currentVolumesData.remove(j);
                        currentVolumesData.add(j, newVolumesData);
                        // Parse hosts data
                        HashMap<String, ObjectData> newHostsData = new HashMap<String, ObjectData>(hostsList.size());
                        for (int i = 0; i < hostsList.size(); i++)
                        {
                            updateCurrentResults(hostsList.get(i), newHostsData);
                        }
                        
                        currentHostsData.remove(j);
                        currentHostsData.add(j, newHostsData);
                        
                        // Parse domains data
                        HashMap<String, ObjectData> newDomainsData = new HashMap<String, ObjectData>(domainList.size());
                        for (int i = 0; i < domainList.size(); i++)
                        {
                            updateCurrentResults(domainList.get(i), newDomainsData);
                        }
                        
                        currentDomainsData.remove(j);
                        currentDomainsData.add(j, newDomainsData);                                                
                    }
                }
            }
        }
    }
	
	protected int getInterfaceRealIndex(String interfaceId)
	{
		// Unseen ids are appended, so slots follow the order ids first appear. Example: ids x then
		// y get slots 0 and 1.
		int interfaceIndex=interfaceNameToIndex.indexOf(interfaceId);
		if ( interfaceIndex == -1 )
		{
			interfaceIndex=interfaceNameToIndex.size();
			interfaceNameToIndex.add(interfaceId);
		}
		return interfaceIndex;
	}

	private boolean isGen3(SystemState.Version systemVersion) {
		// True for Version_11_0 and above.
		return systemVersion.isHigherOrEquals(SystemState.Version.Version_11_0);
	}

    
    private Vector<HashMap<String, ObjectData>> getCurrentDataByIndex(int objectIndex)
    {
    	// 0 is volumes, 1 hosts, any other index domains.
    	return objectIndex== VOLUMES_INDEX  ? currentVolumesData : objectIndex == HOSTS_INDEX ? currentHostsData : currentDomainsData;
	}
    private Vector<HashMap<String, ObjectData>> getPrevDataByIndex(int objectIndex)
    {
    	return objectIndex== VOLUMES_INDEX  ? previousVolumesData : objectIndex == HOSTS_INDEX ? previousHostsData : previousDomainsData;
	}
    
    @SuppressWarnings("static-access")
	private void refreshTable(int objectIndex, RegularTimePeriod second)
	{
		// A local copy of maxIOPS
		long maxIOPS = -1;
		// Highest values seen this cycle, tracked only while the chart was empty.
		double maxLatency = -1;
		long maxBW = -1;

		// dataVector:
		dataVector.add(objectIndex, new Vector<Vector<Object>>());

		// Check if we are viewing all interfaces or just one
		boolean allInterfaces = getJComboInterfaces().getSelectedIndex() == 0;

		// Seconds between the two samples of the current slot.
		double timeDiff;
		
		// Aggregate deltas due to multiple interface data
		HashMap<String, Long> objIDtoAccumLatencyDeltas = new HashMap<String, Long>(); 
		// Per object, running totals over interfaces of counter differences and of rates, used
		// when all interfaces are shown.
		HashMap<String, Long> objIDtoAccumIOsDeltas = new HashMap<String, Long>(); 

		// Aggregate accumulations of rates due to multiple interface data
		HashMap<String, Long> objIDtoAccumBW = new HashMap<String, Long>(); 
		HashMap<String, Long> objIDtoAccumIOPS = new HashMap<String, Long>(); 

		/* Cycle on number of inodes */
		for (int j = 0; j < this.MAX_INODES; j++)
		{
			
			// Rows start empty each cycle: an object gets its row from the first interface that
			// reports it, and later interfaces update that row.
			Vector<HashMap<String, ObjectData>> currentTableData =  getCurrentDataByIndex(objectIndex);
			Vector<HashMap<String, ObjectData>> previousTableData = getPrevDataByIndex(objectIndex);
			// A slot with no earlier sample has nothing to subtract from.
			if (previousTime[j] <= 0)
			{
				// No previous data to compare against
				continue;
			}
			for (String objectID : currentTableData.get(j).keySet())
			{
				String name = currentTableData.get(j).get(objectID).name;
				
				// An object must appear in both samples of the slot to give a rate.
				if (LOOPBACK_HOST_NAME.equals(name) || !previousTableData.get(j).containsKey(objectID) )
				{
					continue;
				}
				timeDiff = (currentTime[j] - previousTime[j]);
				long iosDelta = currentTableData.get(j).get(objectID).io - previousTableData.get(j).get(objectID).io;
				long latencyDelta = currentTableData.get(j).get(objectID).latency
						- previousTableData.get(j).get(objectID).latency;
				// Intervals under one second give 0 IOPS and 0 bandwidth. Example: 500 more I/Os
				// over 2.0 s give 250 IOPS.
				long iops = timeDiff < 1 ? 0: (long) (iosDelta / timeDiff);
				// Block difference over twice the interval; it is divided by 1024 further down.
				long bw = timeDiff < 1 ? 0 : (long) ((currentTableData.get(j).get(objectID).blocks - previousTableData
								.get(j).get(objectID).blocks) / (2 * timeDiff));
				double latency = 0;
				// Latency difference per I/O, divided as whole numbers, so the fraction is
				// dropped. Example: 30000 over 10 I/Os gives 3000, shown as 3.0 after the division
				// by 1000.
				double localLatency = timeDiff < 1 || iosDelta < 1 ? 0 : latencyDelta / iosDelta;

				// -1 until an earlier interface of this cycle has added the object.
				int rowIndex = findRowByObjectID(objectIndex, objectID);
				
				// With all interfaces shown, IOPS and bandwidth add up across interfaces, and once
				// the object has a row its latency is the summed latency difference over the
				// summed I/O difference. Example: (ios 10, latency 200) then (30, 1000) give 20,
				// then 1200 / 40 = 30.
				if (allInterfaces)
				{
					// Accumulate the data of all interfaces
					bw = getAccum(objIDtoAccumBW, objectID, bw);
					iops = getAccum(objIDtoAccumIOPS, objectID, iops);

					long accumIOsDeltas = getAccum(objIDtoAccumIOsDeltas, objectID, iosDelta);
					long accumLatencyDeltas = getAccum(objIDtoAccumLatencyDeltas, objectID,
							latencyDelta);
					
					if ( rowIndex!= -1)
					{
						latency =  accumIOsDeltas == 0 ? 0 : accumLatencyDeltas / accumIOsDeltas;
					}
					else
					{
						latency = localLatency;
					}
				}
				else
				{
					latency = localLatency;
				}
				// Latency divided by 1000 and bandwidth by 1024 for display.
				latency = latency / 1000;

				bw = bw / 1024;

				// A negative rate aborts the whole table refresh below.
				if (iops >= 0 && latency >= 0 && bw >= 0)
				{
					if (rowIndex == -1)
					{
						rowIndex = addResultToTableModel(objectIndex, objectID, name, iops, latency, bw);
					}
					else
					{
						updateTableModelWithResult(objectIndex, rowIndex, objectID, name, iops, latency, bw);
					}
					// Values are read back from the row, which after accumulation holds the totals
					// over the interfaces so far.
					long iopsValue = getTableModelIOPSValue(objectIndex, rowIndex); 
					double latencyValue = getTableModelLatencyValue(objectIndex, rowIndex);
					long bwValue = getTableModelBWValue(objectIndex, rowIndex);
						
					// handle chart
					boolean objectIsShownInChart = ekgP.isObjectSelected(name);
					// History of objects no longer charted is dropped.
					if( !objectIsShownInChart )
					{
						if (selectedObjectsChartData.containsKey(name))
						{
							selectedObjectsChartData.remove(name);
						}
					}
					else
					{
						// One observation: IOPS, latency, bandwidth and the current second, at the
						// positions of the *_INDEX constants.
						ArrayList<Object> fullObservation= new ArrayList<Object>();
						fullObservation.add(IOPS_INDEX,new Long(iopsValue));
						fullObservation.add(LATENCY_INDEX,new Double(latencyValue));
						fullObservation.add(BW_INDEX,new Long( bwValue));
						Second currSecond =new Second();
						fullObservation.add(TIME_INDEX,currSecond);
						
						
						ArrayList<ArrayList<Object>> objectData = null ;
						if( !selectedObjectsChartData.containsKey(name) )
						{
							objectData = new ArrayList<ArrayList<Object>>();
							objectData.add(fullObservation);
							selectedObjectsChartData.put(name, objectData);
						}
						else
						{
							objectData = selectedObjectsChartData.get(name);
							objectData.add(objectData.size(), fullObservation);
						}
						// At most one observation is removed per cycle, once the oldest is more
						// than 60000 ms older than the new one.
						ArrayList<Object> oldestObservation = objectData.get(0);
						Second time = (Second) oldestObservation.get(TIME_INDEX);
						if( currSecond.getFirstMillisecond() - time.getFirstMillisecond()> (MAX_EKG_ITEM_AGE*1000) )
						{
							objectData.remove(0);
						}
					} 
					
					// The multi-range view gets all three values; the single view gets only the
					// metric chosen in the chart panel.
					if (ekgP.isMultiRangeView())
					{
						if ( objectIsShownInChart )
						{
							ekgP.addObjectFullObservations(iopsValue, latencyValue, bwValue, second);
							// On an empty chart the value ranges follow the largest values added
							// this cycle.
							if ( isFreshChart )
							{
								maxIOPS = Math.max(iopsValue, maxIOPS);
								maxLatency = Math.max(latencyValue, maxLatency);
								maxBW = Math.max(bwValue, maxBW);
								ekgP.updateValuesRange(maxIOPS, maxLatency, maxBW);
							}
						}
					}
					else
					{
						if ( objectIsShownInChart )
						{
								if (ekgP.showIOPS)
								{
									ekgP.addObjectObservation(name, iopsValue, second);
								}
								else if (ekgP.showLatency)
								{
									ekgP.addObjectObservation(name, latencyValue, second);
								}
								else if (ekgP.showBW)
								{
									ekgP.addObjectObservation(name, bwValue, second);
								}
							if ( isFreshChart )
							{
								maxIOPS = Math.max(iopsValue, maxIOPS);
								maxLatency = Math.max(latencyValue, maxLatency);
								maxBW = Math.max(bwValue, maxBW);
								ekgP.updateValuesRange(maxIOPS, maxLatency, maxBW);
							}
						}
					}
				}
				else
				{
					// Logs the raw counters and leaves without setting the model's rows or
					// restoring the selection this cycle; the interface number logged is the slot
					// plus 4.
					log.error("Negative value(s) bug => " + "name(id): " + name + "("
									+ currentTableData.get(j).get(objectID).id + ")"
									+ ", ios(curr/prev): " 
									+ currentTableData.get(j).get(objectID).io + "/"
									+ previousTableData.get(j).get(objectID).io + ",iops: " + iops + ", latency: "
									+ currentTableData.get(j).get(objectID).latency + "/"
									+ previousTableData.get(j).get(objectID).latency + ", blocks: "
									+ currentTableData.get(j).get(objectID).blocks + "/"
									+ previousTableData.get(j).get(objectID).blocks + ", bw: " + bw
									+ ". ifc (curr/prev time): " + (j + 4) + "(" + currentTime[j]
											+ "/" + previousTime[j] + ").");
					return;
				}
			} // end of for currentTableData names
		}// end of for MAX_INODES
		
		
		
		// Hands the rebuilt rows to the model, which fires a data change.
		try
		{
			// Change data in table
			((dynamicTableModel) tableModel[objectIndex]).setDataVector(dataVector.get(objectIndex));
		}
		catch (Exception e)
		{
			log.error(e.getMessage(), e);
		}
		
		// A data change clears the JTable selection, so the rows of charted objects are selected
		// again.
		restoreTableSelection(objectIndex);
	}
	
	// Returns the index of the table's objects in the chart panel
	private int getTableIndexById(String id)
	{
		// Volumes 1, hosts 2, any other id 12.
		return id.equals(VOLUMES_TABLE_ID) ? 1 : id.equals(HOSTS_TABLE_ID) ? 2 : 12;
	}
	
	private void restoreTableSelection(int objectIndex )
	{
		
		// Accepts a table index or the chart's domain index 12.
		objectIndex=objectIndex==12? DOMAIN_INDEX:objectIndex;
		
		JTable currentTable = table[objectIndex];
		int selectedObjectsIndex =getTableIndexById(currentTable.getName());
		String[] currentSelectedObjects = ekgP.getCurrentSelectedObjects(selectedObjectsIndex);
	
		// With Shift held the selection is cleared first, so a narrowed range leaves no stale rows
		// selected.
		if( isShiftPressed )
		{
			currentTable.clearSelection();
		}
		
		int viewIndex = currentTable.convertColumnIndexToView(1);
		
		// Each charted name selects every row with that name; empty entries are skipped.
		for( int k=0; k<currentSelectedObjects.length; k++)
		{
			if( Util.isEmpty(currentSelectedObjects[k]) ) 
			{
				continue;
			}
		
			for( int row=0; row<currentTable.getRowCount(); row++ )
			{
				String currentObjectName = currentTable.getValueAt(row, viewIndex).toString();
				if( currentSelectedObjects[k].equals(currentObjectName) )
				{
					currentTable.addRowSelectionInterval(row, row);
				}
			}
		}
	}
	
	// Clears the selection of the given table and of its objects in the chart
	public void clearTableSelection(int objectIndex)
	{
		// Callers pass a chart index less one, so domains arrive as 11; a table index passes as is.
		objectIndex=objectIndex==11 ?DOMAIN_INDEX:objectIndex;
		JTable currentTable = table[objectIndex];
		int selectedObjectsIndex = getTableIndexById(currentTable.getName());
		// Clears the chart's objects for this table as well as the table's rows.
		ekgP.clearSelection(selectedObjectsIndex);
		currentTable.clearSelection();
	}
	
	private long getAccum(HashMap<String, Long> objIDtoAccums, String objectID,
			long value) {
		long result;
		// Adds value to the object's total and returns the new total; the first value starts it.
		// Example: 5 then 7 return 5 and 12.
		if( !objIDtoAccums.containsKey(objectID) )
		{
			result = value;
			objIDtoAccums.put(objectID, value);
		}
		else
		{
			result = objIDtoAccums.get(objectID) + value;
			objIDtoAccums.put(objectID, result);
		}
		return result;
	}

	public void insertExistingDataToChart(String name)
	{
		// Adds every stored observation of the named object to the chart; an object without
		// history adds nothing.
		if( !selectedObjectsChartData.containsKey(name) )
		{
			return;
		}
		
		ArrayList<ArrayList<Object>> objectData = selectedObjectsChartData.get(name);
		
		// The multi-range view gets all three values; otherwise only the metric the chart panel
		// shows.
		boolean multiAxis = ekgP.isMultiRangeView();
		for( ArrayList<Object> singleObservation : objectData )
		{
			double iopsValue = (Long)singleObservation.get(IOPS_INDEX);
			double latencyValue = (Double)singleObservation.get(LATENCY_INDEX);
			double bwValue = (Long)singleObservation.get(BW_INDEX);
			Second time = (Second)singleObservation.get(TIME_INDEX);
			if( multiAxis )
			{
				ekgP.addObjectFullObservations(iopsValue, latencyValue, bwValue, time);
			}
			else 
			{
				if( ekgP.showIOPS ) {
					ekgP.addObjectObservation(name, iopsValue, time);
				}
				else if( ekgP.showLatency) {
					ekgP.addObjectObservation(name, latencyValue, time);
				}
				else if( ekgP.showBW) {
					ekgP.addObjectObservation(name, bwValue, time);
				}
			}
		}
	}
	
	private long getTableModelIOPSValue(int objectIndex, int rowIndex)
	{
		// Rows hold Long, Double and Long in columns 2 to 4.
		return (Long)dataVector.get(objectIndex).get(rowIndex).get(2);
	}
	
	private double getTableModelLatencyValue(int objectIndex, int rowIndex)
	{
		return (Double)dataVector.get(objectIndex).get(rowIndex).get(3);
	}

	private long getTableModelBWValue(int objectIndex, int rowIndex)
	{
		return (Long)dataVector.get(objectIndex).get(rowIndex).get(4);
	}
	
	private void updateTableModelWithResult(int objectIndex, int rowIndex, String objectID, String name, long iops, double latency,
			long bw)
	{
		// Changes the row in place; the key in column 0 stays.
		Vector<Object> rowVec = dataVector.get(objectIndex).get(rowIndex);
		rowVec.setElementAt(name, 1);
		rowVec.setElementAt(new Long(iops), 2);
		rowVec.setElementAt(new Double(latency), 3);
		rowVec.setElementAt(new Long(bw), 4);
	}

	/**
	 * @param objectIndex
	 *            The table index of the object
	 * @param objectID
	 *            The id of the object
	 * @return -1 if object is not already represented in the table, else returns
	 *         the row number to update
	 */
	private int findRowByObjectID(int objectIndex, String objectID)
	{
		// Linear search on the hidden key column.
		for (int i = 0; i < dataVector.get(objectIndex).size(); i++)
		{
			if (dataVector.get(objectIndex).get(i).get(0).toString().equals(objectID)) return i;
		}
		return -1;
	}

	/**
	 * @param objectIndex
	 *            The table index of the object
	 * @param objectID
	 *            The id of the object
	 * @param name
	 *            The name of the object
	 * @param iops
	 *            The current IOPS value for the object
	 * @param latency
	 *            The current average latency for the object
	 * @param bw
	 *            The current bandwidth of the object
	 * @return The number of the inserted result row
	 */
	private int addResultToTableModel(int objectIndex, String objectID, String name, long iops, double latency,
			long bw) {
		Vector<Object> oneRow = new Vector<Object>();
		oneRow.add(objectID);
		oneRow.add(name);
		oneRow.add(new Long(iops));
		oneRow.add(new Double(latency));
		oneRow.add(new Long(bw));
		// Appended at the end; the index stays valid for the cycle, since rows are only appended.
		int rowIndex = dataVector.get(objectIndex).size();
		dataVector.get(objectIndex).add(rowIndex, oneRow);
		return rowIndex;
	}

	// Takes data from a statistics element to the data objects of current values
	private void updateCurrentResults(Object data, HashMap<String, ObjectData> currInterfaceData)
	{
		// Keyed by uid when the element has one, otherwise by name.
		int id = Integer.parseInt(XMLMachine.xmlParser.getElementAttributeValue(data, "id"));
		String name = XMLMachine.xmlParser.getElementSonValueAtt(data, "name");
		String objectID = name;
		if ( XMLMachine.xmlParser.getAllSonElements(data, "uid").size() > 0 )
		{
			objectID = XMLMachine.xmlParser.getElementSonValueAtt(data, "uid");
		}
		long io = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "ios"));
		// Entries with zero I/O are not stored, so such objects have no sample and give no row.
		if (io == 0) // Not updating data objects with entries without any IO for
		// efficiency
		{
			return;
		}

		long latency = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "latency"));
		long blocks = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "blocks"));
		
		// Each fetch fills a new map, so a key already present with this fetch's flag is the same
		// object reported twice, and its counters are added together.
		if (currInterfaceData.containsKey(objectID))
		{
			// Same object found in table
			if (currInterfaceData.get(objectID).flag == iterationPassedFlag)
			{
				mergeTwoInstances(currInterfaceData, objectID, io, latency, blocks);
			}
			else
			{
				// New entry received => update (delete and insert)
				currInterfaceData.remove(objectID);
				// An entry from an earlier fetch is replaced.
				currInterfaceData.put(objectID, new ObjectData(id, name, io, latency, blocks, iterationPassedFlag));
			}
		}
		else
		{
			// Adding 'new' object to table
			currInterfaceData.put(objectID, new ObjectData(id, name, io, latency, blocks, iterationPassedFlag));
		}
	}
	

	
	private void mergeTwoInstances(HashMap<String, ObjectData> ifc, String objectID, long io, 
			long latency, long blocks)
	{
		// Adds the counters to the stored entry. Example: ios 10 and 15 give 25.
		ObjectData existingItem = ifc.get(objectID);
		existingItem.io += io;
		existingItem.latency += latency;
	    existingItem.blocks += blocks;
	}


	// Takes current results data object to previous results data object
	private void copyCurrentToPrevious(int ifNode)
	{
		// Deep copy of every slot's current maps through ObjectData.clone.
		for (int i = 0; i < this.MAX_INODES; i++)
		{
			previousVolumesData.get(i).clear();
			for (String objectID : currentVolumesData.get(i).keySet())
			{
				previousVolumesData.get(i).put(objectID, currentVolumesData.get(i).get(objectID).clone());
			}
			
			previousHostsData.get(i).clear();
			for (String objectID : currentHostsData.get(i).keySet())
			{
				previousHostsData.get(i).put(objectID, currentHostsData.get(i).get(objectID).clone());
			}
			
			previousDomainsData.get(i).clear();
			for (String objectID : currentDomainsData.get(i).keySet())
			{
				previousDomainsData.get(i).put(objectID, currentDomainsData.get(i).get(objectID).clone());
			}
		}
		
		// Only this slot's time is copied.
		previousTime[ifNode] = currentTime[ifNode];
	}

	private void initializeLookAndFeel() // set the global look & feel for the
	// application
	{
		// The look and feel is installed only when neither the portal GUI nor a look and feel
		// whose scroll bar UI name contains "xiv" is present.
		boolean isLookAndFeelWasInitiated = XIVPortal.isGuiInitialized() || 
											UIManager.getLookAndFeelDefaults().get("ScrollBarUI").toString().contains("xiv");
		if (!isLookAndFeelWasInitiated)
		{
			XIVPortal.initializeLookAndFeel();
			CommonImages.getInstance().load();
		}
			
	}

	private void initializeModel(int objectIndex, int tableIndex)
	{
		// New empty read-only model with this table's column titles.
		tableModel[objectIndex] = new dynamicTableModel(columnNames[objectIndex], 0);
	}

	public void createAndShowGUI(final boolean showLoginScreen)
	{
		// A later call reuses the frame: it is shown again and, when a machine was given, the
		// login dialog is hidden and that machine is selected and connected.
		if (frame != null)
		{
			frame.setIconImages(CommonImages.appIconList[5]);
			frame.setVisible(true);
			frame.requestFocus();
			if (!Util.isEmpty(XIVState.s_preSelectedMachineName))
			{
				XIVTopLogin.getInstance().setVisible(false);
				String machineAsArgument = XIVState.s_preSelectedMachineName;
				jComboSystems.getModel().setSelectedItem(machineAsArgument);
				switchSystem();
				underlineUsername(false);
			}
			return;
		}
		// First call: builds the frame around the singleton panel.
		CommonImages.getInstance().load();
		frame = new JFrame(BundleManager.getInstance().getMessage(Resource.tooltips, "STATISTICS_TOP"))
		{
			@Override
			public void setVisible(boolean b)
			{
				// The launcher is told only when the frame goes from hidden to visible.
				if (!isVisible() && b)
				{
					AbstractLauncher.windowOpened();
				}
				super.setVisible(b);
			}
		};
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowClosing(WindowEvent e)
			{
				// Cleanup is queued to run after the close event.
				AbstractLauncher.windowClosed();
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						initTop();
					}
				});
			}

			public void initTop()
			{
				// Closing the window drops the frame and the singleton, so the next open builds
				// everything new, and stops this instance's activity listener and session timer.
				Toolkit.getDefaultToolkit().removeAWTEventListener(activityListener);
				// initSystemSelection then returns the old panel to no system and stops its
				// refresh.
				getXivSessionTimer().stop();
				frame = null;
				instance = null;
				XIVTopLogin.clearInstance();
				XIVTopArguments.disposeInstance();
				initSystemSelection();
			}
		});
		// Closing disposes the frame; windowClosing above runs first.
		frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
		// Reads the static singleton, so getInstance must have run before this.
		instance.setOpaque(true);
		frame.setContentPane(instance);
		frame.setIconImages(CommonImages.appIconList[5]);
		// Width is always 1024, since topW (900) is smaller; height sums the frame insets, 20
		// pixels, the control bar and the panels' preferred height, and is at least winMinHeight.
		int minWidth = topW;
		int minHeight = frame.getInsets().top + 20 + controlP.getPreferredSize().height
				+ epm.getMainPanel().getPreferredSize().height + frame.getInsets().bottom;
		minWidth = Math.max(minWidth, 1024);
		minHeight = Math.max(minHeight, XIVPreloadImages.winMinHeight);
		Dimension minimumSize = new Dimension(minWidth, minHeight);
		frame.setMinimumSize(minimumSize);
		frame.setPreferredSize(minimumSize);
		frame.setSize(minimumSize);
		frame.setLocationRelativeTo(null);
		// Losing focus closes the about window.
		frame.addWindowListener(new WindowAdapter()
		{
			@Override
			public void windowDeactivated(WindowEvent e)
			{
				super.windowDeactivated(e);
				closeAboutWindow();
			}
		});
		// Registers the frame with the layers manager before it is shown.
		LayersManager.getInstance().initLayers(frame, true);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				frame.setVisible(true);
				// With no user on the command line the login dialog opens; either way the label
				// shows the last user.
				if (showLoginScreen)
				{
					XIVTopLogin.getInstance().initAndShowLogin(XIVProperties.getInstance().getProperty("last_user_top"), null, XIVTop.this);
					usernameLbl.setText(XIVProperties.getInstance().getProperty("last_user_top"));
				}
				else
				{
					String topUser = XIVProperties.getInstance().getProperty("last_user_top");
					usernameLbl.setText(topUser);
				}
				getXivSessionTimer().init();
			}
		});
	}

	private void closeAboutWindow()
	{
		// Nothing to do when no about window is open.
		if (aboutWindow == null)
		{
			return;
		}
		aboutWindow.setVisible(false);
		aboutWindow.dispose();
		aboutWindow = null;
		// Undoes the frame disabling done by launchAboutDialog.
		frame.setEnabled(true);
	}

	public static void main(String[] args)
	{
		// Standalone start with no launcher window.
		initialize(args, null);
	}

	public static void initialize(String[] args, final AbstractLauncher topLauncher)
	{
		// Logging is configured first, so everything after it writes to the TOP log.
		XIVAppender.configureLogger("XIVTop", "log4j-xivtop.lcf");
		TOP_MODE = true;
		if (topLauncher != null)
		{
			topLauncher.updateStatus(BundleManager.getInstance().getMessage(Resource.messages, "XIV_TOP_LOADING"), null);
		}
		// Cleared before parsing, which may set it when a user is passed; the login dialog opens
		// only when it stays false.
		XIVState.s_wasTopUserGivenAsParameter = false;
		XIVTopArguments.getInstance().parseArguments(args);
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				// The frame is built on the event thread; the launcher is disposed in a later
				// event, after the queued showing of the frame.
				getInstance().createAndShowGUI(!XIVState.s_wasTopUserGivenAsParameter);
				SwingUtilities.invokeLater(new Runnable()
				{
					@Override
					public void run()
					{
						disposeLauncher(topLauncher);
					}
				});
			}
		});
	}

	public static void disposeLauncher(AbstractLauncher launcher)
	{
		// Hides and disposes the launcher, then tries to focus the panel; failures in either step
		// are only logged.
		if (launcher != null)
		{
			log.debug("Disposing Launcher");
			try
			{
				launcher.setVisible(false);
				launcher.dispose();
				launcher = null;
			}
			catch (Exception e)
			{
				log.warn("Launcher was disposed already.");
			}
			log.debug("Focusing to main frame");
			try
			{
				getInstance().requestFocus();
			}
			catch (Exception e)
			{
				log.warn("Can't focus to main frame. User will have to focus manually.");
			}
		}
	}

	private boolean isUserAuthorizedForSystem(boolean isInit)
	{
		// Checks in order a connection error, a missing password, a complete address and proxy,
		// then the user's category from the system; each refusal sets unauthorizedReason.
		if (isConnectionError)
		{
			unauthorizedReason = Constants.BAR_S_NO_COMM_ERROR;
			return false;
		}
		if (XIVState.s_userTopPass == null)
		{
			log.warn("No Password Provided! User is unauthorized for P10 systems ");
			unauthorizedReason = BundleManager.getInstance().getMessage(Resource.messages, "TOP_NO_PASSWORD_PROVIDED");
			return false;
		}
		// Without a machine address, proxy and proxy port the user is refused and the reason is
		// left as it was.
		if (machineIP != null && machineProxy != null && machineProxyPort != -1)
		{
			// isInit opens a connection when none is held; otherwise the existing one is used as
			// it is.
			SocketSessionCmds systemConn = isInit ? getSystemConnection(machineIP, machineProxy, machineProxyPort)
					: systemConnection;
			HashMap<String, String> loginMap = AdministratorCmd.getInstance().launchGetDataAsMapCommand(systemConn);
			String loginCode = loginMap.get("error");
			// "none" means the login succeeded; technician, security admin and operations admin
			// categories are still refused.
			if (loginCode.equals("none"))
			{
				String userCategory = loginMap.get("category");
				updateUserCategory(userCategory);
				if (UserCategories.USER_TECH.equals(UserCategories.getUserCategory(userCategory)))
				{
					unauthorizedReason = BundleManager.getInstance().getMessage(Resource.tooltips, "TECH_USER");
					return false;
				}
				if (UserCategories.USER_SECURITY_ADMIN.equals(UserCategories.getUserCategory(userCategory)))
				{
					unauthorizedReason = Constants.SEC_ADMIN_NOT_PERMITTED;
					return false;
				}
				if (UserCategories.USER_OPS_ADMIN.equals(UserCategories.getUserCategory(userCategory)))
				{
					unauthorizedReason = Constants.OPS_ADMIN_NOT_PERMITTED;
					return false;
				}
				unauthorizedReason = null;
				return true;
			}
			// A failed login shows the category as none.
			updateUserCategory("none");
			log.warn("Login failed! Error: " + loginCode);
			if (ViewUtils.contains(CONNECTION_ERROR_CODES, loginCode))
			{
				unauthorizedReason = Constants.BAR_S_NO_COMM_ERROR;
			}
			// The reason comes from the first matching rule: user or password codes, then
			// BAD_RC_FROM_ASERVER, then the code's display message, replaced by BAR_S_NO_COMM when
			// that message equals the code itself.
			if (NOT_AUTHENTICATED_CODES.contains(loginCode))
			{
				unauthorizedReason = Constants.BAR_S_GENERAL_USER_PASS;
			}
			else if (loginCode.equals("BAD_RC_FROM_ASERVER"))
			{
				unauthorizedReason = Constants.BAR_S_NO_COMM_BAD_IP;
			}
			else
			{
				unauthorizedReason = SystemState.getUserDisplayMessage(loginCode);
				if (loginCode.equals(unauthorizedReason))
				{
					unauthorizedReason = Constants.BAR_S_NO_COMM;
				}
			}
			return false;
		}
		return false;
	}

	private void printTableData(Vector<HashMap<String, ObjectData>> tableData, double time)
	{
		// Debug output of every slot's counters for one kind.
		for (int i = 0; i < MAX_INODES; i++)
		{
			for (String objectID : tableData.get(i).keySet())
			{
				System.out.println("        " + objectID + "=> io: " + tableData.get(i).get(objectID).io + ",latency: "
						+ tableData.get(i).get(objectID).latency + ",blocks: " + tableData.get(i).get(objectID).blocks);
			}
		}
	}

	private void printResultObject(Object data, int ifc)
	{
		// Debug output of one statistics element; the interface number printed is the slot plus 4.
		long io = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "ios"));
		long latency = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "latency"));
		long blocks = Long.parseLong(XMLMachine.xmlParser.getElementSonValueAtt(data, "blocks"));
		String name = XMLMachine.xmlParser.getElementSonValueAtt(data, "name");
		System.out.println(name + " (ifc: " + (ifc + 4) + "): io: " + io + ",latency: " + latency + ",blocks: " + blocks);
	}

	@Override
	protected void paintComponent(Graphics g)
	{
		// Gradient from 45% of the height down to 150 pixels above the bottom, then the header bar
		// images across the top.
		Graphics2D g2d = (Graphics2D) g.create();
		Point2D startPoint = new Point2D.Float(0.0F, getHeight() * 45 / 100.0F);
		Point2D endPoint = new Point2D.Float(0.0F, getHeight() - 150);
		g2d.setPaint(new GradientPaint(startPoint, XIVPreloadImages.portalBGTopColor, endPoint,
				XIVPreloadImages.portalBGBottomColor));
		g2d.fill(new Rectangle(0, 0, getWidth(), getHeight()));
		g.drawImage(XIVPreloadImages.barLeftBG, 1, 2, this);
		g.drawImage(XIVPreloadImages.barMidBG, 1 + XIVMachineLayout.headerLWidth, 2,
				getWidth() - 2 * XIVMachineLayout.headerLWidth - 2, XIVMachineLayout.headerLHeight, this);
		g.drawImage(XIVPreloadImages.barRightBG, getWidth() - XIVMachineLayout.headerLWidth - 1, 2, this);
	}

	/**
	 * Non-editable table model whose data vector can be replaced
	 */
	private class dynamicTableModel extends DefaultTableModel
	{
		private static final long serialVersionUID = 12L;

		// Constructor for dynamic table model
		public dynamicTableModel(Object[] colID, int rowCount)
		{
			super(colID, rowCount);
		}

		// No editing of cells
		@Override
		public boolean isCellEditable(int row, int col)
		{
			// Cells are display only.
			return false;
		}

		@Override
		public Class<?> getColumnClass(int col)
		{
			return colClass[col];
		}

		/**
		 * These three notifications are empty; the model reports changes through
		 * fireTableDataChanged in setDataVector and through the inherited notifications it does
		 * not override.
		 */
		@Override
		public void fireTableRowsInserted(int row, int col)
		{
		}

		@Override
		public void fireTableRowsUpdated(int row, int col)
		{
		}

		@Override
		public void fireTableCellUpdated(int row, int col)
		{
		}
		
		public void setDataVector(Vector<Vector<Object>> dataVector)
		{
			// Assigns the inherited DefaultTableModel field, not XIVTop's static dataVector; the
			// given rows are used without copying.
			this.dataVector = (Vector) dataVector;
			fireTableDataChanged();
		}
	}

	private final class XIVTopTableCellRenderer extends DefaultTableCellRenderer implements XIVTooltipable
	{
		private static final long serialVersionUID = 12L;

		/**
		 * Colors of the value part and the unit part in the first visible row.
		 */
		private final String INLINE_UNIT_COLOR = XIVHierarchyFilterComboBox.getColorHex(Color.GRAY);
		private final String INLINE_SIZE_COLOR = XIVHierarchyFilterComboBox.getColorHex(Color.BLACK);
		boolean selected = false;
		private String tooltipText = null;

		@Override
		public Component getTableCellRendererComponent(final JTable table, Object value, boolean isSelected,
				boolean hasFocus, int row, int column)
				{
			
			// Kept for paintComponent, which draws the selection background itself because the
			// renderer is not opaque.
			selected = isSelected;
			StringBuilder tableValue = new StringBuilder();
			StringBuilder tooltipValue = new StringBuilder();
			if (value != null)
			{
				// A unit suffix only for the latency and bandwidth columns, and only in the first
				// visible row, so each column states its unit once.
				String units = getUnitsForColumn(table, column);
				String clippedText = ViewUtils.getClippedText(value.toString(), table.getFontMetrics(this.getFont()), table.getColumnModel().getColumn(column).getWidth() - 10);

				// Text is clipped to the column width less 10 pixels; a clipped value gets a
				// tooltip with the full value, plus the unit in the first visible row.
				if (units != null && getLeadingRow(table) == row)
				{
					if (!clippedText.equals(value.toString()))
					{
						tooltipValue.append(value.toString());
						tooltipValue.append(units);
					}
					tableValue.append("<html><font color=").append(INLINE_SIZE_COLOR).append(">")
					.append(clippedText.toString()).append("</font>");
					tableValue.append("<font color=" + INLINE_UNIT_COLOR + ">" + units + "</font>");
				}
				else {
					if (!clippedText.equals(value.toString()))
					{
						tooltipValue.append(value.toString());
					}
					tableValue.append(value.toString());
				}
			}
			tooltipText = tooltipValue.toString().trim();

			setForeground(table.getForeground());
			setFont(table.getFont());
			setBorder(BorderFactory.createEmptyBorder(0, 5, 0, 5));
			setText(tableValue.toString());
			return this;
				}

		public String getUnitsForColumn(JTable table, int column) {
			String units = null;
			String columnName = table.getColumnName(column);
			// Compared with the volumes titles; all three tables use the same latency and
			// bandwidth titles, so this covers each table.
			if (columnName.equals(columnNames[0][3]))
			{
				units = tableUnits.get(3);
			}
			else if (columnName.equals(columnNames[0][4]))
			{
				units = tableUnits.get(4);
			}
			return units;
		}

		/**
		 * @param table
		 * @return the first visible row of the table
		 */
		private int getLeadingRow(JTable table) {
			int leadingRow;
			Rectangle visibleRect = table.getVisibleRect();
			Point leadingPoint;
			// In right-to-left layout the leading corner is the top right.
			if (getComponentOrientation().isLeftToRight()) {
				leadingPoint = new Point(visibleRect.x, visibleRect.y);
			} else {
				leadingPoint = new Point(visibleRect.x + visibleRect.width - 1, visibleRect.y);
			}
			leadingRow = table.rowAtPoint(leadingPoint);
			return leadingRow;
		}

		
        public JToolTip createToolTip()
        {
            return XIVToolTip.createToolTip(this);
        }

        public Point getToolTipLocation(MouseEvent event)
        {
            return XIVToolTip.getTooltipLocation(event, this);
        }

		@Override
		protected void paintComponent(Graphics g)
		{
			Graphics2D g2d = (Graphics2D) g;

			// The selection fill stops one pixel short of the bottom, where the separator line is
			// drawn.
			if (selected)
			{
				g2d.setColor(XIVImages.selectedBG);
				g2d.fillRect(0, 0, getWidth(), getHeight() - 1);
			}
			ViewUtils.enableAntiAliasing(g2d);
			
			super.paintComponent(g);

			g.setColor(XIVImages.tableGrpBorder[0]);
			g.drawLine(0, getHeight() - 1, getWidth() - 1, getHeight() - 1);
		}

		@Override
		public String getToolTipText() {
			// No tooltip when nothing was clipped.
			if (Util.isEmpty(tooltipText)) {
				return null;
			}

			 return tooltipText;
		}

	}

	/**
	 * Number formatter that keeps its limits in a spinner model
	 * 
	 */
	private final class XIVNumberFormatter extends NumberFormatter
	{
		/**
		 * Formatter whose limits live in the spinner model, so the field and the model share one
		 * range.
		 */
		private final SpinnerNumberModel model;

		public XIVNumberFormatter(SpinnerNumberModel model)
		{
			this.model = model;
			// The value class follows the model's current value; invalid edits are blocked and
			// valid ones commit at once.
			setValueClass(model.getValue().getClass());
			setAllowsInvalid(false);
			setCommitsOnValidEdit(true);
		}

		public void setMinimum(Comparable min)
		{
			model.setMinimum(min);
		}

		public Comparable getMinimum()
		{
			return model.getMinimum();
		}

		public void setMaximum(Comparable max)
		{
			model.setMaximum(max);
		}

		public Comparable getMaximum()
		{
			return model.getMaximum();
		}
	}

	public JFrame getFrame()
	{
		return frame;
	}

	public static boolean isTopMode()
	{
		return TOP_MODE;
	}
	
	public static synchronized boolean hasInstance()
	{
		// Synchronized like getInstance.
		return instance != null;
	}

	
	/**
	 * One-shot 100 ms timer, restarted on every resize of the volumes panel.
	 */
	private final Timer expandPanelResizeTimer = new Timer(100, new ActionListener(){
		
		@Override
        public void actionPerformed(ActionEvent e)
        {
			tablesResized(volumesP.getHeight());
        }
	});
	
	public void tablesResized( final int newHeight )
	{
		// Height left for rows after the 21-pixel header and the shadow; the remainder modulo the
		// row height sizes the filler labels. Example: 200 pixels left gives 200 % 21 = 11, and
		// each filler becomes 10 pixels high.
		int heightWithoutHeaderAndShadow = newHeight - 21 - XIVLayout.tableSmallShadowHeight;
		int heightToFixLastRow = heightWithoutHeaderAndShadow % 21;
		XIVLayout.setComponentSize(lblVolumesRowComplemental, new Dimension(1, heightToFixLastRow - 1));
		volumesP.revalidate();
		volumesP.repaint();
		XIVLayout.setComponentSize(lblHostsRowComplemental, new Dimension(1, heightToFixLastRow - 1));
		hostsP.revalidate();
		hostsP.repaint();
		XIVLayout.setComponentSize(lblDomainsRowComplemental, new Dimension(1, heightToFixLastRow - 1));
		domainsP.revalidate();
		domainsP.repaint();
	}
    
    
    /**
     * Refills the systems combo when the systems file changes, keeping the selection while that
     * system still exists.
     */
    private class SystemsFileChangeListener implements Observer
    {
        @Override
        public void update(Observable o, Object arg)
        {
            XIVProperties.buildSystems(XIVProperties.getInstance().getSystemsPath(), SystemsManager.getInstance().getSystemFile());
            Vector<String> systemsList = getSystemsList();
            String lastSelectedSystem = getJComboSystems().getSelectedItem().toString();
            
            // Events are suppressed while the items are replaced.
            ignoreSystemChangedEvent = true;
            getJComboSystems().removeAllItems();
            for (int i = 0; i < systemsList.size() ; i++)
            {
                getJComboSystems().addItem(systemsList.get(i));
            }
            // A kept selection is restored without a switch; when the system is gone, events are
            // enabled before index 0 is selected, so the listener switches to no system.
            if (systemsList.contains(lastSelectedSystem))
            {
                getJComboSystems().setSelectedItem(lastSelectedSystem);
                ignoreSystemChangedEvent = false;
            }
            else
            {
                ignoreSystemChangedEvent = false;
                getJComboSystems().setSelectedIndex(0);
            }
        }
        
    }
    
    protected Vector<String> getSystemsList()
    {
    	// Names starting with "~~~" are left out; the rest are sorted ignoring case, and the
    	// placeholder goes to index 0.
    	Vector<String> systemList = new Vector<String>();
        for(int i=0;i<XIVSystems.getInstance().size();i++) // adding systems
        {
        	String systemName = XIVSystems.getInstance().getSystem(i).getMachineName();
        	if (!systemName.startsWith("~~~"))
        	{
        		systemList.add(systemName);
        	}
        }
        Collections.sort(systemList, ViewUtils.comparatorIgnoreCase);
        systemList.add(0, SELECT_A_SYSTEM);
        		
        return systemList;
    }
    
    private AboutWindow aboutWindow = null;
    
    @Override
	public void showAboutWindow()
	{
    	// Menu command; same as the about button.
    	launchAboutDialog();
	}
	
	@Override
	public void exitApplication()
	{
		// Hides the frame and tells the launcher; the windowClosing cleanup does not run for this.
		frame.setVisible(false);
		AbstractLauncher.windowClosed();
	}


	public void initSystemSelection()
	{
		// Clears data, stops refreshing, selects the placeholder and runs switchSystem for it,
		// leaving the interfaces combo with only its 'all' item.
		reset();
		stopTableRefreshThread();
		getJComboSystems().setSelectedIndex(0);
		switchSystem();
	}
	
	protected XivSessionTimer getXivSessionTimer()
	{
		// Created once per panel with the general properties file, the session_timeout key, its
		// default and the timeout listener.
		if( xivSessionTimer ==  null )
		{
			xivSessionTimer = new XivSessionTimer(
										XIVProperties.userPropertiesPath+"xiv-general.properties",
										XIVProperties.getInstance(),
										"session_timeout", 
										Constants.SESSION_TIMEOUT_DEFAULT_VALUE,
										timeoutActionListener);	
			
		}
		return xivSessionTimer;
	}
}
