package com.obtaren.common.util;

import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

/**
 * Builds fixed-size labels for panels and dialogs.
 */
public class StorageUtil {

	/** A left-aligned label of exactly the given size; with empty text it serves as a spacer. */
	public static JLabel getLabel(String text, Dimension size) {
		return getLabel(text, size, false);
	}

	/**
	 * A label of exactly the given size. alignRight puts the text at the right edge, as for the
	 * name beside a dialog field.
	 */
	public static JLabel getLabel(String text, Dimension size, boolean alignRight) {
		JLabel label = new JLabel(text);
		label.setHorizontalAlignment(alignRight ? SwingConstants.RIGHT : SwingConstants.LEFT);
		// With preferred, minimum and maximum all equal, layouts neither grow nor shrink the
		// label; setSize covers containers without a layout manager.
		label.setPreferredSize(size);
		label.setMinimumSize(size);
		label.setMaximumSize(size);
		label.setSize(size);
		return label;
	}

	private StorageUtil() {
	}
}
