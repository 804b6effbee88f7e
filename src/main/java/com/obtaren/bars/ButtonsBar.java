package com.obtaren.bars;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A row of dialog buttons.
 */
public class ButtonsBar extends JPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * @param alignment a FlowLayout alignment, e.g. FlowLayout.RIGHT (2) for buttons on the right
	 */
	public ButtonsBar(int alignment) {
		// Leaves 6 pixel gaps between the buttons and around the row.
		super(new FlowLayout(alignment, 6, 6));
		// Not opaque, so the dialog's background shows behind the buttons.
		setOpaque(false);
	}

	public void addButton(JButton button) {
		add(button);
	}
}
