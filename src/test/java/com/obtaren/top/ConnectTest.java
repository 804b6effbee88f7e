/*
 * Drives the real XIVTop window under JUnit against a system answering at UP and a manager address
 * with nothing behind it, then reads the outcome from XIVTop's private fields by reflection: the
 * combo's selection, the user-category label and the held connection. One XIVTop instance, the
 * systems file, the recorded dialog list and the certificate answer are shared by all tests, so
 * @Before resets the selection, clears the record and sets the default answer and credentials
 * first. Tests change the selection on the event thread and check right after invokeAndWait
 * returns, while a background thread keeps dismissing whatever dialogs the switch opened.
 */
package com.obtaren.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obtaren.XIVImages;
import com.obtaren.XIVProperties;
import com.obtaren.common.Constants;
import com.obtaren.common.FeatureSupport;
import com.obtaren.common.XIVComponents.Dialog.XIVDialogFrame;
import com.obtaren.dialogs.certManagement.CertificateDetailsDialog;
import com.obtaren.dialogs.certManagement.CertificateDetailsDialog.CertificateDetailsDialogResponse;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.manager.SocketSessionCmds;
import com.obtaren.ssl.MsmsCertificateAlias;
import com.obtaren.ssl.SSLCertificatesManager;
import com.obtaren.state.SystemState;
import com.obtaren.state.SystemState.Version;
import com.obtaren.state.XIVState;
import com.obtaren.windows.AboutWindow;
import com.obtaren.windows.AbstractLauncher;
import com.obtaren.windows.relatedActions.ValidityCheckResult;
import com.obtaren.xcli.common.XivSessionTimer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListenerProxy;
import java.awt.event.ActionListener;
import java.awt.event.ContainerAdapter;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Connecting XIVTop to a system (the stand-in at UP; nothing listens at DOWN): managers in turn,
 * the certificate, the version and the user's authorization. A daemon thread answers the modal
 * dialogs the program shows and records them in {@link #shown}. The main window it shows also
 * opens the About window from its logo button, loses the system when a poll gets no answer, and is
 * closed and opened again.
 */
public class ConnectTest
{
	private static final String UP = "127.0.0.21";
	private static final String DOWN = "127.0.0.20";
	private static StandIn standIn;
	private static File systemsFile;
	private static XIVTop top;
	private static JComboBox<?> systems;
	/**
	 * Read by the answering thread on the event thread and set by tests on the main thread, hence
	 * volatile.
	 */
	private static volatile CertificateDetailsDialogResponse certAnswer;
	/** "cert", "login:" + the login dialog's reason, "message:" + a message's text */
	private static final List<String> shown = new CopyOnWriteArrayList<String>();

	@BeforeClass
	public static void start() throws Exception
	{
		// StandIn.start brings up the system at UP reporting full version "11.5.0", which the
		// first test expects to see as Version_11_5.
		standIn = StandIn.start(UP, "11.5.0");
		// trusted, as if accepted once; the certificate test starts without it
		SSLCertificatesManager.instance().addCertificate(MsmsCertificateAlias.CERTIFICATE_TYPE.TMP, "stand-in",
				new SocketSessionCmds(UP, Constants.REMOTE_SOCKET_PORT[1], "", 0, false, "test").getCertificate());
		File home = Files.createTempDirectory("connect").toFile();
		systemsFile = new File(home, "xiv-systems");
		// Each line holds a name, its managers separated by commas, and a number; "twoManagers"
		// lists DOWN first so connecting must fall back to the second manager.
		Files.write(systemsFile.toPath(), Arrays.asList("twoManagers " + DOWN + "," + UP + " 1", "single " + UP + " 1",
				"down " + DOWN + " 1"));
		// The temporary home makes the program read and rewrite the systems file written above.
		XIVTopArguments.getInstance().parseArguments(new String[] { "-h", home.getPath(), "-u", "admin", "-p", "pw" });
		SwingUtilities.invokeAndWait(() -> {
			top = XIVTop.getInstance();
			top.createAndShowGUI(false);
		});
		systems = (JComboBox<?>) field(XIVTop.class, top, "jComboSystems");
		// Every 100 ms it runs answerDialogs on the event thread; an exception is only printed, so
		// one failed answer does not stop later ones.
		Thread answerer = new Thread(() -> {
			while (true)
			{
				try
				{
					SwingUtilities.invokeAndWait(ConnectTest::answerDialogs);
					Thread.sleep(100);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		// As a daemon the endless loop does not keep the JVM alive after the last test.
		answerer.setDaemon(true);
		answerer.start();
	}

	@AfterClass
	public static void stop() throws Exception
	{
		standIn.stop();
	}

	/** No system selected, no refresh pending, the system file's change seen. */
	@Before
	public void deselect() throws Exception
	{
		for (int i = 0; i < 2; i++)
		{
			SwingUtilities.invokeAndWait(top::initSystemSelection);
			Thread.sleep(1200);
		}
		// Cleared only after the waits, so dialogs from the previous test or the deselection
		// itself are not counted.
		shown.clear();
		certAnswer = CertificateDetailsDialogResponse.ACCEPT_ONCE;
		// These credentials are expected to log in as Storage Administrator, as the category
		// checks below show.
		login("admin", "admin123");
	}

	@Test(timeout = 60000)
	public void firstManagerDownSecondAnswers() throws Exception
	{
		select("twoManagers");

		// A successful connect leaves the combo on the chosen system, whereas failures below reset
		// it to index 0.
		assertEquals("twoManagers", systems.getSelectedItem());
		// The number at the end of the system's line changes from 1 to 2 after the connection goes
		// through the second manager.
		assertTrue(Files.readAllLines(systemsFile.toPath()).contains("twoManagers " + DOWN + "," + UP + " 2"));
		assertEquals("(Storage Administrator)", category());
		SocketSessionCmds connection = connection();
		assertEquals(SocketSessionCmds.CONNECTED, connection.getConnectionStatus());
		assertEquals(Version.Version_11_5, connection.getSystemVersion());
	}

	@Test(timeout = 60000)
	public void untrustedCertificateRejectedOrAcceptedOnce() throws Exception
	{
		((Map<?, ?>) field(SSLCertificatesManager.class, SSLCertificatesManager.instance(), "certificates")).clear();
		certAnswer = CertificateDetailsDialogResponse.REJECT;
		select("single");
		assertEquals(Arrays.asList("cert"), shown);
		// Rejecting the certificate cancels the switch and the combo returns to its first item.
		assertEquals(0, systems.getSelectedIndex());
		assertTrue(connection().isCertificateProblem());

		certAnswer = CertificateDetailsDialogResponse.ACCEPT_ONCE;
		select("single");
		assertEquals(Arrays.asList("cert", "cert"), shown);
		assertEquals("single", systems.getSelectedItem());
		assertFalse(connection().isCertificateProblem());
		assertEquals("(Storage Administrator)", category());

		// The second connect in the same run must reuse the acceptance, so no certificate dialog
		// is recorded at all.
		deselect();
		select("single");
		assertEquals("accepted for this run: no dialog", Arrays.asList(), shown);
		assertEquals(SocketSessionCmds.CONNECTED, connection().getConnectionStatus());
	}

	@Test(timeout = 60000)
	public void refusedCategoriesShowTheLoginWithTheirMessage() throws Exception
	{
		// Each row gives user, password, the expected category label and the message the login
		// dialog shows when refusing that category.
		String[][] cases = { { "tech", "tech123", "(Technician)", BundleManager.getInstance().getMessage(Resource.tooltips, "TECH_USER") },
				{ "secadmin", "sec123", "(Security Administrator)", Constants.SEC_ADMIN_NOT_PERMITTED },
				{ "opsadmin", "ops123", "(Operations Administrator)", Constants.OPS_ADMIN_NOT_PERMITTED } };
		for (String[] c : cases)
		{
			// Deselecting first clears the record, so each case sees only its own login dialog.
			deselect();
			login(c[0], c[1]);
			select("single");
			assertEquals(c[0], Arrays.asList("login:" + c[3]), shown);
			assertEquals(c[2], category());
		}
	}

	@Test(timeout = 60000)
	public void wrongPasswordOrUserShowsTheLoginAgain() throws Exception
	{
		login("admin", "wrong");
		select("single");
		assertEquals(Arrays.asList("login:" + Constants.BAR_S_GENERAL_USER_PASS), shown);
		// With a wrong password no category is known, so the label shows empty parentheses.
		assertEquals("()", category());

		deselect();
		login("nobody", "admin123");
		select("single");
		// An unknown user gets the same general message as a wrong password, so the two cases
		// cannot be told apart from the dialog.
		assertEquals(Arrays.asList("login:" + Constants.BAR_S_GENERAL_USER_PASS), shown);
	}

	@Test(timeout = 60000)
	public void noManagerAnsweringShowsTheCommunicationMessage() throws Exception
	{
		select("down");
		// With no manager answering, a message is shown instead of the login dialog and the
		// selection goes back to the first item.
		assertEquals(Arrays.asList("message:" + Constants.BAR_S_NO_COMM_ERROR), shown);
		assertEquals(0, systems.getSelectedIndex());
	}

	@Test(timeout = 60000)
	public void logoButtonOpensTheAboutWindowAndAClickOnItClosesIt() throws Exception
	{
		// AbstractLauncher.loadBundledProperties reads the same resource from the same package, so
		// the expected title and version come from what the About window itself shows.
		Properties launcher = new Properties();
		try (InputStream in = AboutWindow.class.getResourceAsStream("launcher.properties"))
		{
			launcher.load(in);
		}
		JFrame frame = (JFrame) field(XIVTop.class, null, "frame");
		// The logo button is found by icon identity, and the click runs on the event thread like a
		// user's.
		SwingUtilities.invokeAndWait(() -> ((AbstractButton) find(frame,
				c -> c instanceof AbstractButton && ((AbstractButton) c).getIcon() == XIVImages.logoIcon)).doClick());
		AboutWindow about = (AboutWindow) field(XIVTop.class, top, "aboutWindow");
		assertTrue(about.isShowing());
		// While the About window shows, the main frame is disabled.
		assertFalse(frame.isEnabled());
		String title = launcher.getProperty("ABOUT_TOP.title");
		String version = "Version " + launcher.getProperty("ABOUT_TOP.version");
		assertTrue(find(about, c -> c instanceof JLabel && title.equals(((JLabel) c).getText())) != null);
		assertTrue(find(about, c -> c instanceof JLabel && version.equals(((JLabel) c).getText())) != null);

		// A press on the content pane reaches AboutWindow's mouse listener, which disposes the
		// window.
		SwingUtilities.invokeAndWait(() -> about.getContentPane().dispatchEvent(new MouseEvent(about.getContentPane(),
				MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1)));
		// An empty task queued behind the press returns only after events the press posted have
		// been handled, so the checks read the state after them.
		SwingUtilities.invokeAndWait(() -> { });
		assertFalse(about.isDisplayable());
		assertTrue(frame.isEnabled());
	}

	@Test(timeout = 60000)
	public void pollWithoutAnAnswerChangesTheWindowOnlyOnTheEventThread() throws Exception
	{
		// A connected system gives the poll below something to lose.
		select("single");
		List<Boolean> onEventThread = new CopyOnWriteArrayList<Boolean>();
		ContainerListener panels = new ContainerAdapter()
		{
			@Override
			public void componentAdded(ContainerEvent e)
			{
				onEventThread.add(SwingUtilities.isEventDispatchThread());
			}
		};
		// Both listeners record whether each window change happened on the event thread.
		ActionListener combo = e -> onEventThread.add(SwingUtilities.isEventDispatchThread());
		JPanel tables = (JPanel) field(XIVTop.class, top, "tablesPanel");
		SwingUtilities.invokeAndWait(() -> {
			tables.addContainerListener(panels);
			systems.addActionListener(combo);
		});
		SocketSessionCmds down = new SocketSessionCmds(DOWN, Constants.REMOTE_SOCKET_PORT[1], "", 0, false, "test");
		down.setSystemVersion(Version.Version_11_5);
		Field connection = XIVTop.class.getDeclaredField("systemConnection");
		connection.setAccessible(true);
		// The static connection is swapped for one to DOWN, so the next poll gets no answer.
		connection.set(null, down);
		Method updateData = XIVTop.class.getDeclaredMethod("updateData");
		updateData.setAccessible(true);
		// Calling the private updateData from the test thread, not the event thread, is the point:
		// any window change it causes must still be handed to the event thread.
		updateData.invoke(top);
		String lost = "message:" + XIVProperties.getInstance().getMessageProperty("XIVTOP_SYSTEM_COMM_LOSS", new Object[] { "single" });
		// Waits until the answering thread records the loss message for "single"; the test's
		// timeout bounds this loop.
		while (!shown.contains(lost))
		{
			Thread.sleep(100);
		}
		SwingUtilities.invokeAndWait(() -> {
			tables.removeContainerListener(panels);
			systems.removeActionListener(combo);
		});
		assertEquals(0, systems.getSelectedIndex());
		// At least the panel change and the combo reset must have been seen, and none off the
		// event thread.
		assertTrue(onEventThread.size() >= 2);
		assertFalse(onEventThread.contains(false));
	}

	@Test(timeout = 60000)
	public void closedWindowDropsItsActivityListenerAndTimerAndOpensAgain() throws Exception
	{
		JFrame frame = (JFrame) field(XIVTop.class, null, "frame");
		Timer oldTimer = (Timer) field(XivSessionTimer.class, field(XIVTop.class, top, "xivSessionTimer"), "timer");
		// AbstractLauncher.windowClosed exits the JVM once its count reaches zero, so the extra
		// count keeps the close below from ending the test run.
		AbstractLauncher.windowOpened(); // another window of the program stays open, so the run goes on
		// Dispatching WINDOW_CLOSING acts like the user closing the frame.
		SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
		SwingUtilities.invokeAndWait(() -> { });
		// Credentials are set again so the reopened window logs in as admin.
		login("admin", "admin123");
		SwingUtilities.invokeAndWait(() -> {
			// top and systems are reassigned because later tests must use the new window's
			// objects, not the closed one's.
			top = XIVTop.getInstance();
			top.createAndShowGUI(false);
		});
		systems = (JComboBox<?>) field(XIVTop.class, top, "jComboSystems");
		JFrame reopened = (JFrame) field(XIVTop.class, null, "frame");
		SwingUtilities.invokeAndWait(() -> reopened.getContentPane().dispatchEvent(new MouseEvent(reopened.getContentPane(),
				MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 10, 10, 0, false)));
		assertTrue(reopened.isShowing());
		// The closed window's session timer must no longer run.
		assertFalse(oldTimer.isRunning());
		long fromXIVTop = Arrays.stream(Toolkit.getDefaultToolkit().getAWTEventListeners())
				.filter(l -> ((AWTEventListenerProxy) l).getListener().getClass().getName().startsWith(XIVTop.class.getName() + "$"))
				.count();
		assertEquals(1, fromXIVTop);
		select("single");
		assertEquals("(Storage Administrator)", category());
	}

	@Test
	public void versionStringsToVersion()
	{
		assertEquals("11.5", SystemState.getVersionFromFullVersion("11.5.0"));
		assertEquals("10.2", SystemState.getVersionFromFullVersion("10.2.4.1"));
		assertEquals(Version.Version_11_5, SystemState.getVersionByString("11.5"));
		assertEquals(Version.Version_10_2, SystemState.getVersionByString("10.2"));
		// A version between known ones maps to the nearest lower one: 11.3 gives 11.1.
		assertEquals("unknown: the nearest lower", Version.Version_11_1, SystemState.getVersionByString("11.3"));
		// Anything above the highest known version maps to the highest, and anything below the
		// lowest or unparsable maps to the lowest.
		assertEquals(Version.Version_11_6, SystemState.getVersionByString("12.0"));
		assertEquals(Version.Version_10_0, SystemState.getVersionByString("9.1"));
		assertEquals(Version.Version_10_0, SystemState.getVersionByString("junk"));
		assertTrue(FeatureSupport.Feature.MultiTenancy.isSupported(Version.Version_11_5));
		assertFalse(FeatureSupport.Feature.MultiTenancy.isSupported(Version.Version_11_1));
	}

	private static void login(String user, String password)
	{
		XIVProperties.getInstance().setProperty("last_user_top", user);
		// The next connection takes the user from the property and the password from this static
		// field, so no typing is needed.
		XIVState.s_userTopPass = password;
	}

	/** Selects a system in the combo, as the user does; returns when the switch is done. */
	private static void select(String system) throws Exception
	{
		// A modal JDialog opened during the switch runs its own event loop, so the answering
		// thread's tasks still get through while this call waits.
		SwingUtilities.invokeAndWait(() -> systems.setSelectedItem(system));
	}

	private static String category() throws Exception
	{
		return ((JLabel) field(XIVTop.class, null, "userCategoryLbl")).getText();
	}

	private static SocketSessionCmds connection() throws Exception
	{
		return (SocketSessionCmds) field(XIVTop.class, null, "systemConnection");
	}

	/** On the event thread: answers the certificate dialog, cancels the login, closes messages. */
	private static void answerDialogs()
	{
		try
		{
			for (Window w : Window.getWindows())
			{
				if (w instanceof CertificateDetailsDialog && w.isShowing())
				{
					shown.add("cert");
					String button = certAnswer == CertificateDetailsDialogResponse.ACCEPT_ONCE ? "acceptOnce" : "reject";
					((AbstractButton) find(w, c -> button.equals(c.getName()))).doClick();
				}
				else if (w instanceof JDialog && w.isShowing()
						&& ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				{
					// A JOptionPane as the dialog's first content child marks a message dialog;
					// setting its value makes the dialog close.
					JOptionPane pane = (JOptionPane) ((JDialog) w).getContentPane().getComponent(0);
					shown.add("message:" + pane.getMessage());
					pane.setValue(JOptionPane.OK_OPTION);
				}
			}
			// The login is an internal dialog, not a Window, so it is found through XIVTopLogin's
			// static instance field rather than the loop above.
			XIVTopLogin login = (XIVTopLogin) field(XIVTopLogin.class, null, "instance");
			if (login != null && login.isVisible())
			{
				// The field is declared on XIVDialogFrame, and a login shown without a failed
				// check is recorded as "login:null".
				ValidityCheckResult reason = (ValidityCheckResult) field(XIVDialogFrame.class, login, "lastValidityCheckResult");
				shown.add("login:" + (reason == null ? null : reason.getMessage()));
				Method cancel = XIVTopLogin.class.getDeclaredMethod("getJButtonCancel");
				cancel.setAccessible(true);
				((AbstractButton) cancel.invoke(login)).doClick();
			}
		}
		catch (Exception e)
		{
			// Inside invokeAndWait this surfaces as an exception in the answering thread, which
			// prints it and keeps polling.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Searches depth first in component order and returns the first match; a match's own children
	 * are not searched, and null means nothing matched.
	 */
	private static Component find(Container c, Predicate<Component> wanted)
	{
		for (Component child : c.getComponents())
		{
			Component found = wanted.test(child) ? child
					: child instanceof Container ? find((Container) child, wanted) : null;
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static Object field(Class<?> type, Object owner, String name) throws Exception
	{
		// getDeclaredField looks only at the given class, not its superclasses, so callers name
		// the class that declares the field, and pass a null owner for static fields.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}
}
