package com.obtaren.common.util.effects;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

/**
 * A panel that paints itself and its children at a given alpha (1 is opaque, 0 is invisible), for fade effects.
 */
public class EffectsPanel extends JPanel {
	private static final long serialVersionUID = 1L;

	private float alpha = 1f;

	/** Sets the alpha, from 0 to 1, that the panel and its children are painted at, and repaints. */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		repaint();
	}

	public float getAlpha() {
		return alpha;
	}

	@Override
	public void paint(Graphics g) {
		// A copy of the graphics is changed, so the composite does not carry over to whatever
		// paints after this panel.
		Graphics2D g2 = (Graphics2D) g.create();
		try {
			// Children painted through super.paint inherit this composite, so the whole subtree
			// fades together.
			g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
			super.paint(g2);
		} finally {
			g2.dispose();
		}
	}

	/**
	 * While translucent, a child's own repaint goes through this panel, so the child is not painted opaque.
	 */
	@Override
	protected boolean isPaintingOrigin() {
		return alpha < 1f;
	}
}
