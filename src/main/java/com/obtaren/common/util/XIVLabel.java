/*
 * Adds the hints in XIVPreloadImages.aAliasT to the graphics, then paints the label as usual, so
 * its text is drawn with them.
 */
package com.obtaren.common.util;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JLabel;

import com.obtaren.XIVPreloadImages;

/**
 * A label that draws its text antialiased.
 */
public class XIVLabel extends JLabel
{
	private static final long serialVersionUID = 12L;

	@Override
	protected void paintComponent(Graphics g)
	{
		((Graphics2D) g).addRenderingHints(XIVPreloadImages.aAliasT);
		super.paintComponent(g);
	}
}
