package com.obtaren.common.XIVComponents.Table;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicLabelUI;

import com.obtaren.XIVPreloadImages;

/**
 * The look of a table header cell: a label whose text is drawn antialiased.
 */
public class XIVTableHeaderUI extends BasicLabelUI
{
	@Override
	public void paint(Graphics g, JComponent c)
	{
		((Graphics2D) g).addRenderingHints(XIVPreloadImages.aAliasT);
		// The hints are added to g before the label paints, so its text is drawn with them.
		super.paint(g, c);
	}
}
