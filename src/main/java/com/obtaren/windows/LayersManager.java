package com.obtaren.windows;

import java.awt.Component;

import javax.swing.JFrame;

import com.obtaren.common.XIVComponents.Dialog.XIVDialogFrame;

/**
 * Knows the frame whose layered pane shows the program's internal dialogs (XIVDialogFrame).
 */
public class LayersManager {

	/**
	 * The manager is created on first use. getInstance is synchronized, so two threads cannot
	 * create two managers.
	 */
	private static LayersManager instance = null;

	private JFrame frame = null;

	private LayersManager() {}

	public static synchronized LayersManager getInstance() {
		if (instance == null)
			instance = new LayersManager();
		return instance;
	}

	/**
	 * Makes the frame the one that shows the internal dialogs.
	 * @param closeOpenDialogs true closes the dialogs still open in the previous frame
	 */
	public void initLayers(JFrame frame, boolean closeOpenDialogs) {
		// Dialogs are closed only when moving to a different frame. The first call, and a call
		// with the same frame, leave them open. This must run before the frame is replaced,
		// because it walks the old frame's layered pane.
		if (closeOpenDialogs && this.frame != null && this.frame != frame)
			closeAllDialogs(false, null);
		this.frame = frame;
	}

	/**
	 * @return the frame that shows the internal dialogs, null before initLayers
	 */
	public JFrame getFrame() {
		return frame;
	}

	/**
	 * Hides every open XIVDialogFrame in the frame's layered pane.
	 * @param dispose true also disposes the dialogs
	 * @param except a dialog to leave open, or null
	 */
	public void closeAllDialogs(boolean dispose, Object except) {
		if (frame == null)
			return;
		// Only direct children of the layered pane are checked.
		for (Component c : frame.getLayeredPane().getComponents()) {
			// except is matched by identity.
			if (c instanceof XIVDialogFrame && c != except && c.isVisible()) {
				c.setVisible(false);
				if (dispose)
					((XIVDialogFrame) c).dispose();
			}
		}
	}
}
