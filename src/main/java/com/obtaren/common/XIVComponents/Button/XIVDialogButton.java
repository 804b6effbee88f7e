package com.obtaren.common.XIVComponents.Button;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JButton;
import javax.swing.UIManager;

/**
 * A dialog button of a fixed width, so that the buttons of a dialog are all alike.
 */
public class XIVDialogButton extends JButton {

	private static final long serialVersionUID = 1L;

	/** room for the button's margins and border around the text */
	private static final int PADDING = 32;
	private static final int MIN_WIDTH = 80;

	private final int width;

	/**
	 * @param focusManager moves the focus between this dialog's buttons
	 * @param width the button's width, e.g. from getMaxWidth
	 */
	public XIVDialogButton(ButtonsFocusManager focusManager, int width) {
		// Every button of a dialog should share one focus manager, so the arrow keys move between
		// them.
		this.width = width;
		focusManager.addButton(this);
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		// The height still comes from the look and feel; only the width is fixed, whatever the
		// text.
		return new Dimension(width, size.height);
	}

	/**
	 * @return the width of a button that fits the longest of the texts in the buttons' font
	 */
	public static int getMaxWidth(Component component, String[] texts) {
		// Measures with the look and feel's button font, or with the component's own font when
		// none is set.
		Font font = UIManager.getFont("Button.font");
		if (font == null)
			font = component.getFont();
		FontMetrics metrics = component.getFontMetrics(font);
		int max = 0;
		for (String text : texts)
			max = Math.max(max, metrics.stringWidth(text));
		// A widest text of 50 gives 82, while 30 gives 62, raised to 80. Empty texts give 80.
		return Math.max(MIN_WIDTH, max + PADDING);
	}
}
