package com.obtaren;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Cursors, fonts, colours and images needed before the rest of the art is loaded. The art is
 * missing, so the images are flat placeholders drawn here; XIVImages draws its own with the same
 * helpers.
 */
public final class XIVPreloadImages
{
	/**
	 * Shared cursors for switching the pointer while the program is busy.
	 */
	public static final Cursor WaitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
	public static final Cursor DefaultCursor = Cursor.getDefaultCursor();

	/** Hints that turn on text antialiasing. */
	public static final RenderingHints aAliasT =
			new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	public static final Font dialogDefaultFont = new Font(Font.DIALOG, Font.PLAIN, 12);
	public static final Font tableRowFont = new Font(Font.DIALOG, Font.PLAIN, 12);

	public static final Color tableHeaderFG = new Color(0x333333);
	public static final Color tableHeaderBG = new Color(0xE4E8ED);
	public static final Color portalBGTopColor = new Color(0xF6F7F9);
	public static final Color portalBGBottomColor = new Color(0xD9DEE4);
	/**
	 * Declared above the bar images, which read it while the class initialises; placed below them,
	 * it would still be null when they are drawn.
	 */
	private static final Color barColor = new Color(0xE9ECF0);

	/** Top bar pieces: the ends are headerLWidth wide, all are headerLHeight high. */
	public static final Image barLeftBG = flat(XIVMachineLayout.headerLWidth, XIVMachineLayout.headerLHeight, barColor);
	public static final Image barMidBG = flat(1, XIVMachineLayout.headerLHeight, barColor);
	public static final Image barRightBG = flat(XIVMachineLayout.headerLWidth, XIVMachineLayout.headerLHeight, barColor);
	/** A thin vertical line between groups of the top bar, drawn 3 pixels from the top. */
	public static final Image barSeparator = flat(1, XIVMachineLayout.headerLHeight - 6, new Color(0xB4BAC2));

	/** Sort arrows: [0][0] descending (pointing down), [1][0] ascending (pointing up). */
	public static final Icon[][] sortIcons = {
		{ new ImageIcon(triangle(8, 5, true, tableHeaderFG)) },
		{ new ImageIcon(triangle(8, 5, false, tableHeaderFG)) } };

	/** Smallest height of a main window. */
	public static final int winMinHeight = 600;

	private XIVPreloadImages()
	{
	}

	/**
	 * @return an image of the given size filled with one colour (a transparent colour gives a
	 *         blank image)
	 */
	static BufferedImage flat(int width, int height, Color color)
	{
		// TYPE_INT_ARGB starts fully transparent, so a transparent colour leaves a blank image. A
		// width or height of zero or less makes the constructor throw IllegalArgumentException.
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setColor(color);
		g.fillRect(0, 0, width, height);
		// Frees the drawing context; the image keeps its pixels.
		g.dispose();
		return image;
	}

	/**
	 * @return a transparent image holding a filled triangle as wide as the image, pointing down
	 *         or up
	 */
	static BufferedImage triangle(int width, int height, boolean down, Color color)
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = image.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(color);
		// For an 8 by 5 image pointing down, the base lies on y 0 and the tip on y 5; pointing up,
		// the base lies on y 5 and the tip on y 0.
		int base = down ? 0 : height;
		int tip = down ? height : 0;
		// The tip sits at width / 2 in integer division, so a width of 9 puts it at x 4.
		g.fillPolygon(new int[] { 0, width, width / 2 }, new int[] { base, base, tip }, 3);
		g.dispose();
		return image;
	}
}
