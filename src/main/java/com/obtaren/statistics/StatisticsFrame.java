package com.obtaren.statistics;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JRadioButton;

/**
 * Holder of the radio button used by the statistics filters.
 */
public final class StatisticsFrame {

	/**
	 * Only holds the nested class; it cannot be made.
	 */
	private StatisticsFrame() {
	}

	/**
	 * A radio button whose ordered listeners run after the button has handled the mouse event,
	 * so on a release isSelected() already gives the new state. It is in no button group: a
	 * click, or a Ctrl-click, toggles it like a check box.
	 */
	public static class StatisticsRB extends JRadioButton {

		private static final long serialVersionUID = 12L;

		private final List<MouseListener> listenersInOrder = new ArrayList<MouseListener>();

		/** Adds a listener that runs after all the button's own mouse handling. */
		public void addMouseListenerInOrder(MouseListener listener) {
			listenersInOrder.add(listener);
		}

		@Override
		protected void processMouseEvent(MouseEvent e) {
			// The button handles the event first: it updates its selection and runs its ordinary
			// listeners. Only then do the ordered listeners run.
			super.processMouseEvent(e);
			// A disabled button gives the ordered listeners no events at all.
			if (!isEnabled())
				return;
			for (MouseListener listener : listenersInOrder) {
				// Mouse events other than these five reach no ordered listener.
				switch (e.getID()) {
				case MouseEvent.MOUSE_PRESSED:
					listener.mousePressed(e);
					break;
				case MouseEvent.MOUSE_RELEASED:
					listener.mouseReleased(e);
					break;
				case MouseEvent.MOUSE_CLICKED:
					listener.mouseClicked(e);
					break;
				case MouseEvent.MOUSE_ENTERED:
					listener.mouseEntered(e);
					break;
				case MouseEvent.MOUSE_EXITED:
					listener.mouseExited(e);
					break;
				default:
					break;
				}
			}
		}
	}
}
