/*
 * Tests the top program's login dialog and its session timer. The login test and the timer test
 * both share state held in singletons and static fields, such as the stored top password and the
 * properties. setUp parses arguments and builds the program and a visible owner frame on the event
 * thread. The login test then drives the dialog's fields and buttons from the test thread through
 * invokeAndWait. It checks the result by reading that shared state after the dialog closes.
 */
package com.obtaren.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

import com.obtaren.XIVProperties;
import com.obtaren.common.XIVStatus.UserCategories;
import com.obtaren.common.util.Util;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.state.XIVState;
import com.obtaren.windows.LayersManager;
import com.obtaren.windows.relatedActions.ValidityCheckResult;
import com.obtaren.xcli.common.XivSessionTimer;

public class XIVTopLoginTest {

	/**
	 * Owner window for the login dialog and for the layers set up in setUp; it is shared by every
	 * test in the class.
	 */
	private static JFrame frame;

	@BeforeClass
	public static void setUp() throws Exception {
		// A new temporary directory is passed as the home directory on each run, so properties
		// written by the tests land in a fresh place.
		String home = Files.createTempDirectory("xivtop").toString();
		XIVTopArguments.getInstance().parseArguments(new String[] {"-h", home, "-u", "admin"});
		// invokeAndWait makes sure the frame and layers exist before any test starts, and builds
		// the Swing objects on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			XIVTop.getInstance();
			frame = new JFrame("login test");
			frame.setSize(640, 480);
			frame.setVisible(true);
			LayersManager.getInstance().initLayers(frame, true);
		});
	}

	/** shows the login dialog on the event thread and waits until it is up */
	private static CountDownLatch showLogin(XIVTopLogin login, JLabel label, AtomicBoolean confirmed) throws Exception {
		// Released only once initAndShowLogin returns, so awaiting it tells the caller the dialog
		// has finished. The call is queued with invokeLater so the test thread stays free to drive
		// the dialog meanwhile.
		CountDownLatch closed = new CountDownLatch(1);
		SwingUtilities.invokeLater(() -> {
			confirmed.set(login.initAndShowLogin("", label, frame));
			closed.countDown();
		});
		// Polls up to 100 times, 50 ms apart, giving the dialog about 5 s to appear.
		for (int i = 0; i < 100 && !login.isShowing(); i++)
			Thread.sleep(50);
		assertTrue(login.isShowing());
		return closed;
	}

	@Test
	public void loginRefusesInvalidEntriesInOrderAndStoresAValidOne() throws Exception {
		XIVTopLogin login = XIVTopLogin.getInstance();
		JLabel userLabel = new JLabel();
		AtomicBoolean confirmed = new AtomicBoolean();
		CountDownLatch closed = showLogin(login, userLabel, confirmed);
		// Children 1 and 3 of the panel are taken as the user and password fields; a change in the
		// panel's layout makes these casts fail.
		JTextField user = (JTextField) login.getJPanelAllCC().getComponent(1);
		JPasswordField password = (JPasswordField) login.getJPanelAllCC().getComponent(3);
		String tech = UserCategories.Category.TECH.getSystemString();
		// new char[64] holds 64 '\0' chars, so this is 64 'a's, one more than the 63 named in the
		// expected message.
		String tooLong = new String(new char[64]).replace('\0', 'a');
		// each entry breaks its rule and every later one, so the first rule must win
		Object[][] refused = {
			{tech, "", BundleManager.getInstance().getMessage(Resource.tooltips, "TECH_USER"), user},
			{"DEMO", "", BundleManager.getInstance().getMessage(Resource.messages, "TOP_DEMO_MODE_NOT_SUPPORTED"), user},
			{" ", "", XIVProperties.getInstance().getMessageProperty("USER_NAME_EMPTY"), user},
			{tooLong, "", XIVProperties.getInstance().getMessageProperty("TOP_USER_TOO_LONG", 63), user},
			{tooLong.substring(1), "", XIVProperties.getInstance().getMessageProperty("PASSWORD_EMPTY"), password}};
		// Each row holds the user text, the password text, the expected message, and the field the
		// result must point to.
		for (Object[] entry : refused) {
			AtomicReference<ValidityCheckResult> result = new AtomicReference<>();
			SwingUtilities.invokeAndWait(() -> {
				user.setText((String) entry[0]);
				password.setText((String) entry[1]);
				// The click must leave the dialog open, as asserted below. The check is then run
				// directly to read which message and field it picked.
				login.getConfirmButton().doClick();
				result.set(login.checkValidityForConfirmButton());
			});
			assertTrue(login.isShowing());
			assertEquals(entry[2], result.get().getMessage());
			assertSame(entry[3], result.get().getField());
		}

		SwingUtilities.invokeAndWait(() -> {
			// The spaces around the name test that it is stored trimmed, as "alice".
			user.setText(" alice ");
			password.setText("secret");
			login.getConfirmButton().doClick();
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertTrue(confirmed.get());
		assertEquals("alice", XIVProperties.getInstance().getProperty("last_user_top"));
		assertEquals("secret", XIVState.s_userTopPass);
		assertEquals("alice", userLabel.getText());

		// Cancel closes without logging in
		closed = showLogin(login, userLabel, confirmed);
		// Child 1 of the button panel is used as Cancel.
		SwingUtilities.invokeAndWait(() -> {
			user.setText("bob");
			password.setText("other");
			((JButton) login.getJPanelButtons().getComponent(1)).doClick();
		});
		assertTrue(closed.await(5, TimeUnit.SECONDS));
		assertFalse(confirmed.get());
		// The password and last user from the earlier successful login must be unchanged.
		assertEquals("secret", XIVState.s_userTopPass);
		assertEquals("alice", XIVProperties.getInstance().getProperty("last_user_top"));
	}

	@Test
	public void sessionTimerRunsTheTimeoutActionOnlyWhileAPasswordIsSet() throws Exception {
		XIVProperties.getInstance().setProperty("test_timeout", "0.005"); // 0.3 seconds
		AtomicInteger runs = new AtomicInteger();
		// The timeout is read from the key test_timeout in the shared properties, which is set
		// just above.
		XivSessionTimer timer = new XivSessionTimer(XIVProperties.userPropertiesPath + "xiv-general.properties",
				XIVProperties.getInstance(), "test_timeout", 30, new XivSessionTimer.TimeoutActionListener() {
					@Override
					protected boolean shouldTimeoutActionPerformed() {
						// The action is allowed only while a top password is stored.
						return !Util.isEmpty(XIVState.s_userTopPass);
					}

					@Override
					protected void performTimeoutAction() {
						// Clearing the password also makes the guard above false for any later
						// countdown.
						XIVState.s_userTopPass = "";
						runs.incrementAndGet();
					}
				});
		XIVState.s_userTopPass = "pw";
		timer.init();
		// Waits up to 60 × 50 ms = 3 s for the first run.
		for (int i = 0; i < 60 && runs.get() == 0; i++)
			Thread.sleep(50);
		assertEquals(1, runs.get());
		assertEquals("", XIVState.s_userTopPass);

		// Sleeping 1 s, well past the 0.3 s timeout, shows that the guard blocked the action.
		timer.init(); // no password now: the countdown runs out without the action
		Thread.sleep(1000);
		assertEquals(1, runs.get());
	}
}
