package com.obtaren;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.border.Border;

/**
 * Shared sizes and sizing helpers of the dialogs and tables.
 */
public final class XIVLayout
{
	/** Size of a text field in a dialog. */
	public static final Dimension dialogField = new Dimension(160, 20);
	/** Size of a field's label in a dialog. */
	public static final Dimension dialogText = new Dimension(80, 20);
	/**
	 * One shared instance; Dimension is mutable, so a caller that changes it changes it for every
	 * user.
	 */
	public static final Dimension emptyDimension = new Dimension(0, 0);
	public static final Border emptyBorder = BorderFactory.createEmptyBorder();
	/** Height of the shadow strip below a table. */
	public static final int tableSmallShadowHeight = 5;

	private XIVLayout()
	{
	}

	/**
	 * Fixes the component's size: minimum, preferred and maximum all become the given size.
	 */
	public static void setComponentSize(JComponent component, Dimension size)
	{
		// Each setter gets its own copy, so a later change to size or to one of the three never
		// moves the others.
		component.setMinimumSize(new Dimension(size));
		component.setPreferredSize(new Dimension(size));
		component.setMaximumSize(new Dimension(size));
	}

	/**
	 * Fixes the component's height and lets its width follow the layout: from zero up to any
	 * width, preferring its present preferred width.
	 */
	public static void setComponentWidthFitSize(JComponent component, int height)
	{
		component.setMinimumSize(new Dimension(0, height));
		// Keeps the width the component reports at this moment, which may be computed by its UI
		// when none was set.
		component.setPreferredSize(new Dimension(component.getPreferredSize().width, height));
		component.setMaximumSize(new Dimension(Integer.MAX_VALUE, height));
	}
}
