package com.obtaren.common.util;

import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.InputEvent;
import java.util.Comparator;

import com.obtaren.common.Constants;

/**
 * Small view helpers shared by the windows.
 */
public class ViewUtils {

	private static final String ELLIPSIS = "...";

	/** Orders strings alphabetically, ignoring case. */
	public static final Comparator<String> comparatorIgnoreCase = String.CASE_INSENSITIVE_ORDER;

	/** True when the platform's multi-select key is down: Meta on macOS, Ctrl elsewhere. */
	public static boolean isCtrlOrMetaDown(InputEvent e) {
		return Constants.isMacOS ? e.isMetaDown() : e.isControlDown();
	}

	/** True when value equals one of the array's entries. */
	public static boolean contains(String[] array, String value) {
		if (array == null)
			return false;
		for (String s : array) {
			// A null value matches a null entry, and a null array contains nothing.
			if (s == null ? value == null : s.equals(value))
				return true;
		}
		return false;
	}

	/**
	 * Returns text when it fits in width pixels; otherwise its longest start that fits together with
	 * a trailing "...".
	 */
	public static String getClippedText(String text, FontMetrics fm, int width) {
		if (text == null || fm.stringWidth(text) <= width)
			return text;
		int end = text.length();
		// One character is removed at a time until the prefix plus "..." fits; when even "..."
		// alone is too wide, the loop ends at 0 and "..." is returned anyway.
		while (end > 0 && fm.stringWidth(text.substring(0, end) + ELLIPSIS) > width)
			end--;
		return text.substring(0, end) + ELLIPSIS;
	}

	/** Turns on anti-aliasing of shapes and text. */
	public static void enableAntiAliasing(Graphics2D g2d) {
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	}

	private ViewUtils() {
	}
}
