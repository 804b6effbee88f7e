package com.obtaren.common.XIVComponents.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * Holder of the buttons of the lists dialogs.
 */
public final class XIVListsMoveDialog
{
	private XIVListsMoveDialog()
	{
	}

	/**
	 * A button without a border or focus mark, used for image buttons.
	 */
	public static class XIVNoBorderButton extends JButton
	{
		private static final long serialVersionUID = 12L;

		public XIVNoBorderButton()
		{
			// An empty border leaves no inset around the image, and with border and focus
			// unpainted the button stays flat.
			setBorder(BorderFactory.createEmptyBorder());
			setBorderPainted(false);
			setFocusPainted(false);
		}
	}
}
