package com.obtaren.common.XIVComponents;

import javax.swing.JViewport;

/**
 * A viewport for views that are not opaque. It repaints the whole view on scrolling instead of
 * copying pixels, so the background painted behind the view stays right.
 */
public class XIVViewport extends JViewport
{
	private static final long serialVersionUID = 12L;

	public XIVViewport()
	{
		// Copying pixels would keep stale ones of a non-opaque view, so every scroll repaints it.
		setScrollMode(SIMPLE_SCROLL_MODE);
	}
}
