package com.obtaren.images;

import java.awt.Color;

/**
 * Looks of the scroll bars. The art is missing, so a theme is a pair of flat colours.
 */
public final class XIVScrollBarUIImages
{
	/** Scroll bar looks: the thumb and track colours. */
	public enum ScrollBarTheme
	{
		/** Scroll bars of the tables and search results. */
		Search(new Color(0xB4BAC2), new Color(0xF0F2F4));

		/**
		 * The thumb is the dragged part; the track is the groove behind it.
		 */
		public final Color thumb;
		public final Color track;

		ScrollBarTheme(Color thumb, Color track)
		{
			this.thumb = thumb;
			this.track = track;
		}
	}

	/**
	 * Not instantiated; only the enum is used.
	 */
	private XIVScrollBarUIImages()
	{
	}
}
