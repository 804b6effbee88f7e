package com.obtaren.common;

import java.lang.reflect.InvocationTargetException;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import com.obtaren.windows.LayersManager;

/**
 * Message boxes over the program's main frame.
 */
public class MessageDialogs {

	private static final Logger log = Logger.getLogger(MessageDialogs.class);

	/**
	 * Shows a modal message over the main frame (the one given to LayersManager) and returns when
	 * the user closes it. It may be called from any thread.
	 */
	public static void showMessage(final String message, final String title) {
		Runnable show = new Runnable() {
			public void run() {
				// With a null frame, JOptionPane falls back to a default frame and centres the
				// message on the screen.
				JOptionPane.showMessageDialog(LayersManager.getInstance().getFrame(), message, title,
						JOptionPane.INFORMATION_MESSAGE);
			}
		};
		// invokeAndWait throws when called on the event thread, so here the box is shown directly.
		if (SwingUtilities.isEventDispatchThread()) {
			show.run();
			return;
		}
		try {
			SwingUtilities.invokeAndWait(show);
		} catch (InterruptedException | InvocationTargetException e) {
			// When the wait is interrupted, the call returns at once, whether or not the box
			// shows.
			log.warn("Message not shown: " + message, e);
		}
	}
}
