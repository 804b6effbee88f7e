package com.obtaren.common.XIVComponents.tooltip;

import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JToolTip;

import com.obtaren.XIVPreloadImages;

/**
 * The tooltips of the tables: the dialog font, shown below the cursor.
 */
public final class XIVToolTip
{
	/** How far below the cursor a tooltip starts. */
	private static final int CURSOR_GAP = 20;

	private XIVToolTip()
	{
	}

	/**
	 * @return a tooltip for the component
	 */
	public static JToolTip createToolTip(JComponent component)
	{
		JToolTip tip = new JToolTip();
		tip.setComponent(component);
		// Each tip gets the dialog font rather than the look-and-feel tooltip font.
		tip.setFont(XIVPreloadImages.dialogDefaultFont);
		return tip;
	}

	/**
	 * @return where the tooltip is shown, in the component's coordinates: below the cursor
	 */
	public static Point getTooltipLocation(MouseEvent event, JComponent component)
	{
		// The point is in the component's coordinates, CURSOR_GAP pixels below the event, e.g. a
		// mouse at (5, 7) puts the tip at (5, 27).
		return new Point(event.getX(), event.getY() + CURSOR_GAP);
	}
}
