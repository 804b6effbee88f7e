package com.obtaren.common.XIVComponents.Table;

import java.awt.Graphics;

import javax.swing.JComponent;

import com.obtaren.XIVImages;
import com.obtaren.XIVPreloadImages;

/**
 * The corner beside a table header, above the scroll bar, painted like the header.
 */
public class XIVTableCorner extends JComponent
{
	private static final long serialVersionUID = 12L;

	@Override
	protected void paintComponent(Graphics g)
	{
		g.setColor(XIVPreloadImages.tableHeaderBG);
		g.fillRect(0, 0, getWidth(), getHeight());
		g.setColor(XIVImages.tableHeaderBB);
		// The bottom pixel row takes the header's border colour, so the corner's lower edge lines
		// up with the header's bottom line.
		g.drawLine(0, getHeight() - 1, getWidth(), getHeight() - 1);
	}
}
