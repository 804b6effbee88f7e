/*
 * A flat Swing scroll bar look. It narrows the bar to a fixed thickness, takes its thumb and track
 * colours from a theme, and can hide the arrow buttons. The theme and arrow choice are stored in
 * the constructor so they are ready when the base UI calls the colour and button hooks during
 * install.
 */
package com.obtaren.common.XIVComponents.scrollbar;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.basic.BasicScrollBarUI;

import com.obtaren.images.XIVScrollBarUIImages.ScrollBarTheme;

/**
 * A thin, flat scroll bar in the colours of a theme.
 */
public class XIVScrollBarUI extends BasicScrollBarUI
{
	/**
	 * Size across the bar in pixels. getPreferredSize keeps the base length and replaces only this
	 * side.
	 */
	private static final int THICKNESS = 10;

	private final ScrollBarTheme theme;
	private final boolean withArrows;

	/**
	 * @param theme the colours
	 * @param withArrows whether the arrow buttons are shown
	 */
	public XIVScrollBarUI(ScrollBarTheme theme, boolean withArrows)
	{
		this.theme = theme;
		this.withArrows = withArrows;
	}

	@Override
	protected void configureScrollBarColors()
	{
		// Base defaults first, so the theme colours then override them.
		super.configureScrollBarColors();
		thumbColor = theme.thumb;
		trackColor = theme.track;
	}

	@Override
	public Dimension getPreferredSize(JComponent c)
	{
		Dimension size = super.getPreferredSize(c);
		return scrollbar.getOrientation() == VERTICAL ? new Dimension(THICKNESS, size.height)
				: new Dimension(size.width, THICKNESS);
	}

	@Override
	protected JButton createDecreaseButton(int orientation)
	{
		return withArrows ? super.createDecreaseButton(orientation) : noButton();
	}

	@Override
	protected JButton createIncreaseButton(int orientation)
	{
		return withArrows ? super.createIncreaseButton(orientation) : noButton();
	}

	/**
	 * The base UI adds both buttons to the bar, so a real button of zero size takes no room and
	 * leaves the whole length to the track.
	 */
	private static JButton noButton()
	{
		JButton button = new JButton();
		button.setPreferredSize(new Dimension(0, 0));
		button.setMinimumSize(new Dimension(0, 0));
		button.setMaximumSize(new Dimension(0, 0));
		return button;
	}

	@Override
	protected void paintThumb(Graphics g, JComponent c, Rectangle bounds)
	{
		if (!bounds.isEmpty() && scrollbar.isEnabled())
		{
			g.setColor(thumbColor);
			// The fill is inset by 1 pixel on every side: bounds 10 wide give an 8-pixel thumb
			// starting at x+1.
			g.fillRect(bounds.x + 1, bounds.y + 1, bounds.width - 2, bounds.height - 2);
		}
	}
}
