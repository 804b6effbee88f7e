/*
 * Checks how the systems file reaches the systems combo and XIVSystems. The first test writes a
 * home with a systems file, builds XIVTop and expects the combo to show a prompt entry and then
 * the visible names in order. It then appends a line and waits up to 5 s for the combo to show it.
 * The second test loads a separate file straight through XIVSystems and checks hidden entries,
 * proxies and the active manager, and that the rewritten file keeps its comments, blank lines and
 * order.
 */
package com.obtaren.top;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;

import javax.swing.JComboBox;
import javax.swing.SwingUtilities;

import org.junit.ClassRule;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;
import com.obtaren.state.SystemConfiguration;
import com.obtaren.state.XIVSystems;

/**
 * The systems combo follows the systems file. The combo test runs first (name order): it needs
 * XIVSystems to be loaded first by XIVTop, and the folder lives until the class ends so that the
 * watcher sees no later change.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemsListTest
{
	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void a_comboListsTheSystemsFileAndFollowsIt() throws Exception
	{
		File home = tmp.newFolder("home");
		Path systems = home.toPath().resolve("xiv-systems");
		// The file includes a comment line and a name starting with "~~~", and neither should
		// reach the combo.
		Files.write(systems, Arrays.asList("# test systems", "zeta 127.0.0.2 1",
				"Alpha 127.0.0.3,127.0.0.4 2", "~~~hidden 127.0.0.9 1", "beta 127.0.0.5 1"));
		XIVTopArguments.getInstance().parseArguments(new String[]{"-h", home.getPath(), "-u", "admin", "-p", "pw"});
		XIVTop[] top = new XIVTop[1];
		// XIVTop is built on the event thread, which also loads XIVSystems from this home.
		SwingUtilities.invokeAndWait(() -> top[0] = XIVTop.getInstance());
		Field f = XIVTop.class.getDeclaredField("jComboSystems");
		f.setAccessible(true);
		JComboBox<?> combo = (JComboBox<?>) f.get(top[0]);
		// The first combo item is the localized prompt from the titles bundle.
		String select = BundleManager.getInstance().getMessage(Resource.titles, "TOP_SELECT_A_SYSTEM");
		// Only the visible names follow the prompt, sorted into Alpha, beta, zeta rather than file
		// order.
		assertEquals(Arrays.asList(select, "Alpha", "beta", "zeta"), items(combo));

		// -u was stored before XIVTop read the home; it still lands in the home's file
		Properties p = new Properties();
		try (InputStream in = new FileInputStream(new File(home, "xiv-general.properties")))
		{
			p.load(in);
		}
		assertEquals("admin", p.getProperty("last_user_top"));

		// Appending to the watched file should add gamma to the combo without any call from the
		// test.
		Files.write(systems, Arrays.asList("gamma 127.0.0.6 1"), StandardOpenOption.APPEND);
		List<String> expected = Arrays.asList(select, "Alpha", "beta", "gamma", "zeta");
		// Polls every 100 ms for up to 5 s; the assert afterwards reports the final list if it
		// never matched.
		long end = System.currentTimeMillis() + 5000;
		while (!expected.equals(items(combo)) && System.currentTimeMillis() < end)
		{
			Thread.sleep(100);
		}
		assertEquals(expected, items(combo));
	}

	@Test
	public void b_fileKeepsHiddenEntriesProxiesAndTheActiveManager() throws Exception
	{
		// Uses a separate file, so the home watched by the first test is left unchanged.
		Path f = tmp.newFile("xiv-systems").toPath();
		Files.write(f, Arrays.asList("# comment", "~~~hidden 127.0.0.9 1",
				"lab-a 127.0.0.2,127.0.0.1 1", "", "lab-p 127.0.0.3 1 127.0.0.4:3128"));
		XIVSystems.load(f.toString());
		XIVSystems s = XIVSystems.getInstance();
		// Three systems: the comment and the blank line are not entries, but the hidden one is.
		assertEquals(3, s.size());
		assertEquals("~~~hidden", s.getSystem(0).getMachineName());
		assertNull(s.getSystem(null, "nope"));
		SystemConfiguration a = s.getSystem(null, "lab-a");
		// With no fourth field, the proxy address is empty and the port is 0.
		assertEquals("", a.getProxyIP());
		assertEquals(0, a.getProxyPort());

		// Updating the active manager rewrites the file, and reloading reads the new value back.
		s.updateSystemActiveManager("lab-a", 2);
		XIVSystems.load(f.toString());
		a = XIVSystems.getInstance().getSystem(null, "lab-a");
		assertEquals(2, a.getActiveManager());
		// Active manager 2 picks index 1, the second listed address.
		assertEquals("127.0.0.1", a.getMachineIP(a.getActiveManager() - 1));
		SystemConfiguration p = XIVSystems.getInstance().getSystem(null, "lab-p");
		// A fourth field of host:port gives the proxy address and port.
		assertEquals("127.0.0.4", p.getProxyIP());
		assertEquals(3128, p.getProxyPort());
		// Only lab-a's third field changed, from 1 to 2.
		assertEquals(Arrays.asList("# comment", "~~~hidden 127.0.0.9 1", "lab-a 127.0.0.2,127.0.0.1 2", "",
				"lab-p 127.0.0.3 1 127.0.0.4:3128"), Files.readAllLines(f));
	}

	private static List<String> items(JComboBox<?> combo) throws Exception
	{
		List<String> items = new ArrayList<String>();
		SwingUtilities.invokeAndWait(() -> {
			for (int i = 0; i < combo.getItemCount(); i++)
			{
				// String.valueOf handles any item type, including the prompt.
				items.add(String.valueOf(combo.getItemAt(i)));
			}
		});
		return items;
	}
}
