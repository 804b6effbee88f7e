package com.obtaren.common;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

/**
 * Images shared by the applications: the window icons. The art is missing, so each icon is a flat
 * square of the application's colour, in 16, 32 and 48 pixels.
 */
public final class CommonImages
{
	private static final CommonImages instance = new CommonImages();
	/**
	 * One colour per application, with the same indexes as appIconList; six colours give six
	 * lists.
	 */
	private static final Color[] appColors = { new Color(0x4A6D8C), new Color(0x5B8C4A), new Color(0x8C6D4A),
		new Color(0x6D4A8C), new Color(0x8C4A5B), new Color(0x2F6FA8) };

	/** Window icons per application; index 5 is the top monitor's. */
	public static List<Image>[] appIconList;

	static
	{
		build();
	}

	private CommonImages()
	{
	}

	public static CommonImages getInstance()
	{
		return instance;
	}

	/**
	 * Draws the icons anew.
	 */
	public void load()
	{
		build();
	}

	@SuppressWarnings("unchecked")
	private static void build()
	{
		// A generic array cannot be created directly, hence the raw array and the unchecked
		// warning.
		List<Image>[] lists = new List[appColors.length];
		for (int i = 0; i < lists.length; i++)
		{
			lists[i] = new ArrayList<Image>();
			// Each list holds the icons smallest first: 16, 32, then 48 pixels.
			for (int size : new int[] { 16, 32, 48 })
			{
				BufferedImage icon = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
				Graphics2D g = icon.createGraphics();
				g.setColor(appColors[i]);
				g.fillRect(0, 0, size, size);
				g.dispose();
				lists[i].add(icon);
			}
		}
		// Set only after every list is filled, so a reader never sees a partly built array. Anyone
		// holding the old array keeps it.
		appIconList = lists;
	}
}
