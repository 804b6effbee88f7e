package com.obtaren.windows;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import com.obtaren.launcher.LauncherConstants;

/**
 * The small window that shows while an application starts: its name and a status line. The
 * application's main window replaces it (the application disposes it).
 * <p>
 * It also counts the program's open windows: the program ends when the last one closes. The
 * launcher window itself is not counted.
 */
public abstract class AbstractLauncher extends JFrame {

	private static final long serialVersionUID = 1L;

	/** the bundled settings of the launcher and the About window */
	static final String PROPERTIES_FILE = "launcher.properties";

	/**
	 * Only the synchronized static methods below touch this count, so they share the class lock.
	 */
	private static int openWindows = 0;

	/**
	 * These defaults stay in use when launcher.properties gives no window.width or window.height.
	 */
	protected int windowWidth = 420;
	protected int windowHeight = 170;

	private JPanel jContentPane = null;
	private final JLabel statusLabel = new JLabel(" ", SwingConstants.CENTER);

	protected AbstractLauncher() {
		setUndecorated(true);
	}

	/** @return the key of the application's title and version in launcher.properties */
	public abstract String getApplicationKey();

	/** starts the application; it disposes the launcher when its main window shows */
	public abstract void launchApplication(String[] args);

	/** shows the launcher and launches the application */
	public abstract void start(String[] args);

	protected abstract void close();

	protected abstract void error(String string);

	protected abstract void info(String string);

	protected abstract void debug(String string);

	protected abstract Properties getProperties();

	/**
	 * @return the settings in launcher.properties (empty if it is missing)
	 */
	static Properties loadBundledProperties() {
		Properties properties = new Properties();
		// The name has no leading slash, so the file is looked up next to this class, in
		// com/obtaren/windows.
		try (InputStream in = AbstractLauncher.class.getResourceAsStream(PROPERTIES_FILE)) {
			// A missing resource yields null and leaves the Properties empty.
			if (in != null)
				properties.load(in);
		} catch (IOException e) {
			System.out.println("Error : cannot read " + PROPERTIES_FILE + ": " + e);
		}
		return properties;
	}

	/**
	 * Loads launcher.properties and takes the window size and the title from it.
	 * @param args the command line, shown in the debug output
	 */
	protected Properties createAndLoadDefaultProperties(String[] args) {
		debug("Starting with " + args.length + " argument(s)");
		Properties properties = loadBundledProperties();
		// The file is also reported as missing when it exists but holds no entries.
		if (properties.isEmpty())
			error(PROPERTIES_FILE + " not found, using defaults");
		try {
			// Width and height are parsed one at a time. With window.width=500 and
			// window.height=abc, the window is 500 by 170.
			windowWidth = Integer.parseInt(properties.getProperty("window.width", String.valueOf(windowWidth)));
			windowHeight = Integer.parseInt(properties.getProperty("window.height", String.valueOf(windowHeight)));
		} catch (NumberFormatException e) {
			error("Bad window size in " + PROPERTIES_FILE + ": " + e.getMessage());
		}
		// Unlike the content pane, a missing title here gives an empty string, not the key.
		setTitle(properties.getProperty(getApplicationKey() + ".title", ""));
		return properties;
	}

	/**
	 * @return the panel with the application's name and version and the status line
	 */
	protected JPanel getJContentPane() {
		// The panel is built on the first call. Later calls return the same panel, so the status
		// label is added only once.
		if (jContentPane == null) {
			jContentPane = new JPanel(new BorderLayout());
			jContentPane.setBackground(Color.white);
			jContentPane.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createLineBorder(Color.gray), BorderFactory.createEmptyBorder(10, 10, 10, 10)));
			// The bundled file is read when the subclass has no properties yet.
			Properties properties = getProperties() != null ? getProperties() : loadBundledProperties();
			String key = getApplicationKey();
			JLabel name = new JLabel(properties.getProperty(key + ".title", key), SwingConstants.CENTER);
			name.setFont(name.getFont().deriveFont(Font.BOLD, 22f));
			JLabel version = new JLabel("Version " + properties.getProperty(key + ".version", ""), SwingConstants.CENTER);
			JPanel names = new JPanel(new BorderLayout());
			names.setOpaque(false);
			names.add(name, BorderLayout.CENTER);
			names.add(version, BorderLayout.SOUTH);
			jContentPane.add(names, BorderLayout.CENTER);
			statusLabel.setForeground(Color.gray);
			statusLabel.setBorder(BorderFactory.createEmptyBorder(12, 0, 0, 0));
			jContentPane.add(statusLabel, BorderLayout.SOUTH);
		}
		return jContentPane;
	}

	/**
	 * Shows the text in the status line.
	 * @param status the text
	 * @param detail shown after the text when not null, e.g. a count or a name
	 */
	public void updateStatus(String status, Object detail) {
		// With status "Loading" and detail 3, the text is "Loading 3".
		final String text = detail == null ? status : status + " " + detail;
		info(text);
		// Any thread may call this method. The log line is written at once, but the label changes
		// only on the event thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				statusLabel.setText(text);
			}
		});
	}

	/** centres the window on the screen */
	protected void centerWindow() {
		Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
		// The current size is used, so size the window before calling this. A 1920-pixel screen
		// and a 420-pixel window give x = 750.
		setLocation((screen.width - getWidth()) / 2, (screen.height - getHeight()) / 2);
	}

	/** shows the wait cursor over the launcher while the application loads */
	protected void OverrideGetCursotPatch() {
		setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	/**
	 * On macOS, hooks the About and Quit items of the application menu to the implementer.
	 */
	protected void addMacSupportIfNeeded(final MacMenuImplementer implementer) {
		// Off macOS, or without Desktop support, the menu items keep their default behaviour.
		if (!LauncherConstants.isMacOS || !Desktop.isDesktopSupported())
			return;
		Desktop desktop = Desktop.getDesktop();
		if (desktop.isSupported(Desktop.Action.APP_ABOUT))
			desktop.setAboutHandler(e -> implementer.showAboutWindow());
		if (desktop.isSupported(Desktop.Action.APP_QUIT_HANDLER))
			desktop.setQuitHandler((e, response) -> {
				// The application closes its window first. performQuit then lets the system go on
				// with the quit.
				implementer.exitApplication();
				response.performQuit();
			});
	}

	/** counts a window of the program that was shown */
	public static synchronized void windowOpened() {
		openWindows++;
	}

	/** counts a window of the program that was closed; the program ends when none is left */
	public static synchronized void windowClosed() {
		// Any close brings the count to zero or below, and the program then exits, even after a
		// close with no matching open.
		openWindows--;
		if (openWindows <= 0)
			System.exit(0);
	}
}
