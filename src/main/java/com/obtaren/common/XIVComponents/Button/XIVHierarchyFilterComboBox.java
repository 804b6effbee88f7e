package com.obtaren.common.XIVComponents.Button;

import java.awt.Color;

/**
 * Colour helper for inline HTML in cells.
 */
public final class XIVHierarchyFilterComboBox
{
	private XIVHierarchyFilterComboBox()
	{
	}

	/**
	 * @return the colour as HTML hex, "#rrggbb" in lower case; for example gray gives "#808080"
	 */
	public static String getColorHex(Color color)
	{
		// The alpha is dropped, and each channel is padded to two digits, e.g. a red of 10 gives
		// "0a".
		return String.format("#%02x%02x%02x", color.getRed(), color.getGreen(), color.getBlue());
	}
}
