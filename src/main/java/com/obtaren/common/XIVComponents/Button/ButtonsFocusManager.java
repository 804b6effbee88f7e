package com.obtaren.common.XIVComponents.Button;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;

/**
 * Moves the focus between the buttons of one dialog with the left and right arrow keys.
 */
public class ButtonsFocusManager {

	private final List<JButton> buttons = new ArrayList<JButton>();

	private final KeyAdapter arrows = new KeyAdapter() {
		@Override
		public void keyPressed(KeyEvent e) {
			// Any key other than left or right gives step 0 and is ignored.
			int step = e.getKeyCode() == KeyEvent.VK_RIGHT ? 1 : e.getKeyCode() == KeyEvent.VK_LEFT ? -1 : 0;
			// A source that was never added gives -1 and is ignored.
			int at = buttons.indexOf(e.getSource());
			if (step == 0 || at < 0)
				return;
			// Wraps around at both ends: with 3 buttons, left from index 0 gives (0 - 1 + 3) % 3 =
			// 2, and right from 2 gives 0.
			buttons.get((at + step + buttons.size()) % buttons.size()).requestFocusInWindow();
		}
	};

	/** adds the button, after the ones added before it */
	public void addButton(JButton button) {
		buttons.add(button);
		button.addKeyListener(arrows);
	}
}
