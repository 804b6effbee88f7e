package com.obtaren.common.XIVComponents;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.JPanel;

import com.obtaren.XIVLayout;

/**
 * A panel holding a component, with a shadow strip XIVLayout.tableSmallShadowHeight high below it.
 */
public class XIVComponentShadow extends JPanel
{
	private static final long serialVersionUID = 12L;

	/**
	 * @param component the component shown
	 * @param withShadow whether the strip is shaded; without it the strip stays empty
	 * @param gap pixels between the component and the strip
	 */
	public XIVComponentShadow(JComponent component, final boolean withShadow, int gap)
	{
		super(new BorderLayout(0, gap));
		add(component, BorderLayout.CENTER);
		JPanel strip = new JPanel()
		{
			private static final long serialVersionUID = 12L;

			@Override
			protected void paintComponent(Graphics g)
			{
				if (withShadow)
				{
					Graphics2D g2d = (Graphics2D) g;
					// Black fades from alpha 60 at the top to fully clear at the bottom, so the
					// shade is darkest right under the component.
					g2d.setPaint(new GradientPaint(0, 0, new Color(0, 0, 0, 60), 0, getHeight(), new Color(0, 0, 0, 0)));
					g2d.fillRect(0, 0, getWidth(), getHeight());
				}
			}
		};
		// Not opaque, so the parent's background shows through the fading shade, and through the
		// whole strip when withShadow is false.
		strip.setOpaque(false);
		// BorderLayout stretches the SOUTH strip across the full width, so only the height of this
		// size counts.
		strip.setPreferredSize(new Dimension(1, XIVLayout.tableSmallShadowHeight));
		add(strip, BorderLayout.SOUTH);
	}
}
