/*
 * Runs plain JUnit checks that need no system or window: each test calls shared helpers directly
 * and compares their results with fixed values, and the clipping test draws nothing, using an
 * off-screen image only to get font metrics.
 */
package com.obtaren.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

import com.obtaren.common.util.Util;
import com.obtaren.common.util.ViewUtils;
import com.obtaren.globalization.BundleManager;
import com.obtaren.globalization.Resource;

/**
 * Rules the windows rest on: text clipping, user name limits, the display bundles and the
 * interface combo's item text.
 */
public class FoundationTest {

	@Test
	public void clippedTextFitsWidthAndEndsInEllipsis() {
		Graphics2D g = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).createGraphics();
		// A monospaced font gives every character the same width, so "a_rather..." is exactly
		// eleven character widths and the expected cut is predictable.
		FontMetrics fm = g.getFontMetrics(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		String text = "a_rather_long_volume_name";
		// At exactly the text's own width nothing is cut.
		assertEquals(text, ViewUtils.getClippedText(text, fm, fm.stringWidth(text)));

		int width = fm.stringWidth("a_rather...");
		String clipped = ViewUtils.getClippedText(text, fm, width);
		assertEquals("a_rather...", clipped);
		assertTrue(fm.stringWidth(clipped) <= width);
		// Even at one pixel, which the ellipsis alone exceeds, the result is the bare "...", never
		// an empty string.
		assertEquals("...", ViewUtils.getClippedText(text, fm, 1));
		g.dispose();
	}

	@Test
	public void userNameLimitIs63Characters() {
		String name63 = "u".repeat(63);
		assertTrue(StorageFunctions.isUsernameValid(name63));
		// The 64th character makes the name invalid, and the empty name is invalid too.
		assertFalse(StorageFunctions.isUsernameValid(name63 + "u"));
		assertFalse(StorageFunctions.isUsernameValid(""));
		assertTrue(Util.isEmpty(null));
		assertTrue(Util.isEmpty(""));
		// A single space counts as not empty, so isEmpty does no trimming.
		assertFalse(Util.isEmpty(" "));
	}

	@Test
	public void eachBundleGivesItsTextAndMissingKeysFallBack() {
		BundleManager bm = BundleManager.getInstance();
		assertEquals("Select a system", bm.getMessage(Resource.titles, "TOP_SELECT_A_SYSTEM"));
		assertEquals("Storage Top", bm.getMessage(Resource.tooltips, "STATISTICS_TOP"));
		assertEquals("No password was given", bm.getMessage(Resource.messages, "TOP_NO_PASSWORD_PROVIDED"));
		assertEquals("Latency", bm.getMessage(Resource.buttons, "STATISTICS_LATENCY"));
		assertEquals("Volume Name", bm.getMessage(Resource.columnsNames, "VOLUME_NAME"));
		// A key missing from the bundle comes back as the key itself, not null.
		assertEquals("NO_SUCH_KEY", bm.getMessage(Resource.titles, "NO_SUCH_KEY"));
	}

	@Test
	public void interfaceItemTextGivesModuleNumberFromCharacterTen() {
		// XIVTop builds "Interface 4" from "1:Interface:4" and reads the id after "100".
		String item = Constants.MODULE_CO_SERVICE[1] + " " + "4";
		assertTrue("1:Interface:4".contains(Constants.MODULE_CO_SERVICE[1]));
		// The expected "1004" holds only if the constant plus the space is ten characters long, so
		// substring(10) starts right at the module number "4".
		assertEquals("1004", "100" + item.substring(10));
	}
}
